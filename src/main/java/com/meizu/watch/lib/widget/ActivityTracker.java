/*
 * Records activities through three callbacks, as each is created, resumed and destroyed. It holds
 * them only by weak references, so the list never keeps a finished activity alive.
 */
package com.meizu.watch.lib.widget;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the app's live activities (weakly) and the one resumed last.
 */
public final class ActivityTracker {

    private static ActivityTracker instance;

    private final List<WeakReference<Activity>> activities = new LinkedList<>();
    private WeakReference<Activity> current;

    private ActivityTracker() {
    }

    /**
     * The context argument is not used; every caller shares one tracker.
     */
    public static synchronized ActivityTracker getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public void onActivityCreated(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    public void onActivityDestroyed(Activity activity) {
        Iterator<WeakReference<Activity>> iterator = activities.iterator();
        while (iterator.hasNext()) {
            // Entries whose activity has already been collected are dropped in the same pass.
            Activity item = iterator.next().get();
            if (item == null || item == activity) {
                iterator.remove();
            }
        }
        // Clears current only when the destroyed activity is the one last resumed.
        if (current != null && current.get() == activity) {
            current = null;
        }
    }
}
