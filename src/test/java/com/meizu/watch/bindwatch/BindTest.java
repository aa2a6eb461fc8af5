/*
 * Tests binding and unbinding against a StandInWatch at AppHost.WATCH_ADDRESS. scanToBind starts
 * the app, goes from WatchInitActivity to ScanActivity, lets the watch advertise once the LE scan
 * runs, and takes the BindActivity. Success must lead through BindResultActivity to
 * AdjustTimeActivity with the address stored. A refused or unanswered bind must store nothing and
 * lead back to scan. Unbinding from the bind screen or MyWatchActivity must drop the link. Further
 * tests cover a typed address and a second search after an empty scan. Each test creates the watch
 * before the helpers use it.
 */
package com.meizu.watch.bindwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.meizu.watch.AppHost;
import com.meizu.watch.R;
import com.meizu.watch.Screens;
import com.meizu.watch.ble.WatchManager;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.main.AdjustTimeActivity;
import com.meizu.watch.mywatch.MyWatchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class BindTest {

    /**
     * Each test assigns this before calling scanToBind or failsAndLeadsBackToScan, which both read
     * it.
     */
    private StandInWatch watch;

    @Before
    public void setUp() {
        // Runs before every test, so no bound device or queued screen carries over.
        Flow.reset();
    }

    /** Starts the app with no bound watch, scans from the init screen, and opens the bind screen on the watch found. */
    private BindActivity scanToBind() {
        // startApp consumes the screens the splash queued, so the next queued screen comes from
        // the init screen built below.
        Flow.startApp();
        WatchInitActivity init = Robolectric.buildActivity(WatchInitActivity.class).setup().get();
        init.findViewById(R.id.bind).performClick();
        Flow.next(ScanActivity.class);
        // advertiseToScan first waits until the app has registered an LE scan callback and only
        // then lets the watch advertise.
        Flow.advertiseToScan(watch);
        // started only peeks at the queue, so the BindActivity intent is still there for next to
        // take.
        Flow.until(() -> Flow.started(BindActivity.class), 15000);
        return Flow.next(BindActivity.class);
    }

    @Test
    public void bindsTheScannedWatchAndLeadsToAdjustTime() {
        watch = new StandInWatch(AppHost.WATCH_ADDRESS);
        BindActivity bind = scanToBind();
        assertTrue(Screens.texts(bind).toString(), Screens.texts(bind).toString().contains(AppHost.WATCH_ADDRESS));
        Flow.until(() -> Flow.started(BindResultActivity.class), 5000);
        BindResultActivity result = Flow.next(BindResultActivity.class);
        assertTrue(Screens.texts(result).contains(result.getString(R.string.bind_bind_success)));
        // The first bind command the watch received must carry 0x03 at byte 5.
        assertEquals(0x03, watch.commands(0x0B, 0x01).get(0)[5]);
        result.findViewById(R.id.complete).performClick();
        Flow.next(AdjustTimeActivity.class);
        // The extra second lets the link finish before the stored device, connection and
        // authentication are checked.
        AppHost.run(1000);
        assertEquals(AppHost.WATCH_ADDRESS, AppSettings.getInstance().getBoundDevice());
        assertTrue(watch.isConnected());
        assertTrue(WatchManager.getInstance().isAuthenticated());
    }

    /** The bind screen gives up after its minute; the failure screen drops the link and leads back to the scan. */
    private void failsAndLeadsBackToScan() {
        scanToBind();
        // The bind screen gives up after its minute, so this wait allows up to 30 s of real time.
        Flow.until(() -> Flow.started(BindResultActivity.class), 30000);
        BindResultActivity result = Flow.next(BindResultActivity.class);
        assertTrue(Screens.texts(result).contains(result.getString(R.string.bind_bind_failed)));
        // The link may drop after the failure screen appears, so the test waits for it separately.
        Flow.until(() -> !watch.isConnected(), 5000);
        assertNull(AppSettings.getInstance().getBoundDevice());
        result.findViewById(R.id.reBind).performClick();
        // Only the intent is checked; the scan screen is not created.
        Flow.nextIntent(ScanActivity.class);
        assertTrue(result.isFinishing());
    }

    @Test
    public void watchThatRefusesAccessEndsInFailure() {
        watch = new StandInWatch(AppHost.WATCH_ADDRESS);
        watch.refuseAccess = true;
        failsAndLeadsBackToScan();
        // A refused bind still sent the bind command, so the failure comes from the watch's
        // refusal and not from a missing request.
        assertFalse(watch.commands(0x0B, 0x01).isEmpty());
    }

    @Test
    public void watchThatNeverConfirmsEndsInFailure() {
        watch = new StandInWatch(AppHost.WATCH_ADDRESS);
        watch.silent = true;
        failsAndLeadsBackToScan();
    }

    @Test
    public void noVibrationDialogUnbindDropsTheLinkAndLeavesBinding() {
        watch = new StandInWatch(AppHost.WATCH_ADDRESS);
        watch.silent = true;
        BindActivity bind = scanToBind();
        // The two seconds let the bind screen reveal its noVibrate link while the silent watch
        // gives no answer.
        AppHost.run(2000);
        View link = bind.findViewById(R.id.noVibrate);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.unbindBtn).performClick();
        assertTrue(bind.isFinishing());
        // Runs past the bind screen's minute to prove that, once the screen has finished, no
        // result screen is started later and the link stays down.
        AppHost.run(61000);
        assertFalse(watch.isConnected());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void unbindOnMyWatchForgetsTheWatchAndDropsTheLink() {
        watch = AppHost.boundWatch();
        Flow.startApp();
        Flow.until(() -> WatchManager.getInstance().isAuthenticated(), 5000);
        MyWatchActivity myWatch = Robolectric.buildActivity(MyWatchActivity.class).setup().get();
        myWatch.findViewById(R.id.unbind).performClick();
        AppHost.run(500);
        myWatch.findViewById(R.id.unbind).performClick();
        Flow.until(() -> !watch.isConnected(), 5000);
        // An extra three seconds confirm the link stays down and the screen finishes.
        AppHost.run(3000);
        assertFalse(watch.isConnected());
        assertTrue(myWatch.isFinishing());
        assertNull(AppSettings.getInstance().getBoundDevice());
    }

    @Test
    public void typedAddressIsStoredAsTheBoundWatchAndTheAppConnectsIt() {
        WatchInitActivity init = Robolectric.buildActivity(WatchInitActivity.class).setup().get();
        EditText mac = (EditText) init.findViewById(R.id.mac);
        // Characters are appended one at a time so the field handles each keystroke;
        // "ff-ffffffffff" ends up as "ff:ff:ff:ff:ff:ff", with the hyphen dropped and colons
        // added.
        for (char c : "ff-ffffffffff".toCharArray()) mac.append(String.valueOf(c));
        assertEquals("ff:ff:ff:ff:ff:ff", mac.getText().toString());
        init.findViewById(R.id.bind).performClick();
        // That address is refused, so nothing is stored as the bound device.
        assertNull(AppSettings.getInstance().getBoundDevice());

        mac.setText("");
        for (char c : "c0ffee000001".toCharArray()) mac.append(String.valueOf(c));
        init.findViewById(R.id.bind).performClick();
        // The twelve digits, formatted by the field, must equal AppHost.WATCH_ADDRESS, which is
        // then stored.
        assertEquals(AppHost.WATCH_ADDRESS, AppSettings.getInstance().getBoundDevice());

        // The watch exists only from here, so the bind above works from the typed address alone
        // and not from a scan.
        watch = new StandInWatch(AppHost.WATCH_ADDRESS);
        Flow.startApp();
        Flow.until(() -> WatchManager.getInstance().isAuthenticated(), 5000);
        assertFalse(watch.commands(0x0B, 0x01).isEmpty());
    }

    @Test
    public void scanThatFindsNothingOffersToSearchAgain() {
        watch = new StandInWatch(AppHost.WATCH_ADDRESS);
        Flow.startApp();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        Button search = (Button) scan.findViewById(R.id.searchBtn);
        // No watch advertises yet, so the scan finds nothing; the search button may take up to 40
        // s of real time to appear.
        Flow.until(() -> search.getVisibility() == View.VISIBLE, 40000);
        assertEquals(scan.getString(R.string.bind_start_research), search.getText().toString());
        assertFalse(Flow.started(BindActivity.class));

        search.performClick();
        // The second search runs with the watch advertising, so it must lead to BindActivity.
        Flow.advertiseToScan(watch);
        Flow.until(() -> Flow.started(BindActivity.class), 15000);
    }
}
