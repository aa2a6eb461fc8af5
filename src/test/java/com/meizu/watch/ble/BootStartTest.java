/*
 * Boots the app with a bound watch and checks that both services are created, the watch is
 * connected, and the watch's battery level and firmware version are stored in AppSettings.
 */
package com.meizu.watch.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.notification.AppNlService;
import com.meizu.watch.service.LocalManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootStartTest {

    @Test
    public void bootCompletedBringsServiceUpAndConnectsBoundWatch() {
        Phone phone = Phone.bootWithBoundWatch();

        assertTrue(phone.service(LocalManagerService.class) != null);
        assertTrue(phone.service(AppNlService.class) != null);
        assertTrue(phone.watch.isConnected());
        // The battery level is waited for up to 2000 ms, and the version is read once after that,
        // so it must have been stored by then.
        assertTrue(phone.until(() -> AppSettings.getInstance().getBatteryLevel() == phone.watch.battery, 2000));
        assertEquals(phone.watch.version, AppSettings.getInstance().getFirmwareVersion());
    }
}
