/*
 * Shows the about screen, returning a new AboutFragment each time the base activity asks for its
 * fragment.
 */
package com.meizu.watch.user;

import android.content.Intent;

import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.base.BaseFragmentActivity;

public class AboutActivity extends BaseFragmentActivity{

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return new AboutFragment();
    }
}
