/*
 * Tests MainActivity's steps page against a bound StandInWatch and a signed-in user with height
 * 175 and weight 130. It covers the progress ring's title and subtitle, the hourly list,
 * pull-to-refresh on that list and the step target dialog. Steps walked on the watch reach the
 * page through the sync on open, a reportSteps push or a refresh. Each test waits with
 * MainScreens.until for the page to catch up before asserting. The target tests check the command
 * sent to the watch and what happens when the watch stays silent.
 */
package com.meizu.watch.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListAdapter;

import com.meizu.watch.AppHost;
import com.meizu.watch.R;
import com.meizu.watch.Screens;
import com.meizu.watch.health.HourStepData;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.libwifi.network.WifiInitializer;
import com.meizu.watch.widget.CircleProgressView;
import com.meizu.watch.widget.NumberSelector;
import com.meizu.watch.widget.XCustomeListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;

import standin.StandInServer;
import standin.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class StepsPageTest {

    private StandInServer server;
    private StandInWatch watch;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        WifiInitializer.setBaseUrl(server.baseUrl());
        // Bound before sign-in and before any test opens MainActivity, so the page has a watch to
        // sync from.
        watch = AppHost.boundWatch();
        // Height and weight are fixed before sign-in; under this setup 1000 steps are expected to
        // read 700 m 36.1 kcal.
        AppSettings.getInstance().setHeight(175);
        AppSettings.getInstance().setWeight(130);
        MainScreens.signIn(server);
    }

    @After
    public void tearDown() {
        server.stop();
        AppHost.reset();
    }

    private CircleProgressView ring() {
        return (CircleProgressView) main.findViewById(R.id.circleProgressView);
    }

    private XCustomeListView list() {
        return (XCustomeListView) main.findViewById(R.id.xlistView);
    }

    /**
     * Sums steps over the adapter items that are HourStepData and skips any other item; an empty
     * adapter gives 0.
     */
    private int listedSteps() {
        ListAdapter adapter = list().getAdapter();
        int sum = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof HourStepData) sum += ((HourStepData) adapter.getItem(i)).steps;
        }
        return sum;
    }

    @Test
    public void ringAndListShowTodaysStepsFromTheWatch() {
        watch.walk(400);
        watch.walk(600);
        main = MainScreens.openMain().get();
        // The list fills after the sync, so the test waits for both walks, 400 + 600 = 1000,
        // before reading the ring.
        MainScreens.until(() -> listedSteps() == 1000, 5000);
        // The ring's texts are read from its titleText and subTitleText fields through
        // MainScreens.field, not from drawn output.
        assertEquals("1000", MainScreens.field(ring(), "titleText"));
        assertEquals("700 m 36.1 kcal", MainScreens.field(ring(), "subTitleText"));
        assertEquals(1000, listedSteps());
        assertTrue(Screens.texts(main).contains("1000 steps 700 m 36.1 kcal"));

        watch.walk(500);
        // The report pushes the extra 500 steps, and the ring must reach 1500 within three
        // seconds.
        watch.reportSteps();
        MainScreens.until(() -> "1500".equals(MainScreens.field(ring(), "titleText")), 3000);
        assertEquals("1500", MainScreens.field(ring(), "titleText"));
    }

    @Test
    public void pullToRefreshSyncsTheNewSteps() {
        main = MainScreens.openMain().get();
        // Waits for the refresh started on open to end, so the gesture below begins a new one.
        MainScreens.until(() -> !list().isRefreshing, 5000);
        assertEquals(0, listedSteps());
        watch.walk(1500);
        long t = SystemClock.uptimeMillis();
        // All events share time t: a down at y=10, eight moves in steps of 100 from 110 to 810,
        // then an up at 810, which makes the pull the list needs to start refreshing.
        list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 110; y <= 810; y += 100) {
            list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 810, 0));
        // Refreshing must already be under way right after the release, before any clock time
        // passes.
        assertTrue(list().isRefreshing);
        MainScreens.until(() -> !list().isRefreshing, 5000);

        assertFalse(list().isRefreshing);
        // After the refresh the 1500 steps walked after opening show in both the list and the
        // ring.
        assertEquals(1500, listedSteps());
        assertEquals("1500", MainScreens.field(ring(), "titleText"));
    }

    @Test
    public void targetDialogSendsTheTargetAndShowsItAfterTheReply() {
        main = MainScreens.openMain().get();
        main.findViewById(R.id.personal_setting_steps_layout).performClick();
        // The dialog opened by the click is taken from Robolectric's record of the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberSelector) dialog.findViewById(R.id.picker)).setValue(12000);
        dialog.findViewById(R.id.confirmBtn).performClick();
        MainScreens.until(() -> Screens.texts(main).contains("Target 12000"), 5000);

        // Exactly one command with codes 0x0D, 0x07 must reach the watch, and the watch must now
        // hold 12000.
        assertEquals(1, watch.commands(0x0D, 0x07).size());
        assertEquals(12000, watch.target);
        assertTrue(Screens.texts(main).contains("Target 12000"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aTargetTheWatchDoesNotTakeKeepsTheOldTarget() {
        main = MainScreens.openMain().get();
        // A silent watch never answers the target command; the test allows up to 15 seconds for
        // the failure toast.
        watch.silent = true;
        main.findViewById(R.id.personal_setting_steps_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberSelector) dialog.findViewById(R.id.picker)).setValue(12000);
        dialog.findViewById(R.id.confirmBtn).performClick();
        MainScreens.until(() -> "Setting the target failed".equals(ShadowToast.getTextOfLatestToast()), 15000);

        assertEquals("Setting the target failed", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The shown target stays at the 8000 the page started with, and the dialog is closed.
        assertTrue(Screens.texts(main).contains("Target 8000"));
    }
}
