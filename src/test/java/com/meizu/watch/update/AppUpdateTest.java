/*
 * Drives the app-update flow under Robolectric: each test points the network layer at a fresh
 * StandInServer, offers a version there, opens MainActivity, whose start-up check sets
 * UpdateManager's status, and then reads the update dialog, the Range headers the server recorded,
 * started intents, notifications and toasts. setUp has to run before the activity is built so that
 * the check reaches this server, and tearDown stops the server and resets AppHost between tests.
 * All waiting goes through Until.holds, which advances the app in 50 ms steps until a condition
 * holds or the real-time limit passes.
 */
package com.meizu.watch.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.meizu.watch.AppHost;
import com.meizu.watch.R;
import com.meizu.watch.main.MainActivity;
import com.meizu.watch.libwifi.network.WifiInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.StandInServer;

/** App update from the main screen: check, dialog, download with resume and MD5 check, installer. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        WifiInitializer.setBaseUrl(server.baseUrl());
        AppHost.provideBoundServices();
    }

    @After
    public void tearDown() {
        server.stop();
        AppHost.reset();
    }

    /**
     * Fills the array with byte i = (i * 31 + 7) cut to 8 bits (index 0 gives 7, index 1 gives
     * 38), so the bytes vary and a resume that wrote at the wrong offset would fail
     * assertArrayEquals.
     */
    private static byte[] apk(int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) b[i] = (byte) (i * 31 + 7);
        return b;
    }

    /** Opens the main screen, which checks for an update as it starts, and waits for the check. */
    private MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The check is done once the status is anything but CHECKING; the limit is 5 s of real
        // time.
        assertTrue(Until.holds(AppUpdateTest::checkDone, 5000));
        return main;
    }

    private static Dialog updateDialog() {
        // The dialog appears only after the asynchronous check, so this polls for it instead of
        // reading it once.
        assertTrue("update dialog", Until.holds(() -> ShadowDialog.getLatestDialog() != null, 5000));
        return ShadowDialog.getLatestDialog();
    }

    private static boolean toastSays(String text) {
        return Until.holds(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    private static boolean checkDone() {
        return UpdateManager.getInstance().getStatus() != UpdateManager.UpdateState.CHECKING;
    }

    /**
     * Drains the queue of started activities and returns the first ACTION_VIEW intent, or null
     * once the queue is empty; every intent it passes over is consumed and cannot be read again.
     */
    private Intent nextInstaller() {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) return i;
        }
        return null;
    }

    private String notificationText() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the text extra of the notification with id 1, giving null when no such
        // notification has been posted.
        return shadowOf(nm).getNotification(1) == null ? null : String.valueOf(shadowOf(nm).getNotification(1).extras.getCharSequence("android.text"));
    }

    @Test
    public void newerVersionIsShownDownloadedWithResumeCheckedAndInstalled() throws Exception {
        byte[] content = apk(300_000);
        server.offerApp("1.1", 2, "app-2.apk", content);
        // With breakAfter at 120 000, the first response stops short, so the client has to ask
        // again from byte 120000, as asserted below.
        server.breakAfter = 120_000;
        openMain();

        Dialog dialog = updateDialog();
        assertEquals("Version: 1.1", ((TextView) dialog.findViewById(R.id.updateVersion)).getText().toString());
        dialog.findViewById(R.id.btnOk).performClick();
        // A one-slot array lets the lambda pass out the intent it took, because nextInstaller
        // removes each intent from the queue as it reads it.
        Intent[] started = new Intent[1];
        assertTrue("installer started", Until.holds(() -> (started[0] = nextInstaller()) != null, 10_000));

        assertEquals(Arrays.asList("bytes=0-", "bytes=120000-"), server.ranges);
        Intent install = started[0];
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(install.getData().getPath());
        // The saved file is named after version code 2, not after the server's file name
        // app-2.apk.
        assertEquals(new File(app.getExternalFilesDir("apk"), "2.apk"), file);
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void verifiedApkFromAnEarlierDownloadGoesToTheInstallerWithoutDownloading() throws Exception {
        byte[] content = apk(5000);
        server.offerApp("1.1", 2, "app-2.apk", content);
        // A complete copy with matching content already sits under the name the download would
        // use, so no Range request may reach the server.
        Files.write(new File(app.getExternalFilesDir("apk"), "2.apk").toPath(), content);
        openMain();

        updateDialog().findViewById(R.id.btnOk).performClick();
        AppHost.run(100);

        assertNotNull(nextInstaller());
        assertTrue(server.ranges.isEmpty());
        assertEquals(UpdateManager.UpdateState.DOWNLOADED, UpdateManager.getInstance().getStatus());
    }

    @Test
    public void fileNotMatchingItsMd5FailsTheDownload() throws Exception {
        server.offerApp("1.1", 2, "app-2.apk", apk(5000));
        openMain();
        // The MD5 the check announced belongs to the 5000-byte file, so the 4999 bytes downloaded
        // cannot match it.
        server.files.put("app-2.apk", apk(4999)); // the file changed after the check
        updateDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(Until.holds(() -> app.getString(R.string.notice_download_error).equals(notificationText()), 10_000));

        assertNull(nextInstaller());
        // After a failed MD5 the partial APK must be gone, no installer may start, and the status
        // goes back to UNCHECKED.
        assertFalse(new File(app.getExternalFilesDir("apk"), "2.apk").exists());
        assertEquals(UpdateManager.UpdateState.UNCHECKED, UpdateManager.getInstance().getStatus());
    }

    @Test
    public void menuCheckWithNoNewerVersionSaysSo() {
        // Offers 1.0 with code 1, the same version name AboutActivity shows in InfoPagesTest, so
        // nothing newer is on offer.
        server.offerApp("1.0", 1, "app-1.apk", apk(100));
        MainActivity main = openMain();
        // The start-up check stays silent when nothing is newer; only the menu check reports it
        // with a toast.
        assertNull("no dialog for the start-up check", ShadowDialog.getLatestDialog());

        main.findViewById(R.id.upgrade_menu).performClick();
        assertTrue(toastSays(app.getString(R.string.no_app_and_router_update)));
    }

    @Test
    public void menuCheckThatFailsSaysSo() {
        MainActivity main = openMain();
        // The server is stopped only after the start-up check has finished, so just the menu check
        // meets the failure.
        server.stop();
        main.findViewById(R.id.upgrade_menu).performClick();
        assertTrue(toastSays(app.getString(R.string.checking_app_update_failure)));
    }
}
