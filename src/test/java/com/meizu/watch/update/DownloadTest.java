/*
 * Tests FileDownloadServiceClient on its own. download() wraps the target file, URL and expected
 * MD5 in a DownloadTask and records each status the listener reports into statuses, a thread-safe
 * list that the polling lambdas read. Each test waits for status 4 and then compares the saved
 * file with content. The first test calls the client before its service is bound; the second uses
 * a JDK HttpServer that ignores Range requests and sends no length.
 */
package com.meizu.watch.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meizu.watch.AppHost;
import com.meizu.watch.lib.download.DownloadListenerBase;
import com.meizu.watch.lib.download.DownloadTask;
import com.meizu.watch.lib.download.FileDownloadServiceClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

/** The downloader both updates use, asked for a file before its service is bound. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> statuses = new CopyOnWriteArrayList<>();
    private final byte[] content = {1, 2, 3, 4, 5, 6, 7, 8, 9};

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        // The server serves this entry under /files/f.bin, the URL the first test requests.
        server.files.put("f.bin", content);
        AppHost.provideBoundServices();
    }

    @After
    public void tearDown() {
        server.stop();
        AppHost.reset();
    }

    private boolean download(File file, String url, String md5) throws Exception {
        return FileDownloadServiceClient.getInstance().download(new DownloadTask(file, url, md5),
                new DownloadListenerBase() {
                    @Override
                    public void onProgress(int status, long currentSize, long totalSize) {
                        statuses.add(status);
                    }
                });
    }

    @Test
    public void firstDownloadRightAfterTheClientIsMadeWaitsForTheServiceAndRuns() throws Exception {
        File file = new File(app.getExternalFilesDir("apk"), "f.bin");
        // The client is expected to accept the request even before its service is bound, and
        // return true.
        assertTrue(download(file, server.baseUrl() + "/files/f.bin", StandInServer.md5(content))); // the service is not bound yet
        assertTrue(Until.holds(() -> statuses.contains(4), 5000));
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        // The partial .temp file must not remain once the file is complete.
        assertFalse(new File(file.getPath() + ".temp").exists());
    }

    @Test
    public void aServerThatIgnoresTheRangeAndSendsNoLengthStillGivesTheWholeFile() throws Exception {
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0); // no length: chunked
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        });
        plain.start();
        try {
            File file = new File(app.getExternalFilesDir("apk"), "g.bin");
            // A 4-byte partial file would make a resuming client ask for bytes from 4 on; this
            // server answers 200 with the whole body, so the result must be the 9 bytes of
            // content, not 4 old bytes followed by 9 new ones.
            Files.write(new File(file.getPath() + ".temp").toPath(), new byte[]{1, 2, 3, 4});
            download(file, "http://127.0.0.1:" + plain.getAddress().getPort() + "/g.bin", StandInServer.md5(content));
            assertTrue(Until.holds(() -> statuses.contains(4), 5000));
            assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        } finally {
            plain.stop(0);
        }
    }
}
