/*
 * Hosts WatchInitFragment and registers with MainApp's instance as ScanActivity does. onCreate
 * calls finishAllActivities and then addActivity(this), and onDestroy calls removeActivity(this)
 * after the base class's own teardown.
 */
package com.meizu.watch.bindwatch;

import android.content.Intent;
import android.os.Bundle;

import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.base.BaseFragmentActivity;
import com.meizu.watch.main.MainApp;

public class WatchInitActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return new WatchInitFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApp.getInstance2().finishAllActivities();
        MainApp.getInstance2().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApp.getInstance2().removeActivity(this);
    }
}
