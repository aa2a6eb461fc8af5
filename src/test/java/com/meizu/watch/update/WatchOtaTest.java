/*
 * Tests the watch firmware update from the my-watch page. setUp binds a StandInWatch that reports
 * version 2105, runs WelcomeActivity and the requested services until WatchManager reports the
 * watch authenticated, so each test starts connected. zip() packs the image and check bytes as
 * watch_ota.bin and watch_ota_check.chk, the same names the long-press test writes to MWatch/OTA.
 * runOta reads the firmware row's detail text on each poll until OtaManager's status is 4.
 */
package com.meizu.watch.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meizu.watch.AppHost;
import com.meizu.watch.R;
import com.meizu.watch.ble.WatchManager;
import com.meizu.watch.libwifi.network.WifiInitializer;
import com.meizu.watch.main.WelcomeActivity;
import com.meizu.watch.mywatch.MyWatchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;
import standin.StandInWatch;

/** Watch firmware update from the my-watch page: online (check, download, unzip) and from local files (long press). */
@RunWith(RobolectricTestRunner.class)
public class WatchOtaTest {

    /**
     * Adapter item id of the firmware row; position() searches for it by id, so the row's place in
     * the list may change without breaking the tests.
     */
    private static final long OTA_ROW = -87162876L;

    private StandInServer server;
    private StandInWatch watch;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * 1000 bytes following i * 13 + 5, so the image the watch receives can be compared byte for
     * byte.
     */
    private final byte[] image = image(1000);
    private final byte[] check = {0x12, 0x34, 0x56};

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        WifiInitializer.setBaseUrl(server.baseUrl());
        watch = AppHost.boundWatch();
        watch.version = "2105";
        AppHost.provideBoundServices();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        AppHost.run(400);
        AppHost.startRequestedServices();
        assertTrue(Until.holds(() -> WatchManager.getInstance().isAuthenticated(), 10_000));
    }

    @After
    public void tearDown() {
        server.stop();
        AppHost.reset();
    }

    private static byte[] image(int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) b[i] = (byte) (i * 13 + 5);
        return b;
    }

    private byte[] zip() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("watch_ota.bin"));
            zip.write(image);
            zip.putNextEntry(new ZipEntry("watch_ota_check.chk"));
            zip.write(check);
        }
        return out.toByteArray();
    }

    private int position(ListView list) {
        // Throws AssertionError when no item carries the id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (list.getAdapter().getItemId(i) == OTA_ROW) return i;
        throw new AssertionError("no OTA row");
    }

    /** Opens the my-watch page and taps its firmware row, which checks for a newer firmware. */
    private ListView checkFromMyWatchPage() {
        MyWatchActivity page = Robolectric.buildActivity(MyWatchActivity.class).setup().get();
        ListView list = page.findViewById(R.id.listView);
        shadowOf(list).performItemClick(position(list));
        return list;
    }

    /**
     * Runs until the watch, having the whole image, reports the update complete, noting each text
     * the OTA row shows meanwhile. (The phone's stop confirm that follows races the reconnect the
     * app starts at the same moment, so the test does not wait for it.)
     */
    private Set<String> runOta(ListView list) {
        Set<String> shown = new LinkedHashSet<>();
        assertTrue("OTA finished", Until.holds(() -> {
            // Converts the adapter position into a child index, since ListView keeps views only
            // for the visible rows.
            View row = list.getChildAt(position(list) - list.getFirstVisiblePosition());
            shown.add(((TextView) row.findViewById(R.id.detail)).getText().toString());
            return OtaManager.getInstance().getOtaStatus() == 4;
        }, 30_000));
        // Reads the row once more after Until.holds has run the extra 100 ms, so the final success
        // text is captured.
        View row = list.getChildAt(position(list) - list.getFirstVisiblePosition());
        shown.add(((TextView) row.findViewById(R.id.detail)).getText().toString());
        return shown;
    }

    @Test
    public void newerFirmwareIsDownloadedUnzippedAndStreamedToTheWatch() throws Exception {
        // 2106 is above the watch's 2105, so the check offers an update.
        server.offerOta("2106", "fw-2106.zip", zip());
        ListView list = checkFromMyWatchPage();
        assertTrue(Until.holds(() -> ShadowDialog.getLatestDialog() != null, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Version: 2106", ((TextView) dialog.findViewById(R.id.updateVersion)).getText().toString());
        dialog.findViewById(R.id.btnOk).performClick();

        Set<String> shown = runOta(list);

        // The watch holding exactly the image shows that the bin entry was taken out of the zip
        // and streamed whole.
        assertArrayEquals(image, watch.otaImage());
        // The downloaded zip is stored under the version name, 2106.zip, in the ota folder.
        assertTrue(new File(app.getExternalFilesDir("ota"), "2106.zip").exists());
        // Matches any text with digits followed by a percent sign, such as "45%".
        assertTrue("progress on the page: " + shown, shown.stream().anyMatch(t -> t.matches(".*\\d+%.*")));
        assertTrue(shown.contains(app.getString(R.string.update_watch_ota_success)));
    }

    @Test
    public void watchWithTheNewestFirmwareIsToldSo() throws Exception {
        // Offers 2105, the watch's own version, so the result is a toast and no dialog.
        server.offerOta("2105", "fw-2105.zip", zip());
        checkFromMyWatchPage();
        String latest = app.getString(R.string.no_app_and_router_update);
        assertTrue(Until.holds(() -> latest.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void firmwareNotMatchingItsMd5EndsTheUpdateAsFailed() throws Exception {
        server.offerOta("2106", "fw-2106.zip", zip());
        ListView list = checkFromMyWatchPage();
        assertTrue(Until.holds(() -> ShadowDialog.getLatestDialog() != null, 5000));
        // Ten bytes of the image pattern replace the zip whose MD5 the check announced.
        server.files.put("fw-2106.zip", image(10)); // the file changed after the check
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();

        // Status 5 is what this test waits for as the failed end of the update.
        assertTrue(Until.holds(() -> OtaManager.getInstance().getOtaStatus() == 5, 10_000));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.update_ota_failed), shadowOf(nm).getNotification(1).extras.getCharSequence("android.title").toString());
        // The watch's otaLength must read -1 after the failure.
        assertEquals(-1, watch.otaLength);
    }

    @Test
    public void longPressUpdatesFromLocalFiles() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "MWatch/OTA");
        // mkdirs returns false when the folder already exists, so isDirectory covers that case.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        Files.write(new File(dir, "watch_ota.bin").toPath(), image);
        Files.write(new File(dir, "watch_ota_check.chk").toPath(), check);
        ListView list = Robolectric.buildActivity(MyWatchActivity.class).setup().get().findViewById(R.id.listView);
        int pos = position(list);
        // Calls the long-click listener directly, passing OTA_ROW as the id of the clicked item.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(pos), pos, OTA_ROW);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.okBtn).performClick();

        runOta(list);

        assertArrayEquals(image, watch.otaImage());
    }
}
