/*
 * Runs a once-a-minute background check through a lazily created singleton; init starts the ticks
 * and release stops them. Each tick schedules the next, then counts consecutive ticks on which the
 * device status is 1. At three, it sets the OTA step to -1 and posts a failure SizeEvent. When
 * Bluetooth is on and a device is bound, it posts a ValueEvent while not authenticated. Once
 * authenticated, it requests the serial number if none is stored, and resends the date after two
 * days or after a time-zone change.
 */
package com.meizu.watch.ble;

import com.meizu.watch.device.DeviceStatusManager;
import com.meizu.watch.event.ErrorEvent;
import com.meizu.watch.event.RequestEvent;
import com.meizu.watch.event.SizeEvent;
import com.meizu.watch.event.WrapEvent;
import com.meizu.watch.lib.base.BaseManager;
import com.meizu.watch.lib.event.ValueEvent;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.CommonUtils;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.util.WatchCommand;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class TimerBleConnManager extends BaseManager {
    private static final String TAG = TimerBleConnManager.class.getSimpleName();
    /**
     * volatile lets the double-checked getInstance see a fully built instance without locking on
     * every call.
     */
    private static volatile TimerBleConnManager instance;
    private final Object lock = new Object();
    private Timer timer = null;
    private int disconnectCount = 0;

    public static TimerBleConnManager getInstance() {
        if (instance == null) {
            synchronized (TimerBleConnManager.class) {
                if (instance == null) {
                    Logger.log.debug(TAG, "new a TimerBleConnManager instance");
                    instance = new TimerBleConnManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each run starts a new one-shot Timer for the next tick rather than using a repeating
     * schedule. The null check lets stopConnTimer end the chain even while a task is already
     * running. Cancelling the running timer from inside its own task is allowed and lets the
     * current run finish.
     */
    private void startConnTimer() {
        synchronized (lock) {
        stopConnTimer();
        Logger.log.debug(TAG, "startConnTimer");
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (timer == null) {
                        return;
                    }
                    startConnTimer();
                }
                // Example: status 1 on three ticks in a row, about three minutes, reports the
                // failure; any other status in between restarts the count.
                if(DeviceStatusManager.getInstance().getStatus() == 1){
                    disconnectCount += 1;
                } else {
                    disconnectCount = 0;
                }
                if(disconnectCount >= 3){
                    disconnectCount = 0;
                    WatchManager.getInstance().setOtaStep(-1);
                    EventBus.post(new SizeEvent(5, 0));
                }
                if (CommonUtils.isBluetoothEnabled() && AppSettings.getInstance().getBoundDevice() != null) {
                    if(!WatchManager.getInstance().isAuthenticated()){
                        Logger.log.debug(TAG, "startConnTimer BleConnWatchCtrlEvent");
                        EventBus.post(new ValueEvent());
                    } else {
                        long date = System.currentTimeMillis();
                        // A stored time below 100 counts as never set, so it is seeded with now
                        // and the first clock set waits the full two days.
                        if (AppSettings.getInstance().getLastTimingTime() < 100) {
                            AppSettings.getInstance().setLastTimingTime(date);
                        }
                        // ZONE_OFFSET is the raw offset without daylight saving, so only a real
                        // zone change, not a seasonal clock shift, triggers a resend. A stored
                        // zone of 0 counts as unset and is overwritten.
                        int timeZone = Calendar.getInstance().get(java.util.Calendar.ZONE_OFFSET);
                        if (AppSettings.getInstance().getTimeZone() == 0) {
                            AppSettings.getInstance().setTimeZone(timeZone);
                        }

                        Logger.log.debug(TAG, "zone = " + timeZone);
                        if (AppSettings.getInstance().getSn() == null) {
                            Logger.log.debug(TAG, "The sn is null!");
                            EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_GET_SN,
                                    false, new int[0])));
                        }
                        // re-sync the watch clock every two days
                        if (date > (AppSettings.getInstance().getLastTimingTime() + 172800000L)) {
                            Logger.log.debug(TAG, "It's time to timing!");
                            AppSettings.getInstance().setLastTimingTime(date);
                            EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_SET_DATE,
                                    false, new int[0])));
                        } else if (AppSettings.getInstance().getTimeZone() != timeZone) {
                            Logger.log.debug(TAG, "The time zone has changes!");
                            EventBus.postSticky(new ErrorEvent());
                            AppSettings.getInstance().setTimeZone(timeZone);
                            EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_SET_DATE,
                                    false, new int[0])));
                        }
                    }
                }
            }
        }, 1000 * 60);
        }
    }

    public void stopConnTimer() {
        synchronized (lock) {
            if (null != timer) {
                Logger.log.debug(TAG, "stopConnTimer");
                timer.purge();
                timer.cancel();
                timer = null;
            }
        }
    }

    @Override
    public boolean init() {
        // The first tick comes a minute after init, and it is scheduled even if the base init
        // failed.
        boolean success = super.init();
        startConnTimer();
        return success;
    }

    @Override
    public void release() {
        if (Logger.debugEnabled) {
            Logger.log.debug(TAG, "release");
        }
        stopConnTimer();
        super.release();
    }
}
