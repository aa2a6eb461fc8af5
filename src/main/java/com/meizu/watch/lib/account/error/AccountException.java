package com.meizu.watch.lib.account.error;

import com.meizu.watch.lib.exception.ApiException;

/**
 * A sign-in request failed on the server side; the message, when there is one, is what the
 * server answered.
 */
public class AccountException extends ApiException {

    public AccountException() {
        super(null);
    }

    public AccountException(String message) {
        super(message);
    }
}
