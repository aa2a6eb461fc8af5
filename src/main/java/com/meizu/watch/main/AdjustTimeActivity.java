package com.meizu.watch.main;

import android.content.Intent;

import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.base.BaseFragmentActivity;

public class AdjustTimeActivity extends BaseFragmentActivity {

    /**
     * The activity only hosts an AdjustTimeFragment; the intent is not read here.
     */
    @Override
    protected BaseFragment createFragment(Intent intent) {
        return new AdjustTimeFragment();
    }
}
