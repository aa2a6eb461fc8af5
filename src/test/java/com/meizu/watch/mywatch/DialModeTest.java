/*
 * Tests the dial mode fragment of MyWatchActivity. Tapping the dial mode row shows
 * DialModeFragment, and tapOption and selected act on its radio list. Choosing a new option sends
 * a set command to the watch while a dialog shows. A reply stores the mode in AppSettings and
 * keeps the choice; a silent watch brings the choice back with a failure toast.
 */
package com.meizu.watch.mywatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.meizu.watch.AppHost;
import com.meizu.watch.R;
import com.meizu.watch.adapter.RadioAdapter;
import com.meizu.watch.lib.util.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialModeTest {

    @After
    public void forgetApp() {
        AppHost.reset();
    }

    private static void tapOption(MyWatchActivity page, int position) {
        ListView list = (ListView) Host.shown(page).getView().findViewById(R.id.listView);
        // The row view comes from the adapter with no recycled view, so the click works whether or
        // not the list laid that row out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static int selected(MyWatchActivity page) {
        ListView list = (ListView) Host.shown(page).getView().findViewById(R.id.listView);
        return ((RadioAdapter) list.getAdapter()).getSelected();
    }

    @Test
    public void choosingRollSendsSetModeAndTheReplyKeepsIt() {
        Host host = Host.linked();
        MyWatchActivity page = Host.openPage();
        Host.tapRow(page, R.string.my_watch_dial_mode, false);
        assertTrue(Host.shown(page) instanceof DialModeFragment);
        assertEquals(0, selected(page));
        // Tapping option 0, which is already selected, sends nothing.
        tapOption(page, 0);
        assertEquals(0, host.watch.commands(0x05, 0x01).size());

        tapOption(page, 1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The wait ends once AppSettings holds mode 1; the dialog was checked as showing just
        // before.
        host.until(() -> AppSettings.getInstance().getDialMode() == 1, 3000);

        List<byte[]> sent = host.watch.commands(0x05, 0x01);
        assertEquals(1, sent.size());
        // Byte 5 of the sent frame carries the chosen position, 1.
        assertEquals(1, sent.get(0)[5]);
        assertEquals(1, host.watch.dialMode);
        assertEquals(1, AppSettings.getInstance().getDialMode());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, selected(page));

        // Going back to the page's list must show the mode as Roll in its row.
        page.onBackPressed();
        host.run(300);
        assertTrue(Host.rows(page, R.id.listView).contains("Dial mode: Roll"));
    }

    @Test
    public void aFailedSetModeRevertsTheChoiceWithItsMessage() {
        Host host = Host.linked();
        MyWatchActivity page = Host.openPage();
        Host.tapRow(page, R.string.my_watch_dial_mode, false);
        host.watch.silent = true;

        tapOption(page, 1);
        // The choice moves to 1 at once, before any reply, and reverts to 0 after the failure.
        assertEquals(1, selected(page));
        host.until(() -> "Setting the dial mode failed".equals(ShadowToast.getTextOfLatestToast()), 8000);

        assertEquals("Setting the dial mode failed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, selected(page));
        assertEquals(0, AppSettings.getInstance().getDialMode());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
