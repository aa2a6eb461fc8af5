package com.meizu.watch.bindwatch;

import android.content.Intent;
import android.os.Bundle;

import com.meizu.watch.R;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.base.FragmentContainerActivity;

public class TestActivity extends FragmentContainerActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b(false);
        // The fragment goes into fragment_container, tagged with its simple class name.
        getSupportFragmentManager().beginTransaction().b(R.id.fragment_container, new TestFragment(), TestFragment.class.getSimpleName()).a();
    }
}
