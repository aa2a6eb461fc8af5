/*
 * Hosts a FeedBackFragment as the only screen and creates a new one whatever the starting intent
 * holds.
 */
package com.meizu.watch.user;

import android.content.Intent;

import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.base.BaseFragmentActivity;

public class FeedBackActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return new FeedBackFragment();
    }

}
