/*
 * Tests the factory reset and watch time rows of MyWatchActivity after Host links a StandInWatch.
 * Tapping the reset row only opens a confirmation dialog, and its OK button sends the command. The
 * tests follow the outcome through toasts, the watch's step slots, AppSettings and the relink that
 * follows. A long press on the adjust time row asks the watch for its time, and with firmware
 * version 28 both actions are refused with a toast.
 */
package com.meizu.watch.mywatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.meizu.watch.AppHost;
import com.meizu.watch.R;
import com.meizu.watch.ble.WatchManager;
import com.meizu.watch.lib.util.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class FactoryResetTest {

    @After
    public void forgetApp() {
        AppHost.reset();
    }

    @Test
    public void confirmedResetSendsRestoreFactoryAndRelinks() {
        Host host = Host.linked();
        host.watch.walk(120);
        MyWatchActivity page = Host.openPage();
        Host.tapRow(page, R.string.my_watch_restore_factory, false);
        // No reset command is sent until the dialog is confirmed.
        assertEquals(0, host.watch.commands(0x0B, 0x04).size());

        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        String done = page.getString(R.string.my_watch_restore_factory_success);
        assertTrue(host.until(() -> done.equals(ShadowToast.getTextOfLatestToast()), 5000));

        assertEquals(1, host.watch.commands(0x0B, 0x04).size());
        // After the reset the watch's step slots are empty and AppSettings marks a timing reminder
        // as pending.
        assertTrue(host.watch.stepSlots.isEmpty());
        assertTrue(AppSettings.getInstance().isTimingRemindPending());
        // Asked for access again and linked, within the app's own reconnect timer (a minute).
        assertTrue(host.until(() -> host.watch.commands(0x0B, 0x01).size() >= 2
                && WatchManager.getInstance().isAuthenticated(), 70000));
    }

    @Test
    public void longPressOnAdjustTimeShowsTheWatchSystemTime() {
        Host host = Host.linked();
        // Hands set to 10 and 8 must appear in the dialog as 10:8:0, with no zero padding.
        host.watch.handHour = 10;
        host.watch.handMinute = 8;
        MyWatchActivity page = Host.openPage();
        Host.tapRow(page, R.string.adjust_time, true);
        host.run(500);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String shown = ((TextView) dialog.findViewById(R.id.detail)).getText().toString();
        assertTrue(shown, shown.contains("指针时间:10:8:0"));
        assertEquals(1, host.watch.commands(0x85, 0x14).size());
    }

    @Test
    public void onOldFirmwareResetAndTimeQueryAreRefused() {
        StandInWatch watch = AppHost.boundWatch();
        // The version is set before linking, so the page sees it from the start; both actions must
        // then send nothing to the watch.
        watch.version = "28";
        Host host = Host.linked(watch);
        MyWatchActivity page = Host.openPage();
        Host.tapRow(page, R.string.my_watch_restore_factory, false);
        assertEquals(page.getString(R.string.util_common_rom_ver_too_low), ShadowToast.getTextOfLatestToast());
        Host.tapRow(page, R.string.adjust_time, true);
        host.run(500);
        assertEquals(0, host.watch.commands(0x0B, 0x04).size());
        assertEquals(0, host.watch.commands(0x85, 0x14).size());
    }

    @Test
    public void aResetTheWatchDoesNotAnswerIsReportedFailed() {
        Host host = Host.linked();
        // A silent watch never answers the confirmed reset; the failure toast must come within
        // eight seconds and no timing reminder is marked.
        host.watch.silent = true;
        MyWatchActivity page = Host.openPage();
        Host.tapRow(page, R.string.my_watch_restore_factory, false);
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        String failed = page.getString(R.string.my_watch_restore_factory_failed);
        assertTrue(host.until(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertFalse(AppSettings.getInstance().isTimingRemindPending());
    }
}
