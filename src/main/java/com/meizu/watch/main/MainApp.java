/*
 * Application object that keeps a static instance, a weak list of live activities, and the
 * start-up work for the app. onCreate sets up crash reporting and Wi-Fi, then starts backups when
 * an account exists and more than 10 minutes have passed since the last one. When the app comes to
 * the foreground, it launches a native helper, asks the native runtime to start
 * LocalManagerService, and on API 18 and above starts the notification listener service.
 * Activities register through addActivity so that finishAllActivities can close them all.
 */
package com.meizu.watch.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.meizu.watch.lib.base.BaseApplication;
import com.meizu.watch.lib.type.BuildChannel;
import com.meizu.watch.lib.type.ReleaseLevel;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.CrashHandler;
import com.meizu.watch.libwifi.network.WifiInitializer;
import com.meizu.watch.notification.AppNlService;
import com.meizu.watch.service.BackUpDataService;
import com.meizu.watch.util.NativeRuntime;
import com.meizu.watch.util.ServiceCommandFactory;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MainApp extends BaseApplication {

    /**
     * Holds weak references, so the list never keeps a destroyed activity alive. Entries whose
     * activity has been collected stay until the list is cleared.
     */
    private List<WeakReference<Activity>> activities = new LinkedList();
    /**
     * Set in onCreate. getInstance2 returns null before that.
     */
    private static MainApp sInstance;

    private void startBackUpService(int type) {
        Intent intent = new Intent(MainApp.getInstance2(), BackUpDataService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("doAction", type);
        intent.putExtras(bundle);
        startService(intent);
    }

    public static MainApp getInstance2() {
        return sInstance;
    }

    public void addActivity(Activity activity) {
        activities.add(new WeakReference(activity));
    }

    /**
     * Removes every entry for the activity, duplicates included. Removing through the iterator
     * avoids a ConcurrentModificationException during the loop.
     */
    public void removeActivity(Activity activity) {
        Iterator<WeakReference<Activity>> iterator = activities.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().get() == activity) {
                iterator.remove();
            }
        }
    }

    @Override
    protected void onAppForeground() {
        super.onAppForeground();
        initNativeHelper();
        startLocalService();
        // Notification listener services exist only from API 18.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startService(new Intent(this, AppNlService.class));
        }
    }

    @Override
    protected void onAppBackground() {
        super.onAppBackground();
    }

    @Override
    public BuildChannel getConfig() {
        return BuildChannel.fromDisplayName("Rel");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // Assigned before the backup below, because startBackUpService builds its intent from
        // getInstance2.
        sInstance = this;
        CrashHandler.getInstance().init(this, false);
        if (getChannel() != ReleaseLevel.ALPHA) {
        }
        WifiInitializer.init();
        // For example, 600,001 ms since the last backup passes the 10-minute limit, while exactly
        // 600,000 does not. MainActivity applies a one-hour limit of its own.
        long lastBackupTime = AppSettings.getInstance().getLastBackupTime();
        String account = AppSettings.getInstance().getAccount();
        // back up at most once every 10 minutes
        if (!TextUtils.isEmpty(account)
                && (System.currentTimeMillis() - lastBackupTime) > 600000L) {
            startBackUpService(538313508);
            if (!AppSettings.getInstance().isFirstUse()) {
                startBackUpService(538313507);
            }
        }
    }

    /**
     * Runs the "helper" executable from libhelper.so through NativeRuntime, passing the component
     * name of LocalManagerService.
     */
    public void initNativeHelper() {
        String appPath = "/data/data/" + getPackageName();
        String dataPath = appPath + "/helper";
        NativeRuntime.getInstance().runExecutable(getPackageName(), "libhelper.so", "helper", getPackageName()
                        + "/com.meizu.watch.service.LocalManagerService"
        );
    }

    public void startLocalService() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on a new thread, so the 200 ms pause does not block the main thread.
                    // The pause comes after onAppForeground has already called initNativeHelper.
                    SystemClock.sleep(200);
                    NativeRuntime
                            .getInstance()
                            .startService(
                                    getPackageName() + "/com.meizu.watch.service.LocalManagerService",
                                    ServiceCommandFactory.createCommand()
                            );
                } catch (Exception e) {
                    // A failure is only printed, and the thread then ends without retrying.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Finishes each activity that is still alive, skipping collected references, then empties the
     * list. An exception while finishing is printed and leaves the list as it was.
     */
    public void finishAllActivities() {
        try {
            for (WeakReference<Activity> reference : activities) {
                Activity activity = reference.get();
                if (activity != null) {
                    activity.finish();
                }
            }
            activities.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
