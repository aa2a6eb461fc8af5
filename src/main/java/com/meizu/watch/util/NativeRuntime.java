package com.meizu.watch.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.meizu.watch.lib.base.BaseApplication;

/**
 * Stand-in for the native keep-alive helper (libhelper.so), which does not exist here. It loads no
 * native library: there is no helper executable to run, and startService starts the service
 * directly through the application context.
 */
public class NativeRuntime {

    private static volatile NativeRuntime instance;

    public static NativeRuntime getInstance() {
        if (instance == null) {
            synchronized (NativeRuntime.class) {
                if (instance == null) {
                    instance = new NativeRuntime();
                }
            }
        }
        return instance;
    }

    /**
     * The native helper would copy libName to the app's data folder as exeName and run it with
     * arg; without it there is nothing to run.
     */
    public void runExecutable(String packageName, String libName, String exeName, String arg) {
    }

    /**
     * Starts the service named by component ("package/class"). command is the shell command the
     * native helper would have used; the direct start needs none.
     */
    public void startService(String component, String command) {
        Context context = BaseApplication.getInstance();
        Intent intent = new Intent();
        intent.setComponent(ComponentName.unflattenFromString(component));
        context.startService(intent);
    }
}
