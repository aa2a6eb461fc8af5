/*
 * Drives the app's start under Robolectric. Each test points the network layer at a fresh
 * StandInServer and signs in, or marks the first launch done, through MainScreens. It then opens
 * MainActivity and runs the clock through AppHost. Finally it checks the watch link, the screen
 * texts, the pager's children or the services started. setUp and tearDown bracket every test so
 * the server is stopped and AppHost is reset between tests.
 */
package com.meizu.watch.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.meizu.watch.AppHost;
import com.meizu.watch.R;
import com.meizu.watch.Screens;
import com.meizu.watch.ble.WatchManager;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.libwifi.network.WifiInitializer;
import com.meizu.watch.service.BackUpDataService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;
import standin.StandInWatch;

/** The start with an account: the splash (WelcomeActivity), then MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

    /**
     * Created anew before each test; its base URL goes to WifiInitializer so the app's network
     * calls reach it.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        WifiInitializer.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        // Reset after the server stops so the state AppHost holds does not carry into the next
        // test.
        AppHost.reset();
    }

    @Test
    public void withAnAccountTheSplashOpensMainActivityWithTheWatchConnected() {
        // Bound before sign-in and before MainActivity opens, so its connection can be asserted
        // afterwards.
        StandInWatch watch = AppHost.boundWatch();
        MainScreens.signIn(server);
        MainActivity main = MainScreens.openMain().get();

        assertTrue(watch.isConnected());
        assertTrue(WatchManager.getInstance().isAuthenticated());
        List<String> texts = Screens.texts(main);
        // The full text list is the failure message, so a miss shows what the screen held; 'Target
        // 8000' is also the target the steps page tests start from.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Steps", "Target 8000", "07:30", "My watch")));
        assertTrue(!AppSettings.getInstance().isFirstLaunch());
    }

    @Test
    public void withNoAccountALaterLaunchAlsoOpensMainActivityAndANewStartKeepsItsPages() {
        // A later launch with no account: the first launch is already recorded while nobody is
        // signed in.
        AppSettings.getInstance().setFirstLaunch(false);
        ActivityController<MainActivity> main = MainScreens.openMain();
        // Delivers a second start intent to the running activity; after one second of clock time
        // the pager must still hold both pages.
        main.newIntent(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppHost.run(1000);
        assertEquals(2, ((ViewPager) main.get().findViewById(R.id.downloadViewPager)).getChildCount());
    }

    @Test
    public void withAnAccountMainActivityFetchesAndBacksUpFiveSecondsAfterStart() {
        MainScreens.signIn(server);
        MainScreens.openMain();
        AppHost.run(5000);

        List<Integer> actions = new ArrayList<>();
        // Drains the started service intents in order; getNextStartedService returns null once the
        // queue is empty, which ends the loop.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (BackUpDataService.class.getName().equals(i.getComponent().getClassName())) actions.add(i.getIntExtra("doAction", 0));
        }
        // Only BackUpDataService starts are collected, and they are compared as a list, so both
        // the order of the two doAction codes and the absence of any extra backup start matter.
        assertEquals(Arrays.asList(538313508, 538313507), actions);
    }
}
