/*
 * Robolectric tests of step sync, started by posting a WrapEvent around a RequestEvent for
 * WATCH_SYNC_GET_TOTAL_PACKET. In the first test the watch records ten walks; after the finish
 * result, the watch's step slots must be drained and SportDataStore must hold the same total for
 * the day or days those slots fall on. In the second test the watch is silent and receives a
 * hand-made 0x1D, 0x11 frame. The sync must then end with the fail result after two 0x0D, 0x03
 * commands, with WatchManager no longer syncing.
 */
package com.meizu.watch.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meizu.watch.event.RequestEvent;
import com.meizu.watch.event.WrapEvent;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.provider.SportDataStore;
import com.meizu.watch.util.WatchCommand;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Set;

import standin.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class StepSyncTest {

    @After
    public void forgetApp() {
        Phone.forget();
    }

    @Test
    public void syncStoresWatchStepsAndStoreReturnsThemForThatDay() {
        Phone phone = Phone.bootWithBoundWatch();
        int total = 0;
        // Walks of 100, 200 … 1000 steps, so total is 5500.
        for (int i = 1; i <= 10; i++) {
            phone.watch.walk(100 * i);
            total += 100 * i;
        }

        EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_SYNC_GET_TOTAL_PACKET)));

        assertTrue(phone.until(() -> phone.hasResult(WatchCommand.WATCH_SYNC_GET_DATA_FINISH_RESP), 5000));
        // The watch's slots empty once the app has taken all of them.
        assertTrue(phone.until(() -> phone.watch.stepSlots.isEmpty(), 2000));
        // The ten slots lie in the 50 minutes before now (rounded down to 5 minutes): one or two days.
        Set<String> days = new LinkedHashSet<>();
        // The newest and oldest slots bound the span, so checking both ends finds every day it
        // touches, and the set keeps a day seen twice once.
        for (int back : new int[]{5, 50}) {
            Calendar slot = Calendar.getInstance();
            // Rounds now down to five minutes, then goes back: at 14:37, 37 % 5 = 2, so back 5
            // gives 14:30 and back 50 gives 13:45.
            slot.add(Calendar.MINUTE, -slot.get(Calendar.MINUTE) % 5 - back);
            // Calendar.MONTH is zero-based and is passed to sumSteps unchanged.
            days.add(slot.get(Calendar.YEAR) + "/" + slot.get(Calendar.MONTH) + "/" + slot.get(Calendar.DATE));
        }
        int stored = 0;
        for (String day : days) {
            String[] ymd = day.split("/");
            // Sums the steps stored for that day under source "watch" and the bound device
            // address.
            stored += SportDataStore.sumSteps(RuntimeEnvironment.getApplication(), Integer.parseInt(ymd[0]),
                    Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]), "watch", AppSettings.getInstance().getDeviceAddress());
        }
        assertEquals(total, stored);
    }

    @Test
    public void dataPacketNeverSentEndsSyncInItsFailResult() {
        Phone phone = Phone.bootWithBoundWatch();
        phone.watch.silent = true;
        EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_SYNC_GET_TOTAL_PACKET)));
        // Waits for the first 0x0D, 0x01 command before sending the watch's frame.
        phone.until(() -> !phone.watch.commands(0x0D, 0x01).isEmpty(), 2000);

        // The frame is sent by hand while the watch stays silent, so no data packet follows it.
        phone.watch.notify(StandInWatch.COMMAND, StandInWatch.frame(0x1D, 0x11, new byte[]{2, 0}));

        assertTrue(phone.until(() -> phone.hasResult(WatchCommand.WATCH_SYNC_GET_DATA_FAIL_RESP), 8000));
        // The app sends two 0x0D, 0x03 commands before giving up.
        assertEquals(2, phone.watch.commands(0x0D, 0x03).size());
        // The failure also clears the syncing state.
        assertFalse(WatchManager.getInstance().isSyncing());
    }
}
