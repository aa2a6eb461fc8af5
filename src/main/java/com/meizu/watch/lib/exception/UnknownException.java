/*
 * Checked exception with no message; it is not an ApiException.
 */
package com.meizu.watch.lib.exception;

public class UnknownException extends Exception {
}
