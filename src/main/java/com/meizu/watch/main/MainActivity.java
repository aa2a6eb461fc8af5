/*
 * Serves as the main screen, hosting a main fragment and a left slide fragment through its base
 * class. onCreate marks the first launch as done, sets up analytics, checks for app updates at
 * most every 30 minutes, and asks the user to allow notification access when bit 0 of the
 * notification flags is set. Each onResume may ask for Bluetooth to be turned on and shows
 * low-battery and time-adjust reminders once the watch is authenticated. Each onStart schedules a
 * data backup check 5 seconds later. Update-check results arrive as BoundStateEvent, and a second
 * Back press within 2 seconds is needed to leave.
 */
package com.meizu.watch.main;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.analytics.agent.AnalyticsAgent;
import com.meizu.watch.R;
import com.meizu.watch.ble.WatchManager;
import com.meizu.watch.event.BoundStateEvent;
import com.meizu.watch.event.CancelEvent;
import com.meizu.watch.lib.base.BaseFragment3;
import com.meizu.watch.lib.base.BaseFragmentActivity2;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.CommonUtils;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.lib.util.ToastUtils;
import com.meizu.watch.service.BackUpDataService;
import com.meizu.watch.update.AppUpdateInfo;
import com.meizu.watch.update.UpdateManager;
import com.meizu.watch.util.CommandHelper;
import com.meizu.watch.util.DialogUtils;

import rx.Observer;
import rx.schedulers.Schedulers;

public class MainActivity extends BaseFragmentActivity2 {

    /**
     * May be null. onResume checks for null before asking for Bluetooth to be enabled.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Time of the Back press that showed the exit toast. It starts at 0, so the first press always
     * shows the toast.
     */
    private long lastBackPressTime;
    /**
     * Created in onCreate. onStart posts to it, so onCreate must have run first.
     */
    private Handler handler;


