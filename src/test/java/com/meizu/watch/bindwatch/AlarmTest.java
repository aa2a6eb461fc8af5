/*
 * Tests the alarm editor end to end. setUp signs in against StandInServer, moves MainActivity's
 * pager to the time page and waits for "07:30". It then clicks the first alarm row and takes the
 * SetAlarmActivity that row starts. The tests change the hour, repeat days and name and press
 * done. They then compare the bytes the watch received under command (0x0A, 0x01) and
 * watch.alarms, or check the failure toast and the discard path. The helpers run the app 300 ms
 * after each click so handlers and dialogs settle.
 */
package com.meizu.watch.bindwatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.meizu.watch.AppHost;
import com.meizu.watch.R;
import com.meizu.watch.Screens;
import com.meizu.watch.alarm.SetAlarmActivity;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.libwifi.network.WifiInitializer;
import com.meizu.watch.main.MainActivity;
import com.meizu.watch.main.MainScreens;
import com.meizu.watch.main.TimeFragment;
import com.meizu.watch.widget.NumberSelector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.StandInServer;
import standin.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private StandInServer server;
    private StandInWatch watch;
    private ActivityController<MainActivity> main;
    private SetAlarmActivity setAlarm;

    /** Signs in with the stand-in watch bound, opens the time page, and opens alarm 1 from its row. */
    @Before
    public void setUp() throws Exception {
        // Reset comes first so app state from the previous test is cleared and the application's
        // static fields are restored before signing in.
        Flow.reset();
        server = new StandInServer();
        // The base URL must point at this server before signIn, or sign-in requests go elsewhere.
        WifiInitializer.setBaseUrl(server.baseUrl());
        watch = AppHost.boundWatch();
        MainScreens.signIn(server);
        main = MainScreens.openMain();
        ((ViewPager) main.get().findViewById(R.id.downloadViewPager)).setCurrentItem(1);
        // Waits until the alarm row has loaded, because clicking child 0 before then would find no
        // child.
        Flow.until(() -> Screens.texts(main.get()).contains("07:30"), 5000);
        ListView alarms = (ListView) MainScreens.fragment(main.get(), TimeFragment.class).getView().findViewById(R.id.listView);
        alarms.performItemClick(alarms.getChildAt(0), 0, 0);
        // MainActivity is paused and stopped as the system would do while SetAlarmActivity is in
        // front; the first test resumes it to read the time page.
        main.pause().stop();
        setAlarm = Flow.next(SetAlarmActivity.class);
    }

    @After
    public void tearDown() {
        // Each test starts its own server, so each one is stopped here.
        server.stop();
    }

    private void click(int id) {
        setAlarm.findViewById(id).performClick();
        AppHost.run(300);
    }

    private <T extends DialogFragment> T dialog(Class<T> cls) {
        // Only AlarmRetryTypeDialogFragment maps to its own tag; every other class, including
        // AlarmCustomTimeDialogFragment, is looked up under the tag
        // AlarmRetryCustomeTimeDialogFragment.
        return cls.cast(setAlarm.getSupportFragmentManager().findFragmentByTag(cls == com.meizu.watch.alarm.AlarmRetryTypeDialogFragment.class
                ? "AlarmRetryTypeDialogFragment" : "AlarmRetryCustomeTimeDialogFragment"));
    }

    private void chooseRepeatRow(int row) {
        click(R.id.set_alarm_weekdays_line);
        ListView list = (ListView) dialog(com.meizu.watch.alarm.AlarmRetryTypeDialogFragment.class).getDialog().findViewById(R.id.listView);
        // The row view is built from the adapter rather than taken from the list's children, so it
        // works even when the dialog's list has no laid-out rows; position and id are both the row
        // index.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AppHost.run(300);
    }

    private void enterName(String name) {
        click(R.id.set_alarm_name);
        // The latest dialog is the name input that the click just opened.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.name)).setText(name);
        input.findViewById(R.id.okBtn).performClick();
        AppHost.run(300);
    }

    private void done() {
        click(R.id.title_bar_end);
        // Done counts as finished once the watch has received at least one alarm command, within 5
        // s of real time.
        Flow.until(() -> !watch.commands(0x0A, 0x01).isEmpty(), 5000);
    }

    private byte[] sentAlarm() {
        // Takes the first alarm command and copies bytes 5 to 10, six in all, because copyOfRange
        // excludes the end index 11.
        return Arrays.copyOfRange(watch.commands(0x0A, 0x01).get(0), 5, 11);
    }

    @Test
    public void chosenTimeRepeatDaysAndNameReachTheWatchAndTheTimePage() {
        NumberSelector hour = (NumberSelector) setAlarm.findViewById(R.id.hourSelector);
        while (hour.getValue() != 9) hour.scrollBy(0, -5);
        // Row 3 is the repeat choice that opens the custom-day dialog fetched on the next line.
        chooseRepeatRow(3);
        Dialog custom = dialog(com.meizu.watch.alarm.AlarmCustomTimeDialogFragment.class).getDialog();
        int[] boxes = {R.id.set_alarm_week1, R.id.set_alarm_week2, R.id.set_alarm_week3, R.id.set_alarm_week4,
                R.id.set_alarm_week5, R.id.set_alarm_week6, R.id.set_alarm_week7};
        // Only week1 and week7 end up checked; every other box is explicitly cleared.
        for (int box : boxes) {
            ((CompoundButton) custom.findViewById(box)).setChecked(box == R.id.set_alarm_week1 || box == R.id.set_alarm_week7);
        }
        custom.findViewById(R.id.set_alarm_input_name_okBtn).performClick();
        AppHost.run(300);
        enterName("Gym");
        // The texts are passed as the message so a failure shows what the screen displayed.
        assertTrue(Screens.texts(setAlarm).toString(), Screens.texts(setAlarm).containsAll(Arrays.asList("Gym", "Every Sun Mon")));

        done();
        Flow.until(setAlarm::isFinishing, 5000);
        // The first five sent bytes must match watch.alarms[1]; 0xC0 appears there as an int,
        // whereas the sent array holds it as the signed byte -64.
        assertArrayEquals(new byte[]{9, 30, (byte) 0xC0, 1, 1, (byte) 0x81}, sentAlarm());
        assertArrayEquals(new int[]{9, 30, 0xC0, 1, 1}, watch.alarms[1]);

        main.start().resume();
        Flow.until(() -> Screens.texts(main.get()).containsAll(Arrays.asList("09:30", "Gym", "Every Sun Mon")), 5000);
    }

    @Test
    public void onceSendsNoRepeatFlagAndAnEmptyNameKeepsTheOldOne() {
        enterName("Wake");
        // An empty name right after "Wake" must leave "Wake" both on screen and in AppSettings for
        // alarm 1.
        enterName("");
        chooseRepeatRow(0);
        assertTrue(Screens.texts(setAlarm).containsAll(Arrays.asList("Wake", "Once")));
        assertEquals("Wake", AppSettings.getInstance().getAlarmName(1));

        done();
        // The hour and minute are the 7 and 30 loaded in setUp, since this test never touches the
        // selectors.
        assertArrayEquals(new byte[]{7, 30, 0, 0, 1, (byte) 0x81}, sentAlarm());
    }

    @Test
    public void watchThatDoesNotAnswerLeavesTheScreenOpenWithAFailure() {
        // With silent set, the alarm command is still received but gets no answer, which is what
        // the 10 s wait for the toast relies on.
        watch.silent = true;
        chooseRepeatRow(1);
        done();
        String failure = setAlarm.getString(R.string.set_alarm_failure);
        Flow.until(() -> failure.equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(setAlarm.isFinishing());
        // Even on failure the command was sent; byte 2 of the six-byte slice is the value that
        // repeat row 1 produces.
        assertEquals((byte) 0x7C, sentAlarm()[2]);
    }

    @Test
    public void backWithUnsavedChangesAsksAndDiscardLeavesWithoutSending() {
        chooseRepeatRow(2);
        click(R.id.title_bar_start);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button of the unsaved-changes question is the discard choice.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.run(300);
        assertTrue(setAlarm.isFinishing());
        // After discarding, the watch must have received no alarm command at all.
        assertTrue(watch.commands(0x0A, 0x01).isEmpty());
    }
}
