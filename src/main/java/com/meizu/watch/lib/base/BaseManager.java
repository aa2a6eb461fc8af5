/*
 * Base for managers that hold the Application as their context, with init and release hooks that
 * log only when debugging; init reports success by default.
 */
package com.meizu.watch.lib.base;

import android.content.Context;

import com.meizu.watch.lib.util.Logger;

public abstract class BaseManager {

    protected final Context context;

    protected BaseManager() {
        // Null if built before BaseApplication.initApp has run.
        this.context = BaseApplication.getInstance();
    }

    public boolean init() {
        if (Logger.debugEnabled) {
            Logger.log.debug("BaseManager", "init: " + getClass().getName());
        }
        return true;
    }

    public void release() {
        if (Logger.debugEnabled) {
            Logger.log.debug("BaseManager", "release: " + getClass().getName());
        }
    }
}
