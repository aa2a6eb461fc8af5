/*
 * Long-lived service that owns the watch's Bluetooth managers and reacts to app lifecycle events
 * from EventBus. onCreate binds AssistService to enter the foreground, then initializes
 * WatchManager, TimerBleConnManager, AppInfoManager and BleScanManager, which onDestroy releases.
 * An ApplicationStopEvent takes a partial wake lock and schedules a stop message three minutes
 * ahead on timeoutHandler. A start event cancels that message; if it fires, handleApplicationStop
 * drops the wake lock and the subscription. Start intents from receivers are passed to
 * NotificationForwarder by package name or by broadcast action.
 */
package com.meizu.watch.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;

import com.meizu.watch.event.ShowEvent;
import com.meizu.watch.ble.AppInfoManager;
import com.meizu.watch.ble.BleScanManager;
import com.meizu.watch.ble.NotificationForwarder;
import com.meizu.watch.ble.TimerBleConnManager;
import com.meizu.watch.ble.WatchManager;
import com.meizu.watch.lib.base.BaseService;
import com.meizu.watch.lib.event.ApplicationDestroyEvent;
import com.meizu.watch.lib.event.ApplicationStartEvent;
import com.meizu.watch.lib.event.ApplicationStopEvent;
import com.meizu.watch.lib.event.ValueEvent;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.main.MainActivity;

import rx.Subscription;

