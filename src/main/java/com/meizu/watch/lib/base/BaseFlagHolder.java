/*
 * Abstract base holding only a protected ready flag, false initially.
 */
package com.meizu.watch.lib.base;

public abstract class BaseFlagHolder {

    protected boolean ready = false;
}
