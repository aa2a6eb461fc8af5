/*
 * Hosts HelpFragment and lets the back key step back through the help pages before it leaves the
 * screen.
 */
package com.meizu.watch.user;

import android.content.Intent;
import android.view.KeyEvent;

import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.base.BaseFragmentActivity;

public class HelpActivity extends BaseFragmentActivity {

    private HelpFragment helpFragment;

    @Override
    protected BaseFragment createFragment(Intent intent) {
        helpFragment = new HelpFragment();
        return helpFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed only when the fragment exists and its web view had history to go
        // back to; otherwise normal back handling runs.
        if (null != helpFragment && KeyEvent.KEYCODE_BACK == keyCode && helpFragment
                .goBackIfPossible()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
