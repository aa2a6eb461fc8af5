/*
 * Places the power mode fragment into the my-watch page's container by hand and starts the remind
 * activity directly, then checks both work. Choosing a power mode sends it to the watch and stores
 * it while the watch's dial mode is left as it was. The remind activity sets the same switch flag
 * bit as the page's remind screen.
 */
package com.meizu.watch.mywatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.meizu.watch.AppHost;
import com.meizu.watch.R;
import com.meizu.watch.adapter.RadioAdapter;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.util.CommandHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInWatch;

/** The screens nothing in the app opens work when opened (fragments in MyWatchActivity's container). */
@RunWith(RobolectricTestRunner.class)
public class UnopenedScreensTest {

    @After
    public void forgetApp() {
        AppHost.reset();
    }

    @Test
    public void powerModeSendsTheChosenModeBesideTheDialMode() {
        StandInWatch watch = AppHost.boundWatch();
        watch.dialMode = 1;
        Host host = Host.linked(watch);
        MyWatchActivity page = Host.openPage();
        // The fragment is shown by replacing the container and adding to the back stack; run(200)
        // then lets the commit take effect.
        page.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new PowerModeFragment()).addToBackStack(null).commit();
        host.run(200);
        ListView modes = (ListView) page.findViewById(R.id.listView);
        assertEquals(2, modes.getCount());

        // Choosing row 1 should send one command filtered by codes 0x05, 0x01. It should also
        // leave dial mode 1, set on the watch before linking, unchanged on the watch and in
        // settings.
        modes.performItemClick(modes.getChildAt(1), 1, 1);
        assertTrue(host.until(() -> AppSettings.getInstance().getPowerMode() == 1, 3000));
        assertEquals(1, host.watch.commands(0x05, 0x01).size());
        assertEquals(1, host.watch.powerMode);
        assertEquals(1, host.watch.dialMode);
        assertEquals(1, AppSettings.getInstance().getDialMode());

        // Opened again it shows power saving, and Normal is sent.
        page.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new PowerModeFragment()).addToBackStack(null).commit();
        // A fresh fragment reads the stored mode, so row 1 is expected to be preselected.
        host.run(200);
        modes = (ListView) page.findViewById(R.id.listView);
        assertEquals(1, ((RadioAdapter) modes.getAdapter()).getSelected());
        // Row 0 then sends the 0x05, 0x00 command once and brings the mode back to 0.
        modes.performItemClick(modes.getChildAt(0), 0, 0);
        assertTrue(host.until(() -> AppSettings.getInstance().getPowerMode() == 0, 3000));
        assertEquals(1, host.watch.commands(0x05, 0x00).size());
        assertEquals(0, host.watch.powerMode);
    }

    @Test
    public void remindActivityStoresTheReminderSwitches() {
        Host host = Host.linked();
        RemindActivity screen = Robolectric.buildActivity(RemindActivity.class).setup().get();
        host.run(200);
        View remind = Host.shown(screen).getView();
        ListView switches = (ListView) remind.findViewById(R.id.listView1);
        // Two switch rows; the first sets bit 10, as the same row does on the my-watch page.
        assertEquals(2, switches.getCount());
        ((CompoundButton) switches.getChildAt(0).findViewById(R.id.toggle)).performClick();
        assertTrue(CommandHelper.isBitSet(AppSettings.getInstance().getSwitchFlags(), 10));
    }
}
