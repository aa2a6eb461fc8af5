/*
 * Hosts ScanFragment and registers with MainApp's instance: onCreate calls finishAllActivities and
 * then addActivity(this), and onDestroy calls removeActivity(this).
 */
package com.meizu.watch.bindwatch;

import android.content.Intent;
import android.os.Bundle;

import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.base.BaseFragmentActivity;
import com.meizu.watch.main.MainApp;

public class ScanActivity extends BaseFragmentActivity{


    @Override
    protected BaseFragment createFragment(Intent intent) {
        return new ScanFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: addActivity comes after finishAllActivities, so that call runs before
        // this activity is registered.
        MainApp.getInstance2().finishAllActivities();
        MainApp.getInstance2().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApp.getInstance2().removeActivity(this);
    }
}
