/*
 * Empty marker interface; it declares no methods.
 */
package com.meizu.watch.lib.base;

public interface BaseCallback {
}
