/*
 * Checks AppSettings, a singleton whose values outlive its instance: defaults on a fresh install,
 * read-back after every setter, and unbinding by a null device. newInstance clears the static
 * instance field by reflection, so the next getInstance() builds a new object from the stored
 * values. Values written through one instance and read through the new one are therefore stored,
 * not just held in memory. Many values are read under several getter names, each fed by one
 * setter.
 */
package com.meizu.watch.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meizu.watch.AppHost;
import com.meizu.watch.lib.util.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @After
    public void tearDown() {
        AppHost.reset(); // after, not before: Robolectric has made this test's application before @Before
    }

    /** Forgets the singleton, so the next getInstance() reads the stored values anew. */
    private static AppSettings newInstance() throws Exception {
        java.lang.reflect.Field f = AppSettings.class.getDeclaredField("instance");
        f.setAccessible(true);
        // A null target suits a static field; getInstance() then finds no instance and makes one.
        f.set(null, null);
        return AppSettings.getInstance();
    }

    @Test
    public void freshInstallGivesDefaultsTheReadersCanUse() {
        AppSettings s = AppSettings.getInstance();
        // The firmware version reads back as an empty string, while device, uid and account have
        // no value (null or -1).
        assertEquals("", s.getFirmwareVersion());
        assertNull(s.getBoundDevice());
        assertFalse(s.isBindWatch());
        assertNull(s.getUid());
        assertTrue(s.isFirstLaunch());
        assertTrue(s.isFirstUse());
        assertEquals(-1, s.getAccountId());
    }

    @Test
    public void valueSetUnderOneNameReadsBackUnderEveryReaderNameAfterANewInstance() throws Exception {
        // Every value goes in through this instance and comes back through one built after
        // newInstance.
        AppSettings w = AppSettings.getInstance();
        w.setBoundDevice("AA:BB:CC:DD:EE:FF");
        w.setTarget(8000);
        w.setVersion("0123");
        w.setPower(75);
        w.setRealStep(4321);
        w.setMode(2);
        w.setSn("SN1");
        w.setAlarmClock(3, 0x1234L);
        w.setDndstFlag(0x55L);
        w.setSwitchFlags(0x0C01);
        w.setAppRemindEnabled("pkg", true);
        w.saveAppRemindSwitch("pkg", true);
        w.setLastBackUpTime(99L);
        w.setAvatarModified(true);
        w.setFirstLaunch(false);
        w.setUid("u42");
        w.setHeight(180);
        w.setWeight(140);
        w.setNickname("nick");
        w.setTodaySteps(6000);
        w.setTodayCalories(5);
        w.setZoneOffset(3600000);

        AppSettings r = newInstance();
        // Six getter names all return the one MAC set through setBoundDevice.
        for (String mac : new String[]{r.getBoundDevice(), r.getBoundWatch(), r.getBoundWatchAddress(),
                r.getBtMac(), r.getDeviceId(), r.getDeviceAddress()}) {
            assertEquals("AA:BB:CC:DD:EE:FF", mac);
        }
        // Binding follows from having a device; no separate bind flag was set.
        assertTrue(r.isBindWatch());
        assertEquals(8000, r.getStepTarget());
        assertEquals(8000, r.getTargetSteps());
        assertEquals(8000, r.getStepGoal());
        assertEquals("0123", r.getFirmwareVersion());
        assertEquals(75, r.getBatteryLevel());
        assertEquals(4321, r.getRealtimeSteps());
        assertEquals(2, r.getDialMode());
        // setMode feeds both the dial mode and the power mode flag.
        assertEquals(2, r.getPowerModeFlag());
        assertEquals("SN1", r.getSn());
        assertEquals("SN1", r.getSerialNumber());
        assertEquals(0x1234L, r.getAlarm(3));
        // An alarm slot never set reads 0.
        assertEquals(0L, r.getAlarm(4));
        assertEquals(0x55L, r.getDndstFlag());
        assertEquals(0x0C01, r.getSwitchFlags());
        assertEquals(0x0C01, r.getNotificationFlags());
        assertTrue(r.isRemindAllowed("pkg"));
        assertTrue(r.isRemindChecked("pkg"));
        // A package never saved reads unchecked.
        assertFalse(r.isRemindChecked("other"));
        assertEquals(99L, r.getLastBackupTime());
        assertTrue(r.isAvatarModified());
        // setFirstLaunch(false) also clears first use and initial setup.
        assertFalse(r.isFirstUse());
        assertFalse(r.isInitialSetup());
        assertEquals("u42", r.getAccount());
        assertEquals("u42", r.getUserId());
        assertEquals("u42", r.getBackupId());
        // The height set reads back as the stride length, and the weight as the body weight.
        assertEquals(180, r.getStrideLength());
        assertEquals(140, r.getBodyWeight());
        assertEquals("nick", r.getNickName());
        assertEquals("nick", r.getUserName());
        assertEquals(6000, r.getStepCount());
        // The value set as today's calories reads back as the day count.
        assertEquals(5, r.getDayCount());
        assertEquals(3600000, r.getTimeZone());
    }

    @Test
    public void settingNullUnbindsTheWatch() throws Exception {
        AppSettings.getInstance().setBoundDevice("AA:BB:CC:DD:EE:FF");
        AppSettings.getInstance().setBoundDevice(null);
        AppSettings r = newInstance();
        // Setting null after an address unbinds, and the stored device then reads back null.
        assertFalse(r.isBindWatch());
        assertNull(r.getDeviceId());
    }
}
