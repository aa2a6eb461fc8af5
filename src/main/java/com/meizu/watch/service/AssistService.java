/*
 * Bound-only helper service whose AssistBinder returns the running instance, so a caller in the
 * same process can drive its foreground state.
 */
package com.meizu.watch.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.meizu.watch.lib.util.Logger;

/**
 * 前台服务帮助类
 */
public class AssistService extends Service {
    private static final String TAG = AssistService.class.getName();

    public class AssistBinder extends Binder {
        public AssistService getService() {
            return AssistService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.common.warn(TAG, "AssistService: onBind()");
        // Each bind returns a new binder, and every one points back to this same service instance.
        return new AssistBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.common.warn(TAG, "AssistService: onDestroy()");
    }

}
