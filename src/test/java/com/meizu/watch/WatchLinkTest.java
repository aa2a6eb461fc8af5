/*
 * With a bound StandInWatch given a version, battery level, step target and dial mode, starting
 * the app must connect and authenticate the watch. It must also copy each of those four values
 * into AppSettings.
 */
package com.meizu.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meizu.watch.ble.WatchManager;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.main.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {

    @Test
    public void appStartConnectsBoundWatchAndStoresItsState() {
        StandInWatch watch = AppHost.boundWatch();
        watch.version = "2105";
        watch.battery = 75;
        watch.target = 12000;
        watch.dialMode = 1;
        AppHost.provideBoundServices();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The services are started only after the splash has had 400 ms to request them; the 3000
        // ms after that is the time allowed for the link and the state exchange.
        AppHost.run(400);
        AppHost.startRequestedServices();
        AppHost.run(3000);

        assertTrue(watch.isConnected());
        assertTrue(WatchManager.getInstance().isAuthenticated());
        AppSettings settings = AppSettings.getInstance();
        // Each assertion pairs one value set on the watch above with its AppSettings getter, for
        // example battery 75 with getBatteryLevel.
        assertEquals("2105", settings.getFirmwareVersion());
        assertEquals(75, settings.getBatteryLevel());
        assertEquals(12000, settings.getTargetSteps());
        assertEquals(1, settings.getDialMode());
    }
}
