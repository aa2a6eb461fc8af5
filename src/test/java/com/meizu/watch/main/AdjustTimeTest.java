/*
 * Checks the adjust time screen against a StandInWatch. setUp signs in to a StandInServer, opens
 * MainActivity, clicks the clock on the time page and builds AdjustTimeActivity from the intent
 * that click started. Hands are set by touch drags on AdjustTimeClock, measured from its private
 * center, which is read by reflection. Clicking the button sends them to the watch. A silent watch
 * shows the screen's recovery: the button comes back and the screen stays open.
 */
package com.meizu.watch.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;

import com.meizu.watch.AppHost;
import com.meizu.watch.R;
import com.meizu.watch.libwifi.network.WifiInitializer;
import com.meizu.watch.widget.AdjustTimeClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.StandInWatch;

/** Adjust time, opened from the time page's clock. */
@RunWith(RobolectricTestRunner.class)
public class AdjustTimeTest {

    private StandInServer server;
    private StandInWatch watch;
    private AdjustTimeActivity adjust;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        // Pointing the network library at the StandInServer before sign-in sends the account calls
        // there.
        WifiInitializer.setBaseUrl(server.baseUrl());
        watch = AppHost.boundWatch();
        MainScreens.signIn(server);
        MainActivity main = MainScreens.openMain().get();
        MainScreens.fragment(main, TimeFragment.class).getView().findViewById(R.id.watchView).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        adjust = Robolectric.buildActivity(AdjustTimeActivity.class, next).setup().get();
        AppHost.run(300);
    }

    @After
    public void tearDown() {
        server.stop();
        AppHost.reset();
    }

    private void drag(AdjustTimeClock clock, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp and differ only in position, so each drag is one
        // jump from start to end.
        clock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        clock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, toY, 0));
        clock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, toY, 0));
        AppHost.run(3000);
    }

    @Test
    public void theHandsSetAreSentAfterStartTiming() {
        AdjustTimeClock clock = (AdjustTimeClock) adjust.findViewById(R.id.adjust_time_clock);
        float cx = (Float) MainScreens.field(clock, "centerX"), cy = (Float) MainScreens.field(clock, "centerY");
        // Points 50 px from the center lie on a hand's line: (cx, cy-50) is 12 and (cx+50, cy) is
        // 3 o'clock, since screen y grows downward.
        drag(clock, cx, cy - 50, cx + 50, cy); // the minute hand (over the hour hand at 12) to 15; the hour hand follows to 7 degrees
        // A point 50 px along a hand at 7 degrees from 12 lies 50·sin 7°, about 6.1, right of the
        // center and 50·cos 7°, about 49.6, above it.
        double a = Math.toRadians(7);
        drag(clock, cx + (float) (50 * Math.sin(a)), cy - (float) (50 * Math.cos(a)), cx + 50, cy); // the hour hand to 3
        // Straight down, (cx, cy+50), is 30 on the minute dial.
        drag(clock, cx, cy - 50, cx, cy + 50); // the minute hand to 30

        Button button = (Button) adjust.findViewById(R.id.adjust_time_button);
        button.performClick();
        // The button stays off while the send is pending.
        assertFalse(button.isEnabled());
        MainScreens.until(() -> adjust.isFinishing(), 5000);

        // One time frame reached the watch, carrying the hour 3 and minute 30 set above.
        assertEquals(1, watch.commands(0x08, 0x01).size());
        assertEquals(3, watch.handHour);
        assertEquals(30, watch.handMinute);
        assertEquals("The watch time is adjusted", ShadowToast.getTextOfLatestToast());
        assertTrue(adjust.isFinishing());
    }

    @Test
    public void aWatchThatDoesNotAnswerReenablesTheButton() {
        // Silent, the watch gives no reply to the time command.
        watch.silent = true;
        Button button = (Button) adjust.findViewById(R.id.adjust_time_button);
        button.performClick();
        assertFalse(button.isEnabled());
        // The app has up to 15 seconds to give up and re-enable the button.
        MainScreens.until(() -> button.isEnabled(), 15000);

        assertTrue(button.isEnabled());
        // handHour is still -1, so the watch's hands were never set.
        assertEquals(-1, watch.handHour);
        assertFalse(adjust.isFinishing());
    }
}
