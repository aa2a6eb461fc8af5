/*
 * Hosts SetAlarmFragment and passes it the alarm id from the intent extra "ID"; a missing extra
 * defaults to 0, which setAlarmId then clamps to 1.
 */
package com.meizu.watch.alarm;

import android.content.Intent;
import android.os.Bundle;

import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.base.BaseFragmentActivity;

public class SetAlarmActivity extends BaseFragmentActivity {
    private final String extraIdKey = "ID";

    @Override
    protected BaseFragment createFragment(Intent intent) {
        int alarmId = intent.getIntExtra(extraIdKey, 0);
        SetAlarmFragment fragment = new SetAlarmFragment();
        fragment.setAlarmId(alarmId);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
