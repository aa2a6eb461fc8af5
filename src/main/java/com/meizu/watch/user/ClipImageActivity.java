/*
 * Hosts a ClipImageFragment built from the launching intent's "url" extra, which is null when the
 * extra is absent.
 */
package com.meizu.watch.user;

import android.content.Intent;

import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.base.BaseFragmentActivity;

public class ClipImageActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return ClipImageFragment.newInstance(intent.getStringExtra("url"));
    }
}
