/*
 * Hosts fragments inside a slide-panel layout with a main container and a left panel, filling each
 * from the abstract factory methods on creation and again on new intents. Each lifecycle pair
 * reports to shared services: the application's resumed counter spans onCreate() to onDestroy(),
 * its started counter spans onStart() to onStop(), and ActivityTracker and AnalyticsAgent get
 * create, resume, pause and destroy events. Optional EventBus registration also spans start to
 * stop. Every startActivity variant here applies the same dock transition.
 */
package com.meizu.watch.lib.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Window;

import com.analytics.agent.AnalyticsAgent;

import com.meizu.watch.lib.R;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.lib.widget.ActivityTracker;
import com.meizu.watch.lib.widget.CustomSlidePanelLayout;

public abstract class BaseFragmentActivity2 extends FragmentActivity {
    private boolean autoRegisterEvent = false;

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Applied right after the start so the launched activity uses the dock animation instead
        // of the default one.
        overridePendingTransition(R.anim.dock_right_enter, R.anim.dock_hold);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        super.startActivityFromFragment(fragment, intent, requestCode);
        overridePendingTransition(R.anim.dock_right_enter, R.anim.dock_hold);
    }

    final public void setAutoRegisterEvent(boolean enable) {
        if (Logger.debugEnabled) {
            Logger.logger1.debug("BaseFragmentActivity", "setAutoRegisterEvent: enable=" + enable);
        }
        autoRegisterEvent = enable;
    }

    protected void popAllFragments() {
        // Depends on onCreate() having set slidePanelLayout; calling this earlier throws
        // NullPointerException.
        slidePanelLayout.openPanelIfSlideable();
    }

    protected CustomSlidePanelLayout slidePanelLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView(), since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_slidepanel_fragment);
        slidePanelLayout = (CustomSlidePanelLayout)findViewById(R.id.slide_layout);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a configuration change the FragmentManager restores fragments itself, so this
        // check keeps a second main fragment from being added.
        if(fragmentManager.findFragmentById(R.id.fragment_container) == null) {
            BaseFragment3 fragment = createMainFragment(getIntent());
            if (fragment != null) {
                fragmentManager.beginTransaction()
                        .add(R.id.fragment_container, fragment)
                        .commit();
            }
        }

        if(fragmentManager.findFragmentById(R.id.left_fragment) == null) {
            BaseFragment3 f = createLeftFragment(getIntent());
            if(f != null) {
                fragmentManager.beginTransaction()
                        .add(R.id.left_fragment,  f)
                        .commit();
            } else {
                // Without a left fragment the panel is locked; this only happens when the left
                // container started out empty.
                slidePanelLayout.setSlideable(false);
            }
        }

        ActivityTracker.getInstance(this).onActivityCreated(this);
        // Paired with releaseResumed() in onDestroy(), not with onResume() and onPause().
        BaseApplication.getInstance().acquireResumed();
    }

    @Override
    protected void onDestroy() {
        BaseApplication.getInstance().releaseResumed();
        ActivityTracker.getInstance(this).onActivityDestroyed(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null result leaves both containers untouched, so no left fragment is added either.
        BaseFragment3 f = createMainFragment(intent);
        if(f != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if(fragmentManager.findFragmentById(R.id.fragment_container) == null) {
                fragmentManager.beginTransaction()
                        .add(R.id.fragment_container, f)
                        .commit();
            } else {
                // An existing main fragment is replaced by the one built from the new intent.
                fragmentManager.beginTransaction()
                        .replace(R.id.fragment_container, f)
                        .commit();
            }
            // An existing left fragment is kept, and slideability is not changed here even if
            // createLeftFragment() returns null.
            if(fragmentManager.findFragmentById(R.id.left_fragment) == null) {
                f = createLeftFragment(intent);
                if(f != null) {
                    fragmentManager.beginTransaction()
                            .add(R.id.left_fragment,  f)
                            .commit();
                }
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
            Logger.logger1.debug("BaseFragmentActivity", "onStart: mAutoRegisterEvent=" + autoRegisterEvent);
        }
        super.onStart();
        // Paired with releaseStarted() in onStop(), which runs before super.onStop().
        BaseApplication.getInstance().acquireStarted();
        // Registered after super.onStart() and unregistered before super.onStop(), so events
        // arrive only while started.
        if(autoRegisterEvent) {
            EventBus.register(this);
        }
    }

    @Override
    protected void onStop() {
        if (Logger.debugEnabled) {
            Logger.logger1.debug("BaseFragmentActivity", "onStop: mAutoRegisterEvent=" + autoRegisterEvent);
        }
        if(autoRegisterEvent) {
            EventBus.unregister(this);
        }
        BaseApplication.getInstance().releaseStarted();
        super.onStop();
    }

    /**
     * May return null, which leaves the main container empty.
     */
    protected abstract BaseFragment3 createMainFragment(Intent intent);

    protected abstract BaseFragment3 createLeftFragment(Intent intent);

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.dock_right_enter, R.anim.dock_hold);
    }
}
