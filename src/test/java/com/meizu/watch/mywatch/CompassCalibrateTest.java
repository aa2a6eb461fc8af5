/*
 * Tests the compass calibration fragment inside MyWatchActivity after Host links a StandInWatch.
 * Each test swaps CompassCalibrateFragment into the page's container and runs the clock so it
 * shows. It then clicks the calibrate button and follows the button's text and enabled state.
 */
package com.meizu.watch.mywatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.meizu.watch.AppHost;
import com.meizu.watch.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CompassCalibrateTest {

    @After
    public void forgetApp() {
        // Runs after every test, since each test builds its own Host.
        AppHost.reset();
    }

    @Test
    public void calibrationShowsProgressUntilCalibrated() {
        Host host = Host.linked();
        MyWatchActivity page = Host.openPage();
        page.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new CompassCalibrateFragment()).addToBackStack(null).commit();
        host.run(200);
        Button button = (Button) page.findViewById(R.id.calibrateBtn);
        assertEquals("Start", button.getText().toString());

        button.performClick();
        // The label must show a whole percent of at least 1 while calibration runs, and the button
        // stays disabled.
        assertTrue(host.until(() -> button.getText().toString().matches("Calibrating [1-9]\\d*%"), 5000));
        assertFalse(button.isEnabled());
        assertEquals(1, host.watch.commands(0x08, 0x07).size());

        // Calibration may run long, so the wait allows a minute for the button to come back; by
        // then one command with codes 0x08, 0x08 must have been sent.
        assertTrue(host.until(() -> button.isEnabled(), 60000));
        assertEquals("Start", button.getText().toString());
        assertEquals(1, host.watch.commands(0x08, 0x08).size());
    }

    @Test
    public void aCalibrationTheWatchDoesNotStartReturnsToIdleWithItsMessage() {
        Host host = Host.linked();
        // Silenced before the page opens, so the start command gets no reply and the failure
        // string from resources must appear as a toast.
        host.watch.silent = true;
        MyWatchActivity page = Host.openPage();
        page.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new CompassCalibrateFragment()).addToBackStack(null).commit();
        host.run(200);
        Button button = (Button) page.findViewById(R.id.calibrateBtn);
        button.performClick();
        String failed = page.getString(R.string.my_watch_calibrate_compass_failed);
        assertTrue(host.until(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertTrue(button.isEnabled());
        assertEquals("Start", button.getText().toString());
    }
}
