/*
 * Supplies a fresh WelcomeFragment as the content of the welcome activity; the passed intent is
 * not read.
 */
package com.meizu.watch.main;

import android.content.Intent;

import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.base.BaseFragmentActivity;

public class WelcomeActivity extends BaseFragmentActivity {
    private static final String TAG = WelcomeActivity.class.getSimpleName();

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return new WelcomeFragment();
    }
}
