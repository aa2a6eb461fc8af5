/*
 * Tests the alarm page, the second page of MainActivity's pager, against a StandInWatch that holds
 * two alarms set before sign-in. setUp opens MainActivity, moves the pager to page 1 and waits
 * until 06:15 shows, so every test starts with the alarms already read. alarms and alarmSwitch
 * reach TimeFragment's list rows through MainScreens.fragment. Row 0 shows watch.alarms[1] and row
 * 1 shows watch.alarms[2]. The tests cover reading on resume, toggling with and without a reply,
 * the screens a row and the clock open, and the page once the link is gone.
 */
package com.meizu.watch.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.meizu.watch.AppHost;
import com.meizu.watch.R;
import com.meizu.watch.Screens;
import com.meizu.watch.alarm.SetAlarmActivity;
import com.meizu.watch.ble.WatchManager;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.libwifi.network.WifiInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;
import standin.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class TimePageTest {

    private StandInServer server;
    private StandInWatch watch;
    private MainActivity main;
    /**
     * Kept so a test can pause and resume the same activity instance.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        WifiInitializer.setBaseUrl(server.baseUrl());
        watch = AppHost.boundWatch();
        // The fifth value drives the row's switch: 1 here shows as on, and 0 in the other alarm
        // shows as off.
        watch.alarms[1] = new int[]{6, 15, 0xFE, 0, 1};
        watch.alarms[2] = new int[]{9, 5, 0, 0, 0};
        MainScreens.signIn(server);
        controller = MainScreens.openMain();
        main = controller.get();
        ((ViewPager) main.findViewById(R.id.downloadViewPager)).setCurrentItem(1);
        // Waiting for a time taken from the watch ensures the alarms were read before any test
        // begins.
        MainScreens.until(() -> Screens.texts(main).contains("06:15"), 5000);
    }

    @After
    public void tearDown() {
        server.stop();
        AppHost.reset();
    }

    private ListView alarms() {
        return (ListView) MainScreens.fragment(main, TimeFragment.class).getView().findViewById(R.id.listView);
    }

    private CompoundButton alarmSwitch(int row) {
        // getChildAt counts laid-out children, so row numbers are positions among the rows shown.
        return (CompoundButton) alarms().getChildAt(row).findViewById(R.id.alarm_switch);
    }

    @Test
    public void alarmsAreReadFromTheWatchOnResume() {
        // The read done during setUp is the first alarm query.
        assertEquals(1, watch.commands(0x0A, 0x05).size());
        List<String> texts = Screens.texts(main);
        assertTrue(texts.toString(), texts.contains("06:15") && texts.contains("Every day"));
        assertTrue(texts.contains("09:05") && texts.contains("Once"));
        assertTrue(alarmSwitch(0).isChecked());
        assertFalse(alarmSwitch(1).isChecked());

        watch.alarms[2][4] = 1;
        // Pause then resume sends a second query, which picks up the alarm switched on at the
        // watch.
        controller.pause().resume();
        AppHost.run(500);
        assertEquals(2, watch.commands(0x0A, 0x05).size());
        assertTrue(alarmSwitch(1).isChecked());
    }

    @Test
    public void togglingAnAlarmSendsItAndKeepsTheNewStateAfterTheReply() {
        alarmSwitch(0).performClick();
        AppHost.run(1000);

        // Bytes 5 to 10 of the first frame with codes 0x0A, 0x01 must equal these six values.
        byte[] frame = watch.commands(0x0A, 0x01).get(0);
        assertArrayEquals(new byte[]{6, 15, (byte) 0xFE, 0, 1, (byte) 0x80},
                java.util.Arrays.copyOfRange(frame, 5, 11));
        assertEquals(0, watch.alarms[1][4]);
        // The value AppSettings stores for alarm 1 must hold 0x80 in bits 40 to 47.
        assertEquals(0x80, (AppSettings.getInstance().getAlarm(1) >> 40) & 0xFF);
        assertFalse(alarmSwitch(0).isChecked());
    }

    @Test
    public void aRowOpensSetAlarmWithItsIdAndTheClockOpensAdjustTime() {
        View row = alarms().getChildAt(1);
        // Clicking position 1 must start SetAlarmActivity with ID 2, one more than the position.
        alarms().performItemClick(row, 1, 1);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SetAlarmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("ID", 0));

        MainScreens.fragment(main, TimeFragment.class).getView().findViewById(R.id.watchView).performClick();
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdjustTimeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anAlarmTheWatchDoesNotTakeSwitchesBack() {
        // With no reply the toast may take up to 15 seconds.
        watch.silent = true;
        alarmSwitch(0).performClick();
        MainScreens.until(() -> "Could not set the alarm".equals(ShadowToast.getTextOfLatestToast()), 15000);

        assertEquals("Could not set the alarm", ShadowToast.getTextOfLatestToast());
        // A short run after the toast lets the switch flip back to on before it is checked.
        AppHost.run(300);
        assertTrue(alarmSwitch(0).isChecked());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withTheWatchGoneTheAlarmsAndTheClockDoNothing() {
        watch.silent = true; // it may link again, but is never let in
        // Dropping the link and waiting until the watch is no longer authenticated puts the page
        // in its unlinked state.
        watch.dropLink();
        MainScreens.until(() -> !WatchManager.getInstance().isAuthenticated(), 3000);
        AppHost.run(300);

        assertFalse(alarmSwitch(0).isEnabled());
        alarms().performItemClick(alarms().getChildAt(0), 0, 0);
        MainScreens.fragment(main, TimeFragment.class).getView().findViewById(R.id.watchView).performClick();
        // Neither the row click nor the clock click may start an activity, so the started-activity
        // queue stays empty.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