    /**
     * Starts BackUpDataService with the action code in the "doAction" extra. The intent is built
     * from the application instance rather than from this activity.
     */
    private void startBackUpService(int type) {
        Intent intent = new Intent(MainApp.getInstance2(), BackUpDataService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("doAction", type);
        intent.putExtras(bundle);
        startService(intent);
    }


    /**
     * 提示应用升级
     */
    private void showUpdateDialog(AppUpdateInfo info) {
        // Tapping confirm asks UpdateManager to start the download. A false return shows the
        // failure toast; true shows the started toast.
        DialogUtils.OnViewConfirmListener listener =
                new DialogUtils.OnViewConfirmListener() {
                    @Override
                    public void onViewConfirmed(View view) {
                        if (!UpdateManager.getInstance().startDownload()) {
                            ToastUtils.showToast(MainActivity.this, R.string.update_failed);
                        } else {
                            ToastUtils.showToast(MainActivity.this, R.string.update_begin);
                        }
                    }
                };
        DialogUtils.showRomUpdateDialog(this, info.fileSize, info.versionName, info.description, R.string.update_app,
                listener).setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
    }

    /**
     * The last check time is written only when a result arrives in onEventMainThread. For example,
     * 1,200,000 ms since the last check is below 1,800,000, so no check is made, while exactly
     * 1,800,000 ms triggers one. A stored time of 0 always triggers a check.
     */
    private void checkPeriodicUpdate() {
        long lastCheckTime = AppSettings.getInstance().getLastUpdateCheckTime();
        long now = System.currentTimeMillis();
        // 30 minutes
        if (now - lastCheckTime >= 1800000L) {
            UpdateManager.getInstance().checkUpdate(false);
        }
    }

    @Override
    protected BaseFragment3 createMainFragment(Intent args) {
        return new WatchMainFragment();
    }

    @Override
    protected BaseFragment3 createLeftFragment(Intent args) {
        return new SlideLeftFragment();
    }

    /**
     * After the base class pops the fragments, today's totals are reloaded so the main screen
     * shows fresh numbers.
     */
    @Override
    protected void popAllFragments() {
        super.popAllFragments();
        // Totals are reloaded off the main thread. onNext gets the average daily steps at index 0
        // and the number of days that reached the target at index 1. Errors are dropped, leaving
        // the stored totals unchanged.
        SportDataManager.getInstance().getTodayTotals().subscribeOn(Schedulers.io()).subscribe(
                new Observer<Integer[]>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Integer[] integers) {
                        // Entries 0 and 1 are stored as today's steps and calories. An array
                        // shorter than two entries would throw at these reads.
                        AppSettings.getInstance().setTodaySteps(integers[0]);
                        AppSettings.getInstance().setTodayCalories(integers[1]);
                        // Posted only after both values are stored, so anything reacting to it
                        // reads the new totals from AppSettings.
                        EventBus.post(new CancelEvent());
                    }
                });
    }

    /**
     * Request code 808 is the enable-Bluetooth prompt sent from onResume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 808: request to enable bluetooth
        if (requestCode == 808 && resultCode == Activity.RESULT_CANCELED) {
            // Switching to "wifi" also stops onResume from prompting again. onActivityResult runs
            // before the onResume that follows, and onResume prompts only for an empty or "ble"
            // platform type.
            AppSettings.getInstance().setPlatformType("wifi");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared on every creation of the main screen, not only the first.
        AppSettings.getInstance().setFirstLaunch(false);
        // A return within 60,000 ms (one minute) continues the same analytics session.
        AnalyticsAgent.setSessionContinueMillis(60 * 1000L);
        AnalyticsAgent.openActivityDurationTrack(false);
        AnalyticsAgent.setDebugMode(Logger.debugEnabled);
        handler = new Handler();
        setAutoRegisterEvent(true);
        bluetoothAdapter = CommonUtils.getBluetoothLeAdapter(this);
        checkPeriodicUpdate();
        // The prompt appears only when bit 0 of the stored notification flags is set and the app
        // is not yet an enabled notification listener.
        if ((CommandHelper.isBitSet(AppSettings.getInstance().getNotificationFlags(), 0))
                && !CommonUtils.isNotificationListenerEnabled(MainApp.getInstance2())) {
            // Notification listener services and their settings screen were added in API 18, so
            // older devices get no prompt.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                        }
                    }
                };
                // The negative label is null, so the dialog offers only OK. The listener acts only
                // on the positive button.
                DialogUtils.showCustomDialog(this,
                        getString(R.string.util_common_notify_read_title), getString(R.string.util_common_notify_read_tips),
                        null, getString(R.string.util_common_ok), onClickListener);
            }
        }
    }

    /**
     * Handles the result of an update check. Removing the sticky event means the same result is
     * not delivered again after re-registration. The stored check time feeds the 30-minute limit
     * in checkPeriodicUpdate.
     */
    public void onEventMainThread(BoundStateEvent event) {
        Logger.mainLogger.log("MainActivity", "onEventMainThread(AppUpdateEvent event)");
        EventBus.removeSticky(event);
        AppSettings.getInstance().setLastUpdateCheckTime(System.currentTimeMillis());
        // An available update always opens the dialog. Otherwise a toast is shown only when
        // connected: a null state means the check failed, and a state without an update means none
        // exists. When not connected, nothing is shown.
        if ((event.state != null) && (event.state.hasUpdate)) {
            showUpdateDialog(event.state);
        } else if (event.connected) {
            if (event.state == null) {
                ToastUtils.showToast(this, R.string.checking_app_update_failure);
            } else if (!event.state.hasUpdate) {
                ToastUtils.showToast(this, R.string.no_app_and_router_update);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // For example, a press 1,500 ms after the toast is within 2,000 ms and goes to the
            // base class. A press after 2,500 ms shows the toast again and is consumed. The second
            // press does not update lastBackPressTime.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtils.showToast(getBaseContext(), getString(R.string.exit_confirm));
                lastBackPressTime = System.currentTimeMillis();
                handled = true;
            } else {
                handled = super.onKeyDown(keyCode, event);
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String platType = AppSettings.getInstance().getPlatformType();
        // An empty platform type is treated as BLE, so a fresh install is asked to enable
        // Bluetooth.
        if (TextUtils.isEmpty(platType) || TextUtils.equals(platType, "ble")) {
            if ((bluetoothAdapter != null) && (!bluetoothAdapter.isEnabled())) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, 808);
            }
        }
        // Both reminders apply only to an authenticated watch.
        if (WatchManager.getInstance().isAuthenticated()) {
            // Below 50 the dialog appears on every resume until the user picks not-remind, the
            // negative button, which turns reminders off. A level of 50 or more turns them back
            // on, so a later low level reminds again.
            if (AppSettings.getInstance().getBatteryLevel() < 50 &&
                    AppSettings.getInstance().isLowPowerRemindEnabled()) {
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            AppSettings.getInstance().setLowPowerRemindEnabled(false);
                        }
                    }
                };
                DialogUtils.showCustomDialog(this,
                        getString(R.string.util_common_low_power_title),
                        getString(R.string.util_common_low_power_tips),
                        getString(R.string.util_common_not_remind),
                        getString(R.string.util_common_i_know), onClickListener);
            } else if ((AppSettings.getInstance().getBatteryLevel() >= 50)
                    && (!AppSettings.getInstance().isLowPowerRemindEnabled())) {
                AppSettings.getInstance().setLowPowerRemindEnabled(true);
            }
            if (AppSettings.getInstance().isTimingRemindPending()) {
                // The pending flag is cleared before the dialog is shown, so it appears once even
                // if the user picks the later option.
                AppSettings.getInstance().setTimingRemindPending(false);
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            startActivity(new Intent(MainActivity.this, AdjustTimeActivity.class));
                        }
                    }
                };
                DialogUtils.showCustomDialog(this,
                        getString(R.string.util_common_timing_remind_title),
                        getString(R.string.util_common_timing_remind),
                        getString(R.string.util_common_later_handle),
                        getString(R.string.util_common_goto_timing), onClickListener);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs 5,000 ms after each start. Backups need a signed-in account and run at most once an
        // hour. The second action is started only after first use.
        handler.postDelayed(new Runnable() {
            public void run() {
                long lastBackupTime = AppSettings.getInstance().getLastBackupTime();
                String account = AppSettings.getInstance().getAccount();
                // back up at most once an hour
                if (!TextUtils.isEmpty(account)
                        && (System.currentTimeMillis() - lastBackupTime) > 3600000L) {
                    startBackUpService(538313508);
                    if (!AppSettings.getInstance().isFirstUse()) {
                        startBackUpService(538313507);
                    }
                }
            }
        }, 5000);
    }
}
