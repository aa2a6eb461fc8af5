/*
 * Checks the left menu of MainActivity for a signed-in user whose nickname is set to Walker before
 * each test. Each test opens MainActivity with or without a bound watch, then reads the menu's
 * texts or the activities its rows start. text reads a view's text. opens clicks a view and takes
 * the next started activity from Robolectric's shadow application, so each call consumes at most
 * one started intent. The upgrade row is judged by its toast instead.
 */
package com.meizu.watch.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.watch.AppHost;
import com.meizu.watch.R;
import com.meizu.watch.bindwatch.WatchInitActivity;
import com.meizu.watch.health.StepRecord;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.libwifi.network.WifiInitializer;
import com.meizu.watch.mywatch.MyWatchActivity;
import com.meizu.watch.provider.SportDataStore;
import com.meizu.watch.user.AboutActivity;
import com.meizu.watch.user.HelpActivity;
import com.meizu.watch.user.PersonalInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import standin.StandInServer;
import standin.StandInWatch;

/** The left menu, opened by the main screen's title button. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private StandInServer server;
    /**
     * Set by each test after opening MainActivity; text and opens read from it, so they must not
     * run before that.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        WifiInitializer.setBaseUrl(server.baseUrl());
        // Set before signing in so the menu's nickname field has a known value.
        AppSettings.getInstance().setNickname("Walker");
        MainScreens.signIn(server);
    }

    @After
    public void tearDown() {
        server.stop();
        AppHost.reset();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private String opens(int id) {
        main.findViewById(id).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Null when the click started no activity, which lets a test tell a row that does nothing
        // from one that opens a screen.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void titleButtonOpensTheMenuWithProfileAndTotals() {
        StandInWatch watch = AppHost.boundWatch();
        // Two walks of 5000 and 4000 make 9000 steps today, the sum the wait below needs stored
        // before the menu is opened.
        watch.walk(5000);
        watch.walk(4000);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // A 4000-step record dated one day back, saved straight to SportDataStore under the
        // watch's address, so the totals span more than today.
        SportDataStore.saveRecord(RuntimeEnvironment.getApplication(), new StepRecord(AppHost.WATCH_ADDRESS, AppHost.WATCH_ADDRESS, yesterday, 4000));
        main = MainScreens.openMain().get();
        // Waits up to five seconds until the watch's steps are synced into SportDataStore for
        // today's year, month and day under this address.
        MainScreens.until(() -> SportDataStore.sumSteps(main, Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH), "watch", AppHost.WATCH_ADDRESS) == 9000, 5000);

        main.findViewById(R.id.title_bar_start).performClick();
        // The menu fills in its totals after it opens, so the test waits up to three seconds for
        // the day count before reading any text.
        MainScreens.until(() -> text(R.id.text_day_number).equals("1"), 3000);

        assertEquals("Walker", text(R.id.circle_image_nickname));
        // 6500 and a day count of 1 are the figures the menu must show given 9000 steps today and
        // 4000 stored for yesterday.
        assertEquals("6500", text(R.id.text_step_counts));
        assertEquals("1", text(R.id.text_day_number));
        assertNotNull(((ImageView) main.findViewById(R.id.circle_image_head)).getDrawable());
        // The head image must be drawn on screen and also written as avatar.png in the app's files
        // directory.
        assertTrue(new File(main.getFilesDir(), "avatar.png").exists());
    }

    @Test
    public void eachRowOpensItsScreen() {
        AppHost.boundWatch();
        main = MainScreens.openMain().get();

        assertEquals(MyWatchActivity.class.getName(), opens(R.id.my_watch_menu));
        assertEquals(HelpActivity.class.getName(), opens(R.id.help_menu));
        assertEquals(AboutActivity.class.getName(), opens(R.id.about_menu));
        assertEquals(PersonalInfoActivity.class.getName(), opens(R.id.circle_image_head));
        // The class name returned here is ignored; the upgrade check's outcome is read from the
        // toast, waited for up to five seconds.
        opens(R.id.upgrade_menu);
        MainScreens.until(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("You have the latest version", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoWatchBoundMyWatchOpensWatchSetUp() {
        main = MainScreens.openMain().get();
        // With no watch bound, the same row leads to WatchInitActivity instead of MyWatchActivity.
        assertEquals(WatchInitActivity.class.getName(), opens(R.id.my_watch_menu));
    }
}
