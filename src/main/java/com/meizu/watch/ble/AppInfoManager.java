/*
 * Builds the list of apps offered for selection: every installed package without FLAG_SYSTEM, plus
 * three named system packages, each wrapped in an IconItem with its icon, label and package name.
 * The ShowEvent handler triggers loadAppInfoList unless a load is already flagged, and the end of
 * each load posts a HideEvent. The list reference is swapped in a single assignment after the new
 * list is filled, so getAppInfoList returns either null before the first load or a complete list.
 */
package com.meizu.watch.ble;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.meizu.watch.event.HideEvent;
import com.meizu.watch.event.ShowEvent;
import com.meizu.watch.health.IconItem;
import com.meizu.watch.lib.base.BaseManager;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class AppInfoManager extends BaseManager {
    private static final String TAG = AppInfoManager.class.getSimpleName();


    /**
     * Created lazily by getInstance; volatile makes the fully constructed object visible to
     * threads that read it without the lock.
     */
    private static volatile AppInfoManager instance; // singleton
    private final Object lock = new Object();

    /**
     * Stays null until the first load finishes; volatile so readers on other threads see the
     * replacement list.
     */
    volatile List<IconItem> appInfos = null;
    /**
     * Set and cleared only by loadAppInfoList; onEventAsync reads it to avoid starting a second
     * load while one runs.
     */
    private boolean loading = false;


    /**
     * Construction calls init, which registers with EventBus, so each instance starts receiving
     * ShowEvent.
     */
    public AppInfoManager() {
        init();
    }

    /**
     * Double-checked locking: the unlocked read skips synchronization once the instance exists,
     * and the second read inside the lock stops two threads from both creating one.
     */
    public static AppInfoManager getInstance() {
        AppInfoManager shard = AppInfoManager.instance;
        if (shard == null) {
            synchronized (AppInfoManager.class) {
                shard = AppInfoManager.instance;
                if (shard == null) {
                    Logger.main.debug(TAG, "new a AppInfoManager instance");
                    AppInfoManager.instance = new AppInfoManager();
                }
            }
        }
        return AppInfoManager.instance;
    }

    public List<IconItem> getAppInfoList() {
        return appInfos;
    }

    public void loadAppInfoList() {
        loading = true;
        Logger.main.debug(TAG, "loadAppInfoList start");
        // lock serializes loads, so two concurrent calls build and publish their lists one after
        // the other.
        synchronized (lock) {
            // A fresh list is filled here and replaces the old one only once it is complete.
            List<IconItem> newInfos = new ArrayList<>();
            List<PackageInfo> packages =
                    context.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                try {
                    IconItem tmpInfo = new IconItem(
                            packageInfo.applicationInfo.loadIcon(context.getPackageManager()),
                            packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString(),
                            false,
                            packageInfo.packageName);
                    // A clear FLAG_SYSTEM bit marks a user-installed app, which is always added.
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        newInfos.add(tmpInfo);
                    } else {
                        // only a few system apps are offered
                        if (packageInfo.packageName.equals("com.android.email")
                                || packageInfo.packageName.equals("com.android.calendar")
                                || packageInfo.packageName.equals("com.android.alarmclock")) {
                            newInfos.add(tmpInfo);
                        }
                        Logger.main.debug(TAG, "sysApp packageInfo = " + packageInfo.toString());
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            appInfos = newInfos;
        }
        Logger.main.debug(TAG, "loadAppInfoList end");
        // loading is cleared before HideEvent is posted, so a listener reacting to it already sees
        // isLoading as false.
        loading = false;
        EventBus.post(new HideEvent());
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean init() {
        final boolean result = super.init();
        EventBus.register(this);
        return result;
    }


    @Override
    public void release() {
        if (Logger.debugEnabled) Logger.main.debug(TAG, "release");
        EventBus.unregister(this);
        super.release();
    }

    @SuppressWarnings("unused")
    public void onEventAsync(ShowEvent event) {
        // Removing the sticky event keeps the same ShowEvent from being delivered again on a later
        // registration.
        EventBus.removeStickyEvent(event);
        if (!isLoading()) {
            loadAppInfoList();
        }
    }
}
