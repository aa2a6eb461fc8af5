/*
 * createFragment supplies the screen's content, ignoring the intent and returning a new
 * SettingsFragment on each call.
 */
package com.meizu.watch.settings;

import android.content.Intent;

import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.base.BaseFragmentActivity;

public class SettingsActivity extends BaseFragmentActivity {
    @Override
    protected BaseFragment createFragment(Intent intent) {
        return new SettingsFragment();
    }
}