public final class LocalManagerService extends BaseService
        implements Handler.Callback {
    private static final String TAG = LocalManagerService.class.getSimpleName();
    /**
     * Used as the foreground notification id for both this service and AssistService; a process id
     * is never zero.
     */
    private final int pid = Process.myPid();
    /**
     * Holds the AppInfoManager singleton; all four manager fields are set in onCreate and released
     * in onDestroy.
     */
    private AppInfoManager alarmManager;
    private BleScanManager reminderManager;
    private WatchManager watchManager;
    private TimerBleConnManager healthManager;
    private PowerManager.WakeLock wakeLock;
    private Handler timeoutHandler;
    private Subscription eventSubscription;
    private AssistConnection assistConnection;

    /**
     * Builds a notification whose tap opens MainActivity; it is called once per startForeground,
     * so each service gets its own instance.
     */
    private Notification buildForegroundNotification() {
        Notification notification = new Notification();
        notification.setLatestEventInfo(LocalManagerService.this, "My title", "My content",
                PendingIntent.getActivity(LocalManagerService.this, 0,
                        new Intent(LocalManagerService.this, MainActivity.class), 0));

        return notification;
    }


    /**
     * 进行必要的清理工作
     */
    private void handleApplicationDestroy() {
        if (Logger.debugEnabled) {
            Logger.common.warn(TAG, "onApplicationDestroy:");
        }

        // If an OTA session is ready, none of this runs and the service keeps going with its wake
        // lock and timers as they are.
        WatchManager manager = WatchManager.getInstance();
        if (manager.isOtaSessionReady() == false) {
            watchManager.release();

            synchronized (LocalManagerService.this) {
                // Clears both timer codes, including the pending three-minute stop, before the
                // service stops itself.
                for (int what = 352915712; what <= 352915713; what++) {
                    timeoutHandler.removeMessages(what);
                }
            }

            stopSelf();
        }
    }

    private void handleApplicationStart() {
        if (Logger.debugEnabled) {
            Logger.common.warn(TAG, "onApplicationStart:");
        }

        synchronized (LocalManagerService.this) {
            if (eventSubscription != null) {
                ;
            }
        }
    }

    /**
     * 进行必要的释放工作
     */
    private void handleApplicationStop() {
        if (Logger.debugEnabled) {
            Logger.common.warn(TAG, "onApplicationStop:");
        }
        // Releases the lock taken by onEvent(ApplicationStopEvent), so the CPU is held only while
        // the delayed stop is pending.
        releaseWakeLock();

        synchronized (LocalManagerService.this) {
            if (eventSubscription != null) {
                eventSubscription.unsubscribe();
                eventSubscription = null;
            }
        }

    }

    private void acquireWakeLock() {
        synchronized (LocalManagerService.this) {
            // Only one lock is created, and repeated stop events reuse it. releaseWakeLock nulls
            // it, so the next acquire makes a new one.
            if (wakeLock == null) {
                if (Logger.debugEnabled) {
                    Logger.common.warn(TAG, "acquireWakeLock:");
                }
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                if (wakeLock != null) {
                    wakeLock.acquire();
                }
            }
        }
    }

    private void releaseWakeLock() {
        synchronized (LocalManagerService.this) {
            if (wakeLock != null) {
                if (Logger.debugEnabled) {
                    Logger.common.warn(TAG, "releaseWakeLock:");
                }
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    public void bindAssistService() {
        Logger.common.warn(TAG, "bindService 1: AssistService");
        if (assistConnection == null) {
            assistConnection = new AssistConnection();
        }

        Logger.common.warn(TAG, "bindService 2: AssistService");
        // Binding creates AssistService if needed; the foreground step runs in onServiceConnected.
        bindService(new Intent(LocalManagerService.this, AssistService.class), assistConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * 前台辅助服务连接类
     */
    private class AssistConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.common.warn(TAG, "onServiceConnected");
            AssistService.AssistBinder assistBinder = (AssistService.AssistBinder) service;
            Service assistService = assistBinder.getService();
            // Both calls use the same id, so AssistService's stopForeground(true) removes the
            // notification posted under that id while this service stays in the foreground state.
            // The connection is then unbound and cleared, so a later bindAssistService makes a
            // fresh one.
            startForeground(pid, buildForegroundNotification());
            assistService.startForeground(pid, buildForegroundNotification());
            assistService.stopForeground(true);
            unbindService(assistConnection);
            assistConnection = null;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.common.warn(TAG, "onServiceDisconnected");
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns true only for the stop code; any other code is logged in hex and left unhandled.
        boolean result = false;
        switch (msg.what) {
            case 352915713:
                handleApplicationStop();
                result = true;
                break;
            default:
                Logger.common.warn(TAG, "handleMessage: Unknown msg=" + Integer.toHexString(msg.what));
                break;
        }

        return result;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Logger.common.warn(TAG, "onCreate");
        bindAssistService();


        // The service itself is the callback, so delayed messages land in handleMessage on the
        // thread that runs onCreate.
        timeoutHandler = new Handler(this);
        // Registered before the managers are initialized, so lifecycle events posted from then on
        // reach the onEvent methods below.
        EventBus.register(this);
        watchManager = WatchManager.getInstance();
        watchManager.init();
        EventBus.postSticky(new ValueEvent());
        healthManager = TimerBleConnManager.getInstance();
        healthManager.init();
        alarmManager = AppInfoManager.getInstance();
        alarmManager.init();
        reminderManager = BleScanManager.getInstance();
        reminderManager.init();


        EventBus.post(new ShowEvent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs the same cleanup as the delayed stop before the managers are released and the bus
        // is unregistered.
        handleApplicationStop();
        watchManager.release();
        alarmManager.release();
        reminderManager.release();
        healthManager.release();
        EventBus.unregister(this);
    }

    //这里就执行handleApplicationDestroy函数
    public void onEvent(ApplicationDestroyEvent event) {
        if (Logger.debugEnabled) {
            Logger.events.debug(TAG, "onEvent" + ": " + event);
        }
        // A pending stop runs at once instead of waiting for the timer; handleApplicationDestroy
        // then removes the message unless an OTA session is ready.
        if (timeoutHandler.hasMessages(352915713)) {
            handleApplicationStop();
        }
        handleApplicationDestroy();
    }

    public void onEvent(ApplicationStartEvent event) {
        if (Logger.debugEnabled) {
            Logger.events.debug(TAG, "onEvent" + ": " + event);
        }
        releaseWakeLock();

        // A start within three minutes of a stop only cancels the pending stop, so
        // handleApplicationStart runs only when no stop was pending.
        if (timeoutHandler.hasMessages(352915713)) {
            timeoutHandler.removeMessages(352915713);
        } else {
            handleApplicationStart();
        }
    }

    public void onEvent(ApplicationStopEvent event) {
        if (Logger.debugEnabled) {
            Logger.events.debug(TAG, "onEvent" + ": " + event);
        }

        acquireWakeLock();
        // Removing first means repeated stop events restart the 180000 ms (three-minute) timer
        // instead of queueing several stops.
        timeoutHandler.removeMessages(352915713);
        timeoutHandler.sendEmptyMessageDelayed(352915713, 180000L);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.service.debug(TAG, "onStartCommand" + "(Intent intent, int flags, int startId)");
        // A sticky restart delivers a null intent, which skips all forwarding.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String pkg = intent.getStringExtra("package_name");
        String broadcast = intent.getStringExtra("broadcast_receiver");
        // The two extras are checked independently, so one intent may trigger both a notification
        // forward and broadcast handling.
        if (!TextUtils.isEmpty(pkg)) {
            NotificationForwarder notificationForwarder = NotificationForwarder.getInstance();
            notificationForwarder.forwardNotification(pkg);
        }
        if (!TextUtils.isEmpty(broadcast)) {
            NotificationForwarder.getInstance().handleBroadcast(intent);//这里处理系统广播
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
