/*
 * Installs one shared handler as the process-wide default for uncaught exceptions. It logs each
 * exception and then passes it to the handler that was installed before init.
 */
package com.meizu.watch.lib.util;

import android.content.Context;

/**
 * Logs every uncaught exception through Logger before the default handler ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static CrashHandler instance;

    private Thread.UncaughtExceptionHandler defaultHandler;
    private boolean debug;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /** With debug the stack trace is also printed to stderr. */
    public void init(Context context, boolean debug) {
        this.debug = debug;
        // The check stops a repeat init from saving this handler as its own previous one, which
        // would make uncaughtException call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Logger.logger1.error(TAG, "uncaught exception in thread " + thread.getName(), ex);
        if (debug) {
            ex.printStackTrace();
        }
        // Without a previous handler the exception is only logged.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
