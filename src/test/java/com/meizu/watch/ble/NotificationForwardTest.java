/*
 * Robolectric tests of what the app forwards to the watch as notifications. An app notification is
 * posted straight to AppNlService, an SMS arrives as a received broadcast, and a call comes from
 * the shadow telephony state switching to ringing. switches turns on the listed switch bits in
 * AppSettings. Per the class comment, bits 0, 11 and 10 show up in the watch's notifications as
 * masks "1", "800" and "400" (1 << 11 is 0x800, 1 << 10 is 0x400). One test checks that a
 * notification held while the watch is away arrives once Bluetooth comes back.
 */
package com.meizu.watch.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.meizu.watch.health.IntTriple;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.notification.AppNlService;
import com.meizu.watch.util.CommandHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** Notifications, SMS and calls reach the watch as SEND_NOTIFY (mask bit 0, 11, 10) only as their switches allow. */
@RunWith(RobolectricTestRunner.class)
public class NotificationForwardTest {

    /**
     * Used both as the posting package and as the key of its per-app remind setting.
     */
    private static final String CHAT = "com.example.chat";

    @After
    public void forgetApp() {
        Phone.forget();
    }

    private static void post(Phone phone, String pkg) {
        // An empty Notification with id 1 from pkg, posted now, which is enough for the listener
        // to act on.
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, 1, null, 10001, 0, 0,
                new Notification(), Process.myUserHandle(), System.currentTimeMillis());
        ((AppNlService) phone.service(AppNlService.class)).onNotificationPosted(sbn);
    }

    private static void sms() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
    }

    private static void ring() {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Switching the shadow call state to ringing with a number notifies the registered call
        // listeners.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
    }

    private static void switches(int... bits) {
        int flags = 0;
        // Each listed bit is turned on in turn from zero, so switches(10, 11) turns on only the
        // call and SMS switches.
        for (int bit : bits) flags = CommandHelper.withBit(flags, bit, true);
        AppSettings.getInstance().setSwitchFlags(flags);
    }

    @Test
    public void appNotificationWithItsSwitchOnReachesWatch() {
        Phone phone = Phone.bootWithBoundWatch();
        // The general notification switch and CHAT's own remind setting must both be on.
        switches(0);
        AppSettings.getInstance().setRemindChecked(CHAT, true);

        post(phone, CHAT);

        assertTrue(phone.until(() -> phone.watch.notifications.contains("1"), 8000));
        // Exactly one 0x02, 0x01 command is sent for the one notification.
        assertEquals(1, phone.watch.commands(0x02, 0x01).size());
    }

    @Test
    public void notificationWhileWatchIsAwayReachesItWhenBluetoothIsBack() {
        Phone phone = Phone.bootWithBoundWatch();
        switches(0);
        AppSettings.getInstance().setRemindChecked(CHAT, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Bluetooth is off before the link drops, so the link stays down.
        phone.watch.dropLink();
        phone.run(500);

        post(phone, CHAT);
        // 4000 ms pass with nothing delivered, so the notification is held, not sent.
        phone.run(4000);
        assertTrue(phone.watch.notifications.isEmpty());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The state-change broadcast prompts the app to notice Bluetooth is back and deliver the
        // held notification.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));

        assertTrue(phone.until(() -> phone.watch.notifications.contains("1"), 5000));
    }

    @Test
    public void smsAndRingingCallReachWatchWithTheirSwitchesOn() {
        Phone phone = Phone.bootWithBoundWatch();
        switches(10, 11);

        sms();
        ring();

        // "800" is the SMS switch's bit 11 and "400" is the call switch's bit 10.
        assertTrue(phone.until(() -> phone.watch.notifications.containsAll(Arrays.asList("800", "400")), 8000));
    }

    @Test
    public void nothingReachesWatchWithSwitchesOffOrInsideDoNotDisturb() {
        Phone phone = Phone.bootWithBoundWatch();
        // Bit 10 stays off, so the ringing call below is blocked by its switch.
        switches(0, 11);
        // CHAT's remind is off and the other package has none, so both posts are blocked.
        AppSettings.getInstance().setRemindChecked(CHAT, false);
        post(phone, CHAT);
        post(phone, "com.example.other");
        ring();
        // Do-not-disturb covering 0:00 to 23:59 is switched on before the SMS, so the SMS is
        // blocked even though its switch (bit 11) is on.
        CommandHelper.setDndstStart(new IntTriple(0, 0));
        CommandHelper.setDndstEnd(new IntTriple(23, 59));
        CommandHelper.setDndstSwitch(true);
        sms();

        // 5000 ms with nothing sent shows every case was blocked, not just delayed.
        phone.run(5000);
        assertEquals(Collections.emptyList(), phone.watch.notifications);
    }
}
