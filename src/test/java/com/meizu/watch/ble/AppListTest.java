/*
 * Robolectric test of AppInfoManager's app list. It installs one user app and two system apps in
 * the shadow package manager, boots the app with a bound watch, and waits for the finished list.
 * It then installs or deletes a package, delivers the matching package broadcast straight to
 * SystemBroadcastReceiver, and waits for the rebuilt list. listed reports false while a load runs,
 * so each wait passes only on a finished list.
 */
package com.meizu.watch.ble;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.meizu.watch.health.IconItem;
import com.meizu.watch.receiver.SystemBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    /**
     * The system flag is the only thing that differs between the two kinds of app built here.
     */
    private static PackageInfo app(String name, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        return info;
    }

    /** Whether the finished list holds the package (a ShowEvent that comes during a load is dropped). */
    private static boolean listed(String name) {
        List<IconItem> list = AppInfoManager.getInstance().getAppInfoList();
        // A missing list and a list still loading both count as not listed.
        if (list == null || AppInfoManager.getInstance().isLoading()) return false;
        for (IconItem item : list) {
            // Items are matched by their key against the package name.
            if (name.equals(item.getKey())) return true;
        }
        return false;
    }

    /**
     * Delivers the system's package broadcast to the app's receiver. Robolectric registers manifest
     * receivers by their actions alone, so it would not match an intent with package: data.
     */
    private static void packageBroadcast(String action, String name) {
        new SystemBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(action, Uri.parse("package:" + name)));
    }

    @Test
    public void listOffersUserAppsAndIsRebuiltWhenPackagesComeAndGo() {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(app("com.example.chat", false));
        packages.installPackage(app("com.android.calendar", true));
        packages.installPackage(app("com.android.phone", true));
        Phone phone = Phone.bootWithBoundWatch();

        // The first load can take up to 3000 ms after boot.
        assertTrue(phone.until(() -> listed("com.example.chat"), 3000));
        // The calendar system app is listed but the phone system app is not, so the list keeps
        // some system packages and drops others.
        assertTrue(listed("com.android.calendar"));
        assertFalse(listed("com.android.phone"));

        // The package is installed before the broadcast so the rebuild finds it.
        packages.installPackage(app("com.example.mail", false));
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.mail");
        assertTrue(phone.until(() -> listed("com.example.mail"), 3000));

        packages.deletePackage("com.example.chat");
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.chat");
        // Both conditions must hold on the same finished list.
        assertTrue(phone.until(() -> listed("com.example.mail") && !listed("com.example.chat"), 3000));
    }
}
