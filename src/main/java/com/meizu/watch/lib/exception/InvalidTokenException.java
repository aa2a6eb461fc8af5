/*
 * ApiException with a fixed message, so callers catching ApiException receive it too.
 */
package com.meizu.watch.lib.exception;

public class InvalidTokenException extends ApiException {
    public InvalidTokenException() {
        super("Invalid token.");
    }
}
