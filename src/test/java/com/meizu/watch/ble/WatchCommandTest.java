/*
 * Checks the phone's watch command path end to end. Each test boots the app with a StandInWatch,
 * posts a RequestEvent wrapped in a WrapEvent on the EventBus, and polls with until while the app
 * writes frames and handles what comes back. The watch's commands() lists the frames it received
 * for a pair of command bytes. Its flags make it stay silent, fail a write or refuse access, so
 * resends, fail results and retries can be seen. Phone.forget runs after each test, so each test
 * boots anew.
 */
package com.meizu.watch.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meizu.watch.AppHost;
import com.meizu.watch.event.RequestEvent;
import com.meizu.watch.event.WrapEvent;
import com.meizu.watch.lib.event.ValueEvent;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.util.WatchCommand;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class WatchCommandTest {

    @After
    public void forgetApp() {
        Phone.forget();
    }

    @Test
    public void alarmFromScreenReachesWatchAsFrameAndComesBackAsResult() {
        Phone phone = Phone.bootWithBoundWatch();

        // The six values after the command are the alarm's; all six reappear in the written frame,
        // in order.
        EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_SET_ALARM_CLOCK, 6, 45, 0x1F, 0, 1, 129)));

        assertTrue(phone.until(() -> phone.hasResult(WatchCommand.WATCH_SET_ALARM_CLOCK_RESP), 5000));
        byte[] frame = phone.watch.commands(0x0A, 0x01).get(0);
        // The second byte, 9, counts the bytes between it and the last one: 0x02, 0x0A, 0x01, the
        // five alarm values and 0x81, which is the sixth value, 129, as a byte.
        assertArrayEquals(new byte[]{0x22, 0x09, 0x02, 0x0A, 0x01, 6, 45, 0x1F, 0, 1, (byte) 0x81, (byte) 0xDF}, frame);
        // The watch keeps the first five values under index 1; 129 is not among them.
        assertArrayEquals(new int[]{6, 45, 0x1F, 0, 1}, phone.watch.alarms[1]);
    }

    @Test
    public void replyWithBadChecksumIsIgnored() {
        Phone phone = Phone.bootWithBoundWatch();
        // Silent, the watch sends no reply of its own, so the frames notified below are the only
        // replies the app sees.
        phone.watch.silent = true;
        EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_GET_POWER)));
        // Replies are fed only once the power request has reached the watch.
        phone.until(() -> !phone.watch.commands(0x0C, 0x01).isEmpty(), 3000);
        byte[] reply = StandInWatch.frame(0x1C, '2', new byte[]{'1', '0', '5', 0, 0, 33});

        byte[] bad = reply.clone();
        // Raising the last byte by one makes the frame differ from the valid reply there alone.
        bad[bad.length - 1]++;
        phone.watch.notify(StandInWatch.COMMAND, bad);
        phone.run(500);
        assertFalse(phone.hasResult(WatchCommand.WATCH_GET_POWER_RESP));
        // The level keeps the 80 it had from boot; the payload's last byte, 33, is what the valid
        // reply below must set.
        assertEquals(80, AppSettings.getInstance().getBatteryLevel());

        phone.watch.notify(StandInWatch.COMMAND, reply);
        assertTrue(phone.until(() -> AppSettings.getInstance().getBatteryLevel() == 33, 2000));
        assertTrue(phone.hasResult(WatchCommand.WATCH_GET_POWER_RESP));
    }

    @Test
    public void commandNeverAnsweredEndsInItsFailResultAfterOneResend() {
        Phone phone = Phone.bootWithBoundWatch();
        phone.watch.silent = true;

        EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_SET_TARGET, 9000)));

        assertTrue(phone.until(() -> phone.hasResult(WatchCommand.WATCH_SET_TARGET_FAILED_RESP), 8000));
        // Two frames: the first write and one resend, with no reply to either.
        assertEquals(2, phone.watch.commands(0x0D, 0x07).size());
    }

    @Test
    public void dateReplyClearsItsCommand() {
        Phone phone = Phone.bootWithBoundWatch();

        EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_SET_DATE)));

        assertTrue(phone.until(() -> phone.hasResult(WatchCommand.WATCH_SET_DATE_RESP), 5000));
        // Three more seconds give a missed reply time to show up as a fail result or a resend;
        // neither comes.
        phone.run(3000);
        assertFalse(phone.hasResult(WatchCommand.WATCH_SET_DATE_FAIL_RESP));
        assertEquals(1, phone.watch.commands(0x08, 0x05).size());
    }

    @Test
    public void failedWriteOfAccessRequestIsResent() {
        // The watch is not bound yet; the sticky ValueEvent below carries its address and starts
        // binding.
        Phone phone = Phone.boot(new StandInWatch(AppHost.WATCH_ADDRESS));
        // Only the first write fails, so the access request has to be written a second time.
        phone.watch.failNextWrite = true;

        EventBus.postSticky(new ValueEvent(AppHost.WATCH_ADDRESS));

        assertTrue(phone.until(() -> AppHost.WATCH_ADDRESS.equals(AppSettings.getInstance().getBoundDevice()), 10000));
        // The failed write never reached the watch; the resend did.
        assertEquals(1, phone.watch.commands(0x0B, 0x01).size());
    }

    @Test
    public void refusedAccessDropsTheLinkAndTriesAgain() {
        StandInWatch watch = AppHost.boundWatch();
        // While access is refused, the app gets WATCH_ACCESS_FAIL and stays unauthenticated.
        watch.refuseAccess = true;
        Phone phone = Phone.boot(watch);

        assertTrue(phone.until(() -> phone.hasResult(WatchCommand.WATCH_ACCESS_FAIL), 5000));
        assertFalse(WatchManager.getInstance().isAuthenticated());
        // Once the watch grants access, the app authenticates again with no new request from the
        // test.
        watch.refuseAccess = false;
        assertTrue(phone.until(() -> WatchManager.getInstance().isAuthenticated(), 5000));
    }
}
