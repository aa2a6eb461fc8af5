/*
 * Application base that keeps a process-wide instance, reads release level and version at
 * start-up, and sets up leak watching and the shared image loader. Activities feed two counters:
 * acquireResumed/releaseResumed from onCreate/onDestroy and acquireStarted/releaseStarted from
 * onStart/onStop. A counter's rise from zero calls onAppVisible or onAppForeground, and its fall
 * back to zero calls onAppHidden or onAppBackground, each posting events on EventBus. Subclasses
 * can override these hooks and initApp, and must supply getConfig.
 */
package com.meizu.watch.lib.base;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import android.support.multidex.MultiDexApplication;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.meizu.watch.lib.type.BuildChannel;
import com.meizu.watch.lib.type.ReleaseLevel;
import com.meizu.watch.lib.event.ApplicationCreateEvent;
import com.meizu.watch.lib.event.ApplicationDestroyEvent;
import com.meizu.watch.lib.event.ApplicationStartEvent;
import com.meizu.watch.lib.event.ApplicationStopEvent;
import com.meizu.watch.lib.event.HomeSaveDeviceRecordEvent;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;

public abstract class BaseApplication extends MultiDexApplication {

    /**
     * Null until initApp runs in onCreate; BaseManager's constructor and the activity bases read
     * it through getInstance.
     */
    private static BaseApplication instance;

    private int startCount;
    private int resumeCount;

    private RefWatcher refWatcher;
    private ReleaseLevel channel;
    private int versionCode;
    private String versionName;

    private final SparseArray<Object> values = new SparseArray<>(2);

    /**
     * Returns an empty string when the lookup throws or the app has no meta-data bundle, but null
     * when the bundle exists and lacks the key, so callers may see either.
     */
    private String getMetaData(String key) {
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                return info.metaData.getString(key);
            }
        } catch (Exception e) {
            Logger.log.error("BaseApp", "getMetaData: " + e);
        }
        return "";
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public final RefWatcher getRefWatcher() {
        return refWatcher;
    }

    // Called from each activity's onCreate; the first one triggers onAppVisible.
    public final void acquireResumed() {
        // Example: with no live activities the count is 0, so the first create fires onAppVisible
        // and leaves 1; a second create makes 2 without firing.
        if (resumeCount <= 0) {
            resumeCount = 0;
            onAppVisible();
        }
        resumeCount += 1;
    }

    public final void releaseResumed() {
        resumeCount -= 1;
        // From 2, two destroys reach 0 on the second and fire onAppHidden once; a release with the
        // count already at 0 goes to -1, is clamped back to 0 and fires onAppHidden again.
        if (resumeCount <= 0) {
            resumeCount = 0;
            onAppHidden();
        }
    }

    // Called from each activity's onStart; the first one triggers onAppForeground.
    public final void acquireStarted() {
        // Both activity bases share this counter, so when activity A stops after activity B starts
        // it goes 1, 2, 1 and onAppBackground never fires in between.
        if (startCount <= 0) {
            startCount = 0;
            onAppForeground();
        }
        startCount += 1;
    }

    public final void releaseStarted() {
        startCount -= 1;
        if (startCount <= 0) {
            startCount = 0;
            onAppBackground();
        }
    }

    protected void onAppVisible() {
        EventBus.postSticky(ApplicationCreateEvent.INSTANCE);
    }

    protected void onAppHidden() {
        EventBus.post(ApplicationDestroyEvent.INSTANCE);
    }

    protected void onAppForeground() {
        EventBus.postSticky(ApplicationStartEvent.INSTANCE);
    }

    protected void onAppBackground() {
        // Posted before ApplicationStopEvent.
        EventBus.post(HomeSaveDeviceRecordEvent.INSTANCE);
        EventBus.post(ApplicationStopEvent.INSTANCE);
    }

    protected void initApp() {
        // Must run first, since everything that calls getInstance depends on it; an override that
        // skips super leaves the instance null.
        instance = this;

        // The release level comes from the channel meta-data entry; ALPHA turns on debug logging
        // for the whole process.
        channel = ReleaseLevel.fromValue(BaseApplication.this.getMetaData("UMENG_CHANNEL"));
        if (channel == ReleaseLevel.ALPHA) {
            Logger.debugEnabled = true;
        }
    }

    public abstract BuildChannel getConfig();

    public final ReleaseLevel getChannel() {
        return channel;
    }

    public final int getVersionCode() {
        return versionCode;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // initApp comes first so the instance and the logging flag are set before the rest of
        // start-up.
        initApp();

        try {
            PackageInfo pkInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (pkInfo != null) {
                // Both stay at their defaults (0 and null) if the lookup throws.
                versionCode = pkInfo.versionCode;
                versionName = pkInfo.versionName;
            }
        } catch (Exception e) {
            Logger.log.error("BaseApp", "getAppVersion: " + e);
        }

        // Kept for BaseFragment.onDestroy, which hands each destroyed fragment to this watcher.
        refWatcher = LeakCanary.install(this);

        // Sets the property to "true" above API 8 and to "false" on API 8 and below.
        System.setProperty("http.keepAlive", String.valueOf(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO));
        // 8 download threads; 15 * 1024 * 1024 = 15,728,640 bytes of memory cache holding one size
        // per image; 256 MiB disk cache with MD5 file names; newest requests served first (LIFO);
        // 20,000 ms connect and read timeouts.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(8)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(15 * 1024 * 1024))
                .memoryCacheSize(15 * 1024 * 1024)
                .diskCacheSize(256 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new BaseImageDownloader(this, 20 * 1000, 20 * 1000))
                .build();
        ImageLoader.getInstance().init(config);
    }
}
