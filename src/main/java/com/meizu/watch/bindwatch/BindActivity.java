/*
 * Hosts the bind screen: it puts the launching intent's "mac" extra (null when absent) into a
 * BindFragment, and adds itself to MainApp on create and removes itself on destroy, so
 * finishAllActivities can close it.
 */
package com.meizu.watch.bindwatch;

import android.content.Intent;
import android.os.Bundle;

import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.base.BaseFragmentActivity;
import com.meizu.watch.main.MainApp;

public class BindActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        String mac = intent.getStringExtra("mac");
        return BindFragment.newInstance(mac);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        MainApp.getInstance2().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApp.getInstance2().removeActivity(this);
    }
}
