package com.meizu.watch.mywatch;

import android.content.Intent;

import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.base.BaseFragmentActivity;

/**
 * Hosts the notification settings screen: createFragment ignores the launch intent and always
 * returns a new RemindFragment.
 */
public class RemindActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return new RemindFragment();
    }
}
