/*
 * Checks the my-watch page after a watch is first bound: it shows battery, firmware version,
 * serial number and address. After the link drops, it shows not connected, and tapping the dial
 * mode row leaves the page in place.
 */
package com.meizu.watch.mywatch;

import static org.junit.Assert.assertTrue;

import com.meizu.watch.AppHost;
import com.meizu.watch.R;
import com.meizu.watch.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class MyWatchPageTest {

    @Test
    public void pageShowsWatchStateOnceLinkedAndNotConnectedWithout() {
        StandInWatch watch = new StandInWatch(AppHost.WATCH_ADDRESS);
        watch.battery = 75;
        // Stored as "2105", the version is expected in its row as "V21.05": a V, the first two
        // digits, a dot, then the last two.
        watch.version = "2105";
        watch.serialNumber = "SN778899";
        Host host = Host.firstBind(watch);

        MyWatchActivity page = Host.openPage();
        assertTrue(Screens.texts(page).containsAll(java.util.Arrays.asList("Battery full", "Days of power left")));
        List<String> rows = Host.rows(page, R.id.listView);
        assertTrue(rows.toString(), rows.contains("Watch firmware update: Current version V21.05"));
        assertTrue(rows.contains("Serial number: SN778899"));
        assertTrue(rows.contains("Bluetooth address: " + AppHost.WATCH_ADDRESS));

        watch.silent = true;
        watch.dropLink();
        host.run(300);
        assertTrue(Screens.texts(page).contains("Not connected"));
        Host.tapRow(page, R.string.my_watch_dial_mode, false);
        assertTrue(Host.shown(page) instanceof MyWatchFragment);
    }
}
