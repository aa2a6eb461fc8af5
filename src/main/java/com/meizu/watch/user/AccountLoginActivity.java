/*
 * Hosts the account login screen and sends activity results and new intents to the current login
 * fragment. Each call to createFragment destroys any earlier fragment and makes a new one that
 * gets the launch intent. While a fragment exists, activity results go only to it, and later
 * intents replace its launch intent.
 */
package com.meizu.watch.user;

import android.content.Intent;

import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.base.BaseFragmentActivity;

public class AccountLoginActivity extends BaseFragmentActivity {
    private final String TAG = AccountLoginActivity.class.getSimpleName();
    private AccountLoginFragment loginFragment;

    @Override
    protected BaseFragment createFragment(Intent intent) {
        if (loginFragment != null) {
            // onDestroy is called directly on the old fragment before its reference is dropped.
            loginFragment.onDestroy();
            loginFragment = null;
        }
        loginFragment = new AccountLoginFragment(); //always create a new fragment
        // The intent may carry a WeChat auth code ("pass_wx_code"); the fragment reads it.
        loginFragment.setLaunchIntent(intent);
        return loginFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When a fragment exists the result goes only to it; the base class handles the result
        // only when there is no fragment.
        if (loginFragment != null) {
            loginFragment.onActivityResult(requestCode, resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (loginFragment != null) {
            // The fragment that is already showing gets the new intent, so a WeChat code that
            // comes later still reaches it.
            loginFragment.setLaunchIntent(intent);
        }
    }
}
