/*
 * Checks the prompts MainActivity raises as it opens, and how it is left: a Bluetooth enable
 * request, a low-battery dialog, a notification access dialog and a two-press back exit. setUp
 * points the network library at a StandInServer, binds a StandInWatch and signs in, so each test
 * opens the main screen through MainScreens.openMain with a connected watch. reportBattery makes
 * the watch report a level and waits for the app to store it. enableRequest reads the system
 * requests the activity started. Pausing and resuming makes the screen show again, so its checks
 * on showing run once more.
 */
package com.meizu.watch.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import com.meizu.watch.AppHost;
import com.meizu.watch.R;
import com.meizu.watch.event.RequestEvent;
import com.meizu.watch.event.WrapEvent;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.libwifi.network.WifiInitializer;
import com.meizu.watch.util.WatchCommand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.StandInWatch;

/** What MainActivity asks of the user, and leaving it. */
@RunWith(RobolectricTestRunner.class)
public class MainPromptsTest {

    private StandInServer server;
    private StandInWatch watch;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        WifiInitializer.setBaseUrl(server.baseUrl());
        watch = AppHost.boundWatch();
        MainScreens.signIn(server);
    }

    @After
    public void tearDown() {
        server.stop();
        AppHost.reset();
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
    }

    private void reportBattery(int level) {
        // The watch answers the power request with this level; waiting for AppSettings to hold it
        // means the app has stored it before the test goes on.
        watch.battery = level;
        EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_GET_POWER)));
        MainScreens.until(() -> AppSettings.getInstance().getBatteryLevel() == level, 3000);
    }

    @Test
    public void bluetoothOffAsksToEnableItUntilRefused() {
        // With Bluetooth off, opening the main screen asks to turn it on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ActivityController<MainActivity> controller = MainScreens.openMain();
        MainActivity main = controller.get();

        Intent request = enableRequest(main);
        // requestCode holds a value only after enableRequest has found the request.
        assertEquals(808, requestCode);
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        // Refusing switches the platform type to wifi.
        assertEquals("wifi", AppSettings.getInstance().getPlatformType());

        controller.pause().resume();
        // Once refused, showing the screen again makes no new request.
        assertNull(enableRequest(main));
    }

    /**
     * Set by enableRequest when it finds the request; it keeps its old value after a call that
     * found none.
     */
    private int requestCode;

    /** The Bluetooth enable request among the activities started for a result since the last call. */
    private Intent enableRequest(Activity activity) {
        Intent found = null;
        // The loop drains every pending request for a result, so the next call sees only newer
        // ones; if several match, the last one wins.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(r.intent.getAction())) {
                found = r.intent;
                requestCode = r.requestCode;
            }
        }
        return found;
    }

    @Test
    public void lowBatteryDialogStopsAfterDontRemindAndReturnsAfterACharge() {
        // A level of 30 is low enough for the dialog to show on opening.
        watch.battery = 30;
        ActivityController<MainActivity> controller = MainScreens.openMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Watch battery low", title(dialog));
        assertTrue(dialog.isShowing());

        // The left button is don't remind: it turns the low-battery reminder off.
        dialog.findViewById(R.id.leftBtn).performClick();
        assertFalse(AppSettings.getInstance().isLowPowerRemindEnabled());
        controller.pause().resume();
        // The same dialog is still the latest, so resuming showed no new one.
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // A report of 80 is the charge that turns reminding back on.
        reportBattery(80);
        controller.pause().resume();
        assertTrue(AppSettings.getInstance().isLowPowerRemindEnabled());
        // Low again after the charge, the dialog shows anew on resume.
        reportBattery(30);
        controller.pause().resume();
        assertEquals("Watch battery low", title(ShadowDialog.getLatestDialog()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void appRemindersWithoutNotificationAccessPromptForIt() {
        // Flag value 1 turns app reminders on, which needs notification access.
        AppSettings.getInstance().setSwitchFlags(1);
        MainActivity main = MainScreens.openMain().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Notification access", title(dialog));

        // The right button opens the system's notification listener settings.
        dialog.findViewById(R.id.rightBtn).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", next.getAction());
    }

    @Test
    public void appRemindersWithNotificationAccessDoNotPrompt() {
        AppSettings.getInstance().setSwitchFlags(1);
        // Listing this package's listener service as enabled grants access, so no dialog comes.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners",
                RuntimeEnvironment.getApplication().getPackageName() + "/com.meizu.watch.service.AppNlService");
        MainScreens.openMain();
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static void back(Activity activity) {
        // Sends a full press: a key down, then a key up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws InterruptedException {
        MainActivity main = MainScreens.openMain().get();
        back(main);
        // The first press only warns.
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        Thread.sleep(2100); // the app measures the two seconds by the wall clock
        // After 2.1 seconds the first press is too old, so this one only warns again.
        back(main);
        assertFalse(main.isFinishing());
        // Within two seconds of the last press, the activity finishes.
        back(main);
        assertTrue(main.isFinishing());
    }
}
