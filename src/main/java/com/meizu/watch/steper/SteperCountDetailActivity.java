/*
 * Shows the step count detail screen by handing the intent's "index" extra, or 1 if there is none,
 * to SteperCountDetailFragment.
 */
package com.meizu.watch.steper;

import android.content.Intent;

import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.base.BaseFragmentActivity;

public class SteperCountDetailActivity extends BaseFragmentActivity{

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return SteperCountDetailFragment.newInstance(intent.getIntExtra("index",1));
    }
}
