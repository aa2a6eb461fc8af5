/*
 * Robolectric tests for TestActivity's command buttons against a watch that records every frame it
 * receives. setUp waits until WatchManager reports the link authenticated and only then builds the
 * screen. press counts received frames of one type, clicks, and waits until the count has grown
 * and the latest toast starts with the expected reply. The tests chain commands on one watch, so a
 * value set by one press is read back by a later one.
 */
package com.meizu.watch.bindwatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.meizu.watch.AppHost;
import com.meizu.watch.R;
import com.meizu.watch.Screens;
import com.meizu.watch.ble.WatchManager;
import com.meizu.watch.lib.util.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class TestScreenTest {

    private StandInWatch watch;
    private TestActivity screen;

    @Before
    public void setUp() {
        Flow.reset();
        watch = AppHost.boundWatch();
        Flow.startApp();
        // Buttons need an authenticated link, so the screen is built only after it is up or after
        // 5000 ms.
        Flow.until(() -> WatchManager.getInstance().isAuthenticated(), 5000);
        screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        AppHost.run(300);
    }

    private void type(int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private int sent(int type) {
        int n = 0;
        // Byte 3 of a frame is compared as the type; the & 0xFF makes it unsigned, so a byte of -1
        // counts as 255 and types above 0x7F still match.
        for (byte[] frame : watch.received) if ((frame[3] & 0xFF) == type) n++;
        return n;
    }

    /** Taps the button; the watch must receive a frame of the command's TYPE and the screen show the reply. */
    private void press(int button, int type, String reply) {
        // The count taken before the click means only frames this press causes are counted.
        int before = sent(type);
        screen.findViewById(button).performClick();
        // String.valueOf turns a missing toast into "null" instead of a null, so startsWith cannot
        // throw before any toast is shown.
        Flow.until(() -> sent(type) > before && String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(reply), 5000);
    }

    @Test
    public void buttonsSendTheirCommandsAndShowTheWatchsReplies() {
        // The screen shows the bound watch's address and the authorized status text.
        assertTrue(Screens.texts(screen).containsAll(java.util.Arrays.asList(AppHost.WATCH_ADDRESS, "已授权")));
        press(R.id.getPowerBtn, 0x0C, "固件版本号为:");
        // The same reply toast ends with the battery reading of 80%.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("电量为:80%"));
        type(R.id.target, "12000");
        press(R.id.setTargetBtn, 0x0D, "设置运动目标成功！");
        type(R.id.powerMode, "1");
        type(R.id.handMode, "1");
        press(R.id.setModeBtn, 0x05, "设置功耗模式/小指针模式成功!");
        // Setting the mode stores power mode 1 locally.
        assertEquals(1, AppSettings.getInstance().getPowerMode());
        // The mode is changed on the watch side, so the read-back at the next press must bring the
        // local value back to 0.
        watch.powerMode = 0; // set back on the watch itself
        press(R.id.getTargetBtn, 0x0D, "目标步数为：12000, 功耗模式 = 普通功耗模式, 小指针模式 = 轮询模式");
        assertEquals(0, AppSettings.getInstance().getPowerMode());
        type(R.id.name, "Runner");
        press(R.id.setNameBtn, 0x0F, "设置手表名称成功!");
        // The new name has reached the watch.
        assertEquals("Runner", watch.name);
        type(R.id.alarmIdx, "2");
        press(R.id.getAlarmClockBtn, 0x0A, "查询闹钟成功!");
        press(R.id.setNotifySwitchBtn, 0x04, "设置通知开关成功!");
        type(R.id.startHour, "22");
        type(R.id.startMinute, "0");
        type(R.id.endHour, "7");
        type(R.id.endMinute, "30");
        press(R.id.setDNDSTModeBtn, 0x08, "设置勿扰模式成功!");
        // Several buttons send frames of type 0x08, so each press only needs one more 0x08 frame
        // than before it plus its own reply.
        press(R.id.syncTimeBtn, 0x08, "开始同步手机日期时间!");
        press(R.id.startCompassCalibrateBtn, 0x08, "开始校准指南针!");
        press(R.id.getCompassStateBtn, 0x08, "指南针还没有校准");
    }

    @Test
    public void theAlarmRowSetsTheThirdAlarm() {
        type(R.id.idx, "3");
        type(R.id.hour, "6");
        type(R.id.minute, "15");
        press(R.id.setAlarmClockBtn, 0x0A, "设置闹钟成功!");
        // Index 3 lands in alarms[3] as hour 6, minute 15, and three zeros.
        assertArrayEquals(new int[]{6, 15, 0, 0, 0}, watch.alarms[3]);
    }

    @Test
    public void badInputSaysWhyAndSendsNothing() {
        // The frame count before any bad input, compared once at the end.
        int frames = watch.received.size();
        type(R.id.name, "");
        screen.findViewById(R.id.setNameBtn).performClick();
        // Each invalid field is refused with its own toast during the click itself, since the
        // assertions follow with no wait.
        assertEquals("名字不能为空！", ShadowToast.getTextOfLatestToast());
        type(R.id.alarmIdx, "");
        screen.findViewById(R.id.getAlarmClockBtn).performClick();
        assertEquals("请输入1~10之间的整数！", ShadowToast.getTextOfLatestToast());
        type(R.id.startHour, "x");
        screen.findViewById(R.id.setDNDSTModeBtn).performClick();
        assertEquals("请输入正确时间！", ShadowToast.getTextOfLatestToast());
        // Runs 1000 ms so a late send would still change the count.
        AppHost.run(1000);
        assertEquals(frames, watch.received.size());
    }
}
