/*
 * Turns phone events (SMS arrival, an incoming ring and posted app notifications) into
 * WATCH_SEND_NOTIFY requests for the watch. Each accepted event starts a new thread that waits 3
 * seconds. If WatchManager already reports authentication, it posts a TimedRequestEvent at once;
 * otherwise it polls once a second for up to two minutes and posts as soon as authentication is
 * seen, and drops the request when the window ends. CommandHelper decides whether each kind of
 * event is allowed and supplies the parameter: bitMask(11) for SMS, bitMask(10) for ringing and
 * bitMask(0) for app notifications.
 */
package com.meizu.watch.ble;

import android.content.Intent;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.meizu.watch.event.RequestEvent;
import com.meizu.watch.event.TimedRequestEvent;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.util.CommandHelper;
import com.meizu.watch.util.WatchCommand;

import java.util.concurrent.TimeUnit;

public class NotificationForwarder {
    private final static String TAG = NotificationForwarder.class.getSimpleName();
    private static final boolean debug = Logger.debugEnabled;
    /**
     * Created and read only inside getInstance's class lock.
     */
    private static NotificationForwarder instance;

    private NotificationForwarder() {
    }

    /**
     * The whole check-and-create runs under the class lock, so concurrent callers share one
     * instance.
     */
    public static NotificationForwarder getInstance() {
        synchronized (NotificationForwarder.class) {
            if (instance == null) {
                instance = new NotificationForwarder();
            }
            return instance;
        }
    }

    // Waits up to two minutes for the watch connection before sending the command
    private void sendWhenConnected(final WatchCommand command, final int param) {
        // A param of -1 means the request carries no parameter array; any other value is sent as a
        // one-element array.
        final WatchManager watchManager = WatchManager.getInstance();
        Runnable discoverRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // A fixed 3-second delay before the first check; an interrupt only cuts the
                    // wait short, and the thread still goes on.
                    TimeUnit.SECONDS.sleep(3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Taken after the delay, this time both bounds the two-minute polling and travels
                // with the request in the TimedRequestEvent.
                long startTime = System.currentTimeMillis();
                if (!watchManager.isAuthenticated()) {
                    do {
                        if (watchManager.isAuthenticated()) {
                            break;
                        } else {
                            try {
                                TimeUnit.SECONDS.sleep(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // After each one-second sleep, the state is checked again and the request
                        // is posted once before the loop exits.
                        if (watchManager.isAuthenticated()) {
                            if (param == -1) {
                                EventBus.post(new TimedRequestEvent(new RequestEvent(command), startTime));
                            } else {
                                EventBus.post(new TimedRequestEvent(new RequestEvent(command, new int[]{param}), startTime));
                            }
                            break;
                        }
                    } while (System.currentTimeMillis() - startTime <= 120000);
                } else {
                    // Already authenticated after the delay, so the request is posted immediately
                    // without polling.
                    if (param == -1) {
                        EventBus.post(new TimedRequestEvent(new RequestEvent(command), startTime));
                    } else {
                        EventBus.post(new TimedRequestEvent(new RequestEvent(command, new int[]{param}), startTime));
                    }
                }
            }
        };
        new Thread(discoverRunnable).start();
    }

    public void handleBroadcast(Intent intent) {
        // The original broadcast action arrives in the "broadcast_receiver" extra; a missing
        // "call_state" defaults to -1, which matches no handled case.
        String receiver = intent.getStringExtra("broadcast_receiver");
        int eventId = intent.getIntExtra("call_state", -1);
        if (TextUtils.equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION, receiver)) {
            // SMS forwarding depends on the permission check for kind 11, and the same value sets
            // the notification parameter.
            if (CommandHelper.isAllowed(11, null)) {
                sendWhenConnected(WatchCommand.WATCH_SEND_NOTIFY, CommandHelper.bitMask(11));
            }
        } else if (TextUtils.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED, receiver)) {
            switch (eventId) {
                case TelephonyManager.CALL_STATE_RINGING:
                    // Only ringing sends anything, and only when isDndstRemindAllowed passes;
                    // idle, off-hook and unknown states are ignored.
                    if (CommandHelper.isDndstRemindAllowed()) {
                        sendWhenConnected(WatchCommand.WATCH_SEND_NOTIFY, CommandHelper.bitMask(10));
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                default:
                    break;
            }
        }
    }

    public void forwardNotification(final String packageName) {
        // This uses the same wait-then-poll pattern as sendWhenConnected, but the package
        // permission check runs on the worker thread after the 3-second delay, and the parameter
        // is always bitMask(0).
        Logger.notification.info(TAG, "onNotificationPosted 通知包名 = " + packageName);
        final WatchManager watchManager = WatchManager.getInstance();
        Runnable discoverRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    TimeUnit.SECONDS.sleep(3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A package rejected by isAllowedByDefault ends the thread without checking the
                // connection.
                if (CommandHelper.isAllowedByDefault(packageName)) {
                    if (!watchManager.isAuthenticated()) {
                        long startTime = System.currentTimeMillis();
                        do {
                            if (watchManager.isAuthenticated()) {
                                break;
                            } else {
                                try {
                                    TimeUnit.SECONDS.sleep(1);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (watchManager.isAuthenticated()) {
                                EventBus.post(new TimedRequestEvent(
                                        new RequestEvent(WatchCommand.WATCH_SEND_NOTIFY, new int[]{CommandHelper.bitMask(0)}),
                                        startTime));
                                break;
                            }
                        } while (System.currentTimeMillis() - startTime <= 120000);
                    } else {
                        // With no polling on this path, the current time serves as the request's
                        // start time.
                        EventBus.post(new TimedRequestEvent(
                                new RequestEvent(WatchCommand.WATCH_SEND_NOTIFY, new int[]{CommandHelper.bitMask(0)}),
                                System.currentTimeMillis()));
                    }
                }
            }
        };
        new Thread(discoverRunnable).start();
    }
}
