/*
 * Runs the watch search screen. When Bluetooth is on, it starts the wave and frame animations and
 * posts UpdateEvent and IntEvent(0), both when the view is inflated and on each button click.
 * Replies arrive in main-thread event handlers: a BleDeviceFoundEvent with scanned devices stops
 * the animations and opens BindActivity for the first device, while a ClockEvent only stops them.
 * Destroying the fragment posts IntEvent(2).
 */
package com.meizu.watch.bindwatch;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;

import com.analytics.agent.AnalyticsAgent;
import com.meizu.watch.R;
import com.meizu.watch.ble.BleScanManager;
import com.meizu.watch.ble.WatchManager;
import com.meizu.watch.event.BleDeviceFoundEvent;
import com.meizu.watch.event.ClockEvent;
import com.meizu.watch.event.UpdateEvent;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.event.FlagEvent;
import com.meizu.watch.lib.event.IntEvent;
import com.meizu.watch.lib.util.CommonUtils;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.lib.util.ToastUtils;
import com.meizu.watch.lib.widget.TitleBarLayout;
import com.meizu.watch.widget.WaterWaveView;

/**
 * 这个fragment主要负责扫描手表的逻辑和显示
 */
public class ScanFragment extends BaseFragment{
    public static final String TAG = ScanFragment.class.getSimpleName();

    /**
     * True from onCreate until the first onResume call, so that first call skips posting FlagEvent and only
     * later calls post it.
     */
    private boolean firstResume;

    /**
     * Package-private so that ScanFragment$$ViewBinder can assign and clear these fields directly.
     */
    @Bind(R.id.searchBtn) Button mSearchBtn;
    @Bind(R.id.titleBarFrame) TitleBarLayout mTitleBar;
    @Bind(R.id.scanAnim) ImageView mScanAnim;
    @Bind(R.id.watchWave) WaterWaveView mWatchWave;
    @Bind(R.id.findWatchView) RelativeLayout mFindWatchView;
    @Bind(R.id.scanImage) ImageView mScanImage;

    /**
     * Taken from mScanAnim's drawable in onViewInflated; the cast requires that drawable to be an
     * AnimationDrawable.
     */
    private AnimationDrawable scanDrawable;

    Animation findAnim;
    Animation findAnimSecond;


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_scan, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstResume = true;
        setAutoRegisterEvent(true);
    }

    @Override
    public void onViewInflated(View root) {
        super.onViewInflated(root);
        // Clears any sticky BleDeviceFoundEvent still held by EventBus before the first scan below
        // starts.
        EventBus.removeStickyEventType(BleDeviceFoundEvent.class);
        scanDrawable = (AnimationDrawable) mScanAnim.getDrawable();

        findAnim = AnimationUtils.loadAnimation(getActivity() ,R.anim.watch_find_anim);
        findAnimSecond = AnimationUtils.loadAnimation(getActivity() ,R.anim.watch_find_anim);

        mSearchBtn.setText(R.string.bind_start_search);
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScanWatch();
            }
        });

        // Scanning starts at once on inflation; the button only repeats it.
        startScanWatch();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // 设置UI及动画
    private void startScanWatch(){
        if (Logger.debugEnabled){
            Logger.logger1.warn(TAG, "startScanWatch");
        }
        // 蓝牙未打开则提示
        if (!CommonUtils.isBluetoothEnabled()){
            if (Logger.debugEnabled){
                Logger.logger1.warn(TAG, "startScanWatch 蓝牙未打开");
            }
            // With Bluetooth off, only the toast is shown. No animation or button state changes,
            // so the screen keeps whatever state it had.
            ToastUtils.showToast(getActivity(), R.string.bind_open_bt_tip);
        } else {
            // Empties mFindWatchView before every new search, whatever it held.
            mFindWatchView.removeAllViews();//先全部移除
            mWatchWave.start();
            scanDrawable.start();
            setSearchState(false);
            // 开始扫描查手表
            if (Logger.debugEnabled){
                Logger.logger1.warn(TAG, "startScanWatch 开始扫描");
            }
            // UpdateEvent is posted before IntEvent(0). The busy UI set above stays until
            // stopScanWatch runs, which the shown code calls only from the BleDeviceFoundEvent and
            // ClockEvent handlers.
            EventBus.post(new UpdateEvent());
            EventBus.post(new IntEvent(0));
        }
    }

    private void stopScanWatch(){
        //设置UI
        if (Logger.debugEnabled){
            Logger.logger1.warn(TAG, "stopScanWatch");
        }
        setSearchState(true);
        mWatchWave.stop();
        if (scanDrawable.isRunning()){
            scanDrawable.stop();
        }
    }

    /** 设置扫描界面状态，true为停止扫描并显示重新搜索按钮，false为正在扫描 */
    private void setSearchState(boolean searching){
        // Besides visibility, false also disables the button, and true swaps its text from
        // bind_start_search to bind_start_research.
        if (searching){
            mScanImage.setVisibility(View.INVISIBLE);
            mSearchBtn.setVisibility(View.VISIBLE);
            mSearchBtn.setEnabled(true);
            mSearchBtn.setText(R.string.bind_start_research);
        } else {
            mScanImage.setVisibility(View.VISIBLE);
            mSearchBtn.setVisibility(View.INVISIBLE);
            mSearchBtn.setEnabled(false);
        }
    }

    /***
     * 扫描到了设备
     */
    public void onEventMainThread(BleDeviceFoundEvent event) {
        // Removed first so the same sticky event is not handled again. With an empty
        // scanned-device list nothing else happens, and the scan UI keeps running.
        EventBus.removeStickyEvent(event);
        if (!BleScanManager.getInstance().getScannedDevices().isEmpty()){
            stopScanWatch();
            // The first scanned device's getName() value serves both as the WatchManager device
            // address and as the "mac" extra for BindActivity; later devices in the list are
            // ignored.
            WatchManager.getInstance().setDeviceAddress(BleScanManager.getInstance().getScannedDevices().get(0).getName());
            Intent intent = new Intent();
            intent.setClass(getActivity(), BindActivity.class);
            intent.putExtra("mac",BleScanManager.getInstance().getScannedDevices().get(0).getName());
            startActivity(intent);
        }
    }

    public void onEventMainThread(ClockEvent event) {
        // Like the found handler, this removes the sticky event first. It then only resets the UI
        // to the retry state and opens no screen.
        EventBus.removeStickyEvent(event);
        stopScanWatch();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same TAG.
        AnalyticsAgent.onPageStart(TAG);
        // Skipped on the first call after onCreate; every later call posts FlagEvent(true).
        if (!firstResume) {
            EventBus.post(new FlagEvent(true));
        } else {
            firstResume = false;
        }
        // The title is set again on every resume, not once in onViewInflated.
        mTitleBar.setTitle(getString(R.string.bind_search_watch), false);
        mTitleBar.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 停止扫描
        EventBus.post(new IntEvent(2));
    }
}
