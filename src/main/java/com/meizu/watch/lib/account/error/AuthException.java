package com.meizu.watch.lib.account.error;

/**
 * The server refused the credentials or the refresh token.
 */
public class AuthException extends AccountException {

    public AuthException() {
        super();
    }
}
