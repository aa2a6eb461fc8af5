/*
 * Hosts UnbindFragment; createFragment returns a new instance on each call from the base activity.
 */
package com.meizu.watch.bindwatch;

import android.content.Intent;

import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.base.BaseFragmentActivity;

public class UnbindActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return new UnbindFragment();
    }
}
