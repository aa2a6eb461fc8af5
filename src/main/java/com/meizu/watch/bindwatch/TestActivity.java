/*
 * Shows TestFragment directly rather than through the createFragment hook, which returns null
 * here. onCreate turns off automatic event registration and replaces the fragment_container
 * contents with a new TestFragment tagged with its simple class name.
 */
package com.meizu.watch.bindwatch;

import android.content.Intent;
import android.os.Bundle;

import com.meizu.watch.R;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.base.BaseFragmentActivity;

public class TestActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAutoRegisterEvent(false);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new TestFragment(), TestFragment.class.getSimpleName()).commit();
    }
}
