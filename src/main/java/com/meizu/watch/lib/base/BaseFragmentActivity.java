/*
 * Single-fragment host: it inflates a layout with a title bar and a fragment container, fills the
 * container from createFragment, and swaps the fragment on each new intent. Like BaseActivity it
 * reports to the application counters, the activity tracker and analytics, and slides new
 * activities in from the right, including those started by fragments. When enabled, it stays
 * subscribed to EventBus from onStart to onStop.
 */
package com.meizu.watch.lib.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;

import com.analytics.agent.AnalyticsAgent;

import com.meizu.watch.lib.R;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.lib.widget.ActivityTracker;
import com.meizu.watch.lib.widget.TitleBarLayout;

public abstract class BaseFragmentActivity extends FragmentActivity {

    private boolean autoRegisterEvent = false;
    private TitleBarLayout titleBar;

    /**
     * May return null, which leaves the container empty in onCreate or keeps the current fragment
     * in onNewIntent.
     */
    protected abstract BaseFragment createFragment(Intent intent);

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        super.startActivityFromFragment(fragment, intent, requestCode);
        // Fragment-initiated starts come through here rather than startActivity, so the same
        // transition is applied here.
        overridePendingTransition(R.anim.dock_right_enter, R.anim.dock_hold);
    }

    /**
     * The host title bar. It stays hidden until a fragment asks for it, since most fragments
     * carry their own.
     */
    public TitleBarLayout getTitleBar() {
        // titleBar is set in onCreate; calling this earlier fails on null.
        titleBar.setVisibility(View.VISIBLE);
        return titleBar;
    }

    /**
     * Takes effect at the next onStart, so change it only while stopped (as in onCreate).
     */
    public final void setAutoRegisterEvent(boolean enable) {
        if (Logger.debugEnabled) {
            Logger.log.debug("BaseFragmentActivity", "setAutoRegisterEvent: enable=" + enable);
        }
        autoRegisterEvent = enable;
    }

    public final void finishActivity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_base_fragment);
        titleBar = (TitleBarLayout) findViewById(R.id.title_bar);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // After re-creation the fragment manager restores the previous fragment, so a new one is
        // made only on a fresh start; otherwise two would stack in the container.
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = createFragment(getIntent());
            if (fragment != null) {
                fragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commit();
            }
        }

        ActivityTracker.getInstance(this).onActivityCreated(this);
        BaseApplication.getInstance().acquireResumed();
    }

    @Override
    protected void onDestroy() {
        // Releases before super.onDestroy, mirroring onCreate, which acquires after its setup.
        BaseApplication.getInstance().releaseResumed();
        ActivityTracker.getInstance(this).onActivityDestroyed(this);

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Example: a second intent arriving while a fragment is shown replaces it with no
        // back-stack entry, so Back does not return to the old fragment.
        BaseFragment fragment = createFragment(intent);
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The container is empty, for example, when createFragment returned null in onCreate.
            if (fragmentManager.findFragmentById(R.id.fragment_container) == null) {
                fragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commit();
            } else {
                fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.onResume(this);
        ActivityTracker.getInstance(this).onActivityResumed(this);
    }

    @Override
    protected void onStart() {
        if (Logger.debugEnabled) {
            Logger.log.debug("BaseFragmentActivity", "onStart: mAutoRegisterEvent=" + autoRegisterEvent);
        }
        super.onStart();
        BaseApplication.getInstance().acquireStarted();

        // Registers after the counter update; onStop unregisters first and releases after,
        // mirroring this order.
        if (autoRegisterEvent) {
            EventBus.register(this);
        }
    }

    @Override
    protected void onStop() {
        if (Logger.debugEnabled) {
            Logger.log.debug("BaseFragmentActivity", "onStop: mAutoRegisterEvent=" + autoRegisterEvent);
        }
        if (autoRegisterEvent) {
            EventBus.unregister(this);
        }
        BaseApplication.getInstance().releaseStarted();
        super.onStop();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Must follow the start call to take effect: dock_right_enter animates the new activity,
        // dock_hold this one.
        overridePendingTransition(R.anim.dock_right_enter, R.anim.dock_hold);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.dock_right_enter, R.anim.dock_hold);
    }
}
