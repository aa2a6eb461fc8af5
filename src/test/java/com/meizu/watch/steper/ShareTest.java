/*
 * Exercises sharing from step details. A stored record is shown in the details screen, whose share
 * button starts the share activity, built here from the started intent. Each share button is
 * pressed in turn, and the share SDK's log lines, read through Robolectric's log shadow, show
 * which platform got which image file. Further tests check the week label on the card and that a
 * callback into the SDK's entry activity returns to the welcome screen.
 */
package com.meizu.watch.steper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meizu.watch.AppHost;
import com.meizu.watch.R;
import com.meizu.watch.Screens;
import com.meizu.watch.health.StepRecord;
import com.meizu.watch.lib.share.sdk.wxapi.WXEntryActivity;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.main.WelcomeActivity;
import com.meizu.watch.provider.SportDataStore;
import com.meizu.watch.share.ShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Sharing a day's steps from the step details: the card is rendered to an image and handed to the share SDK. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    /**
     * Matches a share log line: group 1 is the platform name, group 2 the share type and group 3
     * the image path up to the next space.
     */
    private static final Pattern SHARED = Pattern.compile("share (\\w+) type=(\\d+) image=(\\S+) .*");
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test starts with a bound watch and a profile height and weight, set before any
        // screen opens.
        AppSettings.getInstance().setBoundDevice(AppHost.WATCH_ADDRESS);
        AppSettings.getInstance().setHeight(175);
        AppSettings.getInstance().setWeight(130);
    }

    @After
    public void tearDown() {
        AppHost.reset();
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // A bare PackageInfo is enough for the package manager to report the package as installed.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private List<String[]> shared() {
        List<String[]> found = new ArrayList<>();
        // Scans every log line under the ShareSDK tag and keeps those that fit SHARED, in logged
        // order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ShareSDK")) {
            Matcher m = SHARED.matcher(item.msg);
            if (m.matches()) found.add(new String[]{m.group(1), m.group(2), m.group(3)});
        }
        return found;
    }

    @Test
    public void dayCardIsRenderedAndSharedToWeChatMomentsAndQq() {
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        Calendar c = Calendar.getInstance();
        // One record of 1500 steps two days back at 9:00, which the card is later expected to
        // show.
        c.add(Calendar.DAY_OF_MONTH, -2);
        c.set(Calendar.HOUR_OF_DAY, 9);
        SportDataStore.saveRecord(app, new StepRecord(AppHost.WATCH_ADDRESS, AppHost.WATCH_ADDRESS, c, 1500));

        // index 1 opens the details on the view this test shares as its day card.
        SteperCountDetailActivity details = Robolectric.buildActivity(SteperCountDetailActivity.class,
                new Intent(app, SteperCountDetailActivity.class).putExtra("index", 1)).setup().get();
        AppHost.run(1000);
        details.findViewById(R.id.titleBarFrame).findViewById(R.id.title_bar_end).performClick();
        // The title bar's end button starts ShareActivity by intent, and the test builds the
        // activity from that same intent.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Activity card = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        AppHost.run(300);
        assertTrue(Screens.texts(card).toString(), Screens.texts(card).contains("1500"));

        for (int button : new int[]{R.id.shareWeChat, R.id.shareMoment, R.id.shareQQ}) {
            card.findViewById(button).performClick();
            // Sharing finishes later, so after each click the app runs in 50 ms steps until a new
            // matching log line appears or 10 s of wall-clock time pass. This keeps the platforms
            // in button order.
            int count = shared().size();
            long end = System.currentTimeMillis() + 10_000;
            while (shared().size() == count && System.currentTimeMillis() < end) AppHost.run(50);
        }

        List<String[]> shared = shared();
        assertEquals(3, shared.size());
        assertEquals("Wechat", shared.get(0)[0]);
        assertEquals("WechatMoments", shared.get(1)[0]);
        assertEquals("QQ", shared.get(2)[0]);
        for (String[] s : shared) {
            assertEquals("2", s[1]); // an image
            // Each shared path must decode to a bitmap with nonzero width and height.
            Bitmap image = BitmapFactory.decodeFile(s[2]);
            assertNotNull(s[2], image);
            assertTrue(image.getWidth() > 0 && image.getHeight() > 0);
        }
        // No toast appeared during any of the three shares.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weekCardNamesTheWeekFromMondayToSunday() {
        // Tue Dec 30 2025: its week, counted from Monday, is the first of 2026.
        SportDataStore.saveRecord(app, new StepRecord(AppHost.WATCH_ADDRESS, AppHost.WATCH_ADDRESS,
                new GregorianCalendar(2025, Calendar.DECEMBER, 30, 10, 0), 700));
        SteperCountDetailActivity details = Robolectric.buildActivity(SteperCountDetailActivity.class,
                new Intent(app, SteperCountDetailActivity.class).putExtra("index", 2)).setup().get();
        AppHost.run(1000);
        details.findViewById(R.id.titleBarFrame).findViewById(R.id.title_bar_end).performClick();
        Activity card = Robolectric.buildActivity(ShareActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        AppHost.run(300);

        // Expects share_info1 filled with the week word and 12.29 to 1.4, the Monday and Sunday
        // around the stored Tuesday, written month.day without leading zeros.
        String week = app.getString(R.string.share_info1, app.getString(R.string.share_week), "12.29", "1.4");
        assertTrue(Screens.texts(card).toString(), Screens.texts(card).contains(week));
    }

    @Test
    public void weChatCallingBackBringsTheAppForward() {
        // Started with getMessage set, the entry activity is expected to start WelcomeActivity and
        // finish itself.
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(app, WXEntryActivity.class).putExtra("getMessage", true)).setup().get();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(entry.isFinishing());
    }
}
