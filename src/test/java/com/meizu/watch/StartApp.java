package com.meizu.watch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.meizu.watch.libwifi.network.WifiInitializer;
import com.meizu.watch.main.WelcomeActivity;
import com.meizu.watch.widget.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;
import standin.StandInWatch;

/**
 * The start command (README): starts the app from its launcher with the stand-in watch bound and the
 * stand-in server behind the base URL, follows it to each screen it opens, and writes a PNG of each
 * screen into target/screens/ with the texts it shows. Run it alone: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private int shots;

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer();
        System.setProperty(WifiInitializer.BASE_URL_PROPERTY, server.baseUrl());
        StandInWatch watch = AppHost.boundWatch();
        for (int steps : new int[]{420, 380, 0, 610, 250, 90, 330, 510, 120}) watch.walk(steps);
        AppHost.provideBoundServices();

        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        show(activity, "splash");
        AppHost.run(300);
        AppHost.startRequestedServices();
        activity = follow();
        show(activity, "sign-in");

        ((EditText) activity.findViewById(R.id.edtAccount)).setText(server.account);
        ((EditText) activity.findViewById(R.id.edtPwd)).setText(server.password);
        activity.findViewById(R.id.btnLogin).performClick();
        activity = follow();
        show(activity, "personal-info");

        // Later the user opens the app again from the launcher: signed in now, the splash leads to the
        // main screen, with the bound watch connected.
        activity.finish();
        AppHost.provideBoundServices();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        activity = follow();
        // The steps page syncs from the watch first; its list stops refreshing when that is done.
        XListView steps = (XListView) activity.findViewById(R.id.xlistView);
        for (int i = 0; i < 150 && (steps.isRefreshing || !watch.stepSlots.isEmpty()); i++) AppHost.run(100);
        AppHost.run(1000);
        show(activity, "main-steps");
        ((ViewPager) activity.findViewById(R.id.downloadViewPager)).setCurrentItem(1);
        AppHost.run(1000);
        show(activity, "main-time");
        activity.findViewById(R.id.title_bar_start).performClick();
        AppHost.run(2000);
        show(activity, "main-menu");
        System.out.println("== stand-in watch: " + (watch.isConnected() ? "connected" : "not connected")
                + ", " + watch.received.size() + " commands received");
        server.stop();
    }

    /** Runs the app until it starts its next activity, and creates that activity. */
    private Activity follow() {
        for (int i = 0; i < 200; i++) {
            AppHost.run(100);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                try {
                    Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    return Robolectric.buildActivity(cls, next).setup().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("the app opened no further screen");
    }

    private void show(Activity activity, String name) throws Exception {
        AppHost.run(200);
        String file = Screens.png(activity, String.format("%02d-%s", ++shots, name)).getPath();
        System.out.println("== " + activity.getClass().getSimpleName() + " -> " + file);
        for (String text : Screens.texts(activity)) System.out.println("   " + text);
    }
}
