/*
 * Hosts ShareFragment for one day's, week's or month's step data passed under the "day" extra, and
 * initializes ShareSDK with the application object so the fragment's later platform lookups can
 * run.
 */
package com.meizu.watch.share;

import android.content.Intent;
import android.os.Bundle;

import cn.sharesdk.framework.ShareSDK;

import com.meizu.watch.health.DateSteperModel;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.base.BaseFragmentActivity;
import com.meizu.watch.main.MainApp;

/**
 * 分享界面
 */
public class ShareActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent mIntent) {
        //传过来的是一天、一周或一个月的运动数据
        DateSteperModel steperModel = mIntent.getParcelableExtra("day");
        return ShareFragment.newInstance(steperModel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareSDK.initSDK(MainApp.getInstance());
    }
}
