/*
 * Tests cloud backup of step data. setUp points the network layer at the server and makes
 * Robolectric report a connected Wi-Fi network; network(type) swaps the active network, signIn
 * logs in with the server's account, and backUp starts BackUpDataService directly and waits until
 * it stops itself. The server keeps backed-up rows in steps under the key uid + "|" + uid, and
 * SportDataStore.getWeekNumbers lists the weeks still holding rows to upload. The tests treat an
 * empty list as every row having gone up.
 */
package com.meizu.watch.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.meizu.watch.AppHost;
import com.meizu.watch.R;
import com.meizu.watch.health.HourStepData;
import com.meizu.watch.health.StepRecord;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.service.BackUpDataService;
import com.meizu.watch.libwifi.network.WifiInitializer;
import com.meizu.watch.main.MainActivity;
import com.meizu.watch.main.WelcomeActivity;
import com.meizu.watch.provider.SportDataStore;
import com.meizu.watch.lib.account.AccountManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.StandInServer;
import standin.StandInWatch;

/** Cloud backup after sign-in: new step rows go up and are marked; the cloud's rows come down and show. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        WifiInitializer.setBaseUrl(server.baseUrl());
        network(ConnectivityManager.TYPE_WIFI);
    }

    private void network(int type) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The arguments are the detailed state, the network type, subtype 0, available true and
        // the state CONNECTED.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void signIn() {
        Object[] signedIn = new Object[1];
        // Both the success value and the error go into the same slot, so the wait ends either way;
        // assertEquals(true, …) then fails and shows the exception if the login errored.
        AccountManager.getInstance().loginMeizu(server.account, server.password).subscribe(ok -> signedIn[0] = ok, e -> signedIn[0] = e);
        assertTrue(Until.holds(() -> signedIn[0] != null, 5000));
        assertEquals(true, signedIn[0]);
    }

    /** Starts the backup service with the backup action, as the app does, and runs it to its end. */
    private void backUp() {
        Intent intent = new Intent(app, BackUpDataService.class).putExtra("doAction", 538313507);
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1; the wait below ends
        // once the service calls stopSelf, which the shadow records.
        Service service = Robolectric.buildService(BackUpDataService.class, intent).create().startCommand(0, 1).get();
        assertTrue(Until.holds(() -> shadowOf(service).isStoppedBySelf(), 10_000));
    }

    @After
    public void tearDown() {
        server.stop();
        AppHost.reset();
    }

    /**
     * Polls up to 100 times, running the app 100 ms each time, for the next started activity, then
     * builds the expected activity from that very intent so its extras reach it.
     */
    private Activity follow(Class<? extends Activity> expected) {
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            AppHost.run(100);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static JSONObject cloudRow(long time, int steps) throws Exception {
        // Uses the same keys spotType, spotCount and timeMillis that the upload check below reads
        // from the server's rows.
        return new JSONObject().put("spotType", "watch").put("spotCount", steps).put("timeMillis", time);
    }

    private List<Integer> weeksToUpload() {
        return SportDataStore.getWeekNumbers(app, "watch", AppHost.WATCH_ADDRESS);
    }

    @Test
    public void onceSignedInNewStepsGoUpAndAreMarkedAndTheCloudsStepsComeDownToTheStepsPage() throws Exception {
        StandInWatch watch = AppHost.boundWatch();
        watch.walk(400);
        watch.walk(300);
        signIn();
        // Services are provided only after sign-in, and the welcome screen runs for 300 ms before
        // requested services start, so the flow reaches MainActivity signed in.
        AppHost.provideBoundServices();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        AppHost.run(300);
        AppHost.startRequestedServices();
        MainActivity main = (MainActivity) follow(MainActivity.class);
        assertTrue("steps synced from the watch", Until.holds(() -> !weeksToUpload().isEmpty(), 10_000));

        // The cloud holds two earlier slots of today (late in the day when it is still morning).
        String uid = AppSettings.getInstance().getUid();
        Calendar c = Calendar.getInstance();
        // At 09:30 this sets 23:00 today, and at 15:00 it sets 00:00 today; the day stays the
        // same, and seconds and milliseconds keep their current values.
        c.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY) < 12 ? 23 : 0);
        c.set(Calendar.MINUTE, 0);
        List<JSONObject> cloud = new ArrayList<>();
        cloud.add(cloudRow(c.getTimeInMillis(), 1234));
        cloud.add(cloudRow(c.getTimeInMillis() + 5 * 60_000L, 1111));
        server.steps.put(uid + "|" + uid, cloud);

        AppHost.run(6000); // the main screen asks for a fetch and a backup 5 s after it starts
        AppHost.startRequestedServices();
        // Four rows are expected: the two cloud rows plus the two walks, 400 and 300 steps, synced
        // from the watch.
        assertTrue("uploaded", Until.holds(() -> server.steps.get(uid + "|" + uid).size() == 4 && weeksToUpload().isEmpty(), 10_000));
        int uploaded = 0;
        for (JSONObject row : server.steps.get(uid + "|" + uid)) uploaded += row.getInt("spotCount");
        // 400 + 300 + 1234 + 1111 = 3045, so each local step appears exactly once on the server.
        assertEquals(400 + 300 + 1234 + 1111, uploaded);
        // The local store must sum to 3045 for that day, meaning the cloud's 2345 steps came down
        // next to the watch's 700.
        assertTrue("fetched", Until.holds(() -> SportDataStore.sumSteps(app, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH), "watch", AppHost.WATCH_ADDRESS) == 400 + 300 + 1234 + 1111, 10_000));

        ListAdapter list = ((ListView) main.findViewById(R.id.xlistView)).getAdapter();
        assertTrue("steps page lists the cloud's steps", Until.holds(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                // Both cloud rows fall in the same hour (c and c plus 5 minutes), so the steps
                // page shows one hourly entry of 1234 + 1111 = 2345.
                if (list.getItem(i) instanceof HourStepData && ((HourStepData) list.getItem(i)).steps == 1234 + 1111) return true;
            }
            return false;
        }, 5000));
    }

    @Test
    public void backupWaitsForWifi() throws Exception {
        // Starts on a mobile network; a bound device and a saved record of 321 steps give the
        // backup something to send.
        network(ConnectivityManager.TYPE_MOBILE);
        AppSettings.getInstance().setBoundDevice(AppHost.WATCH_ADDRESS);
        signIn();
        SportDataStore.saveRecord(app, new StepRecord(AppHost.WATCH_ADDRESS, AppHost.WATCH_ADDRESS, Calendar.getInstance(), 321));

        backUp();
        // On mobile data no backup POST may reach the server, and the week stays listed as
        // pending.
        assertFalse(server.requests.contains("POST /sport/backup"));
        assertFalse(weeksToUpload().isEmpty());

        network(ConnectivityManager.TYPE_WIFI);
        backUp();
        String uid = AppSettings.getInstance().getUid();
        // Once on Wi-Fi the same record goes up as the first row of the uid's list, and nothing is
        // left pending.
        assertEquals(321, server.steps.get(uid + "|" + uid).get(0).getInt("spotCount"));
        assertTrue(weeksToUpload().isEmpty());
    }
}
