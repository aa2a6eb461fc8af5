/*
 * Forwards the package name of each posted notification to LocalManagerService by starting that
 * service with an intent. Removed notifications are ignored. Binding, creation and destruction all
 * defer to the NotificationListenerService base class.
 */
package com.meizu.watch.notification;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.service.LocalManagerService;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AppNlService extends NotificationListenerService {
    private static final String TAG = AppNlService.class.getSimpleName();
    private static final boolean DEBUG = Logger.debugEnabled;

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.defaultLogger.debug(TAG, "onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String pkgName = sbn.getPackageName();
        Logger.defaultLogger.warn(TAG, "onNotificationPosted 通知包名 = " + pkgName);
        // A fresh intent is built per notification, so each posted notification produces its own
        // start request to LocalManagerService, carrying the poster's package under the extra key
        // package_name.
        Intent i = new Intent(this,LocalManagerService.class);
        i.putExtra("package_name",pkgName);
        startService(i);
    }

    /**
     * Left empty, so LocalManagerService is never told when a notification is cleared.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }
}
