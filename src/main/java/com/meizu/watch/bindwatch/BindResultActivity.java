/*
 * Hosts the bind result screen, passing the intent's "bindResult" flag (false when absent) to
 * BindResultFragment, and stays in MainApp's activity list from create to destroy.
 */
package com.meizu.watch.bindwatch;

import android.content.Intent;
import android.os.Bundle;

import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.base.BaseFragmentActivity;
import com.meizu.watch.main.MainApp;

public class BindResultActivity extends BaseFragmentActivity {

    /**
     * Left empty without calling super, so the back key does nothing and the user must leave
     * through the screen's buttons.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected BaseFragment createFragment(Intent intent) {
        boolean result = intent.getBooleanExtra("bindResult", false);
        return BindResultFragment.newInstance(result);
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
