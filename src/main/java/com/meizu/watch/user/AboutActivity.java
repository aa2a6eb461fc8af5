package com.meizu.watch.user;

import android.content.Intent;

import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.base.BaseSingleFragmentActivity;

public class AboutActivity extends BaseSingleFragmentActivity{

    @Override
    protected BaseFragment createFragment(Intent intent) {
        // Every call builds a new AboutFragment. The intent is not read.
        return new AboutFragment();
    }
}
