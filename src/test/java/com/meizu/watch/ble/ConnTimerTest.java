/*
 * Robolectric tests that run TimerBleConnManager's scheduled task directly through reflection
 * instead of waiting for its timer. One tick after a time zone change, or more than two days after
 * the last timing, must send the watch one 0x08, 0x05 command. A tick after the link dropped must
 * bring it back. After each test the default time zone is restored and Phone.forget clears the
 * app's process state.
 */
package com.meizu.watch.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.meizu.watch.lib.util.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** The reconnect timer's minute tick (run here at once instead of after 60 s of wall time). */
@RunWith(RobolectricTestRunner.class)
public class ConnTimerTest {

    /**
     * The default zone is saved at construction and restored after each test, since the tests
     * change it for the whole JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        Phone.forget();
    }

    /** Runs the timer's scheduled tick, the TimerTask that TimerBleConnManager.init() scheduled. */
    private static void tick() throws Exception {
        // "$1" names TimerBleConnManager's first anonymous class, and its constructor takes the
        // enclosing instance, so newInstance is given the singleton.
        java.lang.reflect.Constructor<?> task = Class.forName(TimerBleConnManager.class.getName() + "$1")
                .getDeclaredConstructor(TimerBleConnManager.class);
        task.setAccessible(true);
        ((Runnable) task.newInstance(TimerBleConnManager.getInstance())).run();
    }

    @Test
    public void tickAfterTimeZoneChangeSendsTheDate() throws Exception {
        // Boot happens in this zone, so the first tick sees no change and sends no date.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        Phone phone = Phone.bootWithBoundWatch();
        tick();
        phone.run(500);
        assertEquals(0, phone.watch.commands(0x08, 0x05).size());

        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // The hour is read before the tick, and the check accepts either this hour or the one
        // after the tick, in case the hour rolls over between them.
        int hourBefore = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        tick();

        assertTrue(phone.until(() -> phone.watch.commands(0x08, 0x05).size() == 1, 3000));
        // Byte 8 of the sent frame is compared as the hour.
        int hour = phone.watch.commands(0x08, 0x05).get(0)[8];
        assertTrue(hour == hourBefore || hour == Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void tickTwoDaysAfterLastTimingSendsTheDate() throws Exception {
        Phone phone = Phone.bootWithBoundWatch();
        // 49 × 3600 × 1000 = 176,400,000 ms, which puts the last timing more than two days back.
        AppSettings.getInstance().setLastTimingTime(System.currentTimeMillis() - 49 * 3600 * 1000L);

        tick();

        assertTrue(phone.until(() -> phone.watch.commands(0x08, 0x05).size() == 1, 3000));
    }

    @Test
    public void tickReconnectsBoundWatchThatDropped() throws Exception {
        Phone phone = Phone.bootWithBoundWatch();
        // The link drops while Bluetooth is off, so nothing but the timer brings it back.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        phone.watch.dropLink();
        phone.run(1000);
        // With Bluetooth off, the dropped link stays down.
        assertFalse(WatchManager.getInstance().isAuthenticated());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        phone.run(1000);
        // Even after Bluetooth is back, the link is still down a second later, so only the tick
        // below can restore it.
        assertFalse(WatchManager.getInstance().isAuthenticated());

        tick();

        assertTrue(phone.until(() -> WatchManager.getInstance().isAuthenticated(), 5000));
        assertTrue(phone.watch.isConnected());
    }
}
