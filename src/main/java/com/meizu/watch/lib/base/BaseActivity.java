/*
 * Base for plain activities that reports each instance's lifecycle to the shared application
 * counters and the activity tracker, sends pause and resume to analytics, and slides newly started
 * activities in from the right. onCreate/onDestroy and onStart/onStop call acquire and release in
 * matching pairs, so every created or started instance is counted once in BaseApplication.
 */
package com.meizu.watch.lib.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.analytics.agent.AnalyticsAgent;

import com.meizu.watch.lib.R;
import com.meizu.watch.lib.widget.ActivityTracker;

public class BaseActivity extends Activity {

    public final void finishActivity() {
        // finishAfterTransition exists only from API 21 and lets a return transition play before
        // closing; older devices just finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before any content is set, so subclasses call
        // super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityTracker.getInstance(this).onActivityCreated(this);
        BaseApplication.getInstance().acquireResumed();
    }

    @Override
    protected void onDestroy() {
        BaseApplication.getInstance().releaseResumed();
        ActivityTracker.getInstance(this).onActivityDestroyed(this);
        super.onDestroy();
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
        super.onStart();
        BaseApplication.getInstance().acquireStarted();
    }

    @Override
    protected void onStop() {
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
