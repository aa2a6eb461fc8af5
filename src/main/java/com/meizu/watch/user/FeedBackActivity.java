package com.meizu.watch.user;

import android.content.Intent;

import com.meizu.watch.lib.base.BaseFragment2;
import com.meizu.watch.lib.base.BaseFragmentActivity2;

/**
 * Hosts a single FeedBackFragment; the intent is not read.
 */
public class FeedBackActivity extends BaseFragmentActivity2 {

    @Override
    protected BaseFragment2 createFragment(Intent intent) {
        return new FeedBackFragment();
    }

}
