package com.meizu.watch.lib.account.error;

/**
 * There is no usable account: the user has to sign in again.
 */
public class RetryException extends Exception {

    public RetryException() {
        super();
    }
}
