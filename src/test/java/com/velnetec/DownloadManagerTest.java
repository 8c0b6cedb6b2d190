package com.velnetec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private static final byte[] APP = "the app's update".getBytes();

    private HttpServer server;

    @Before
    public void serveTheUpdate() throws Exception {
        // Port 0 lets the OS pick a free port; startWithLink reads it back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            // Declared length matches the body, so the client gets the whole payload.
            exchange.sendResponseHeaders(200, APP.length);
            exchange.getResponseBody().write(APP);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Starts MainActivity with appDownloadLink set to path on the server. */
    private MainActivity startWithLink(String path) {
        String link = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        new DatabaseManager(RuntimeEnvironment.getApplication()).saveSetting("appDownloadLink", link);
        // Must come before building the activity, because onCreate binds FloatingWindow.
        MainActivityTest.registerFloatingWindow();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until done holds, for at most 10 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 tries of 50 ms gives 10 s. On timeout it returns quietly, and the assertions that
        // follow report the failure.
        for (int tries = 0; tries < 200 && !done.getAsBoolean(); tries++) {
            Thread.sleep(50);
            // Completion work posted to the main looper only runs when the looper is idled here.
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void downloadsTheUpdateAndOpensTheInstaller() throws Exception {
        MainActivity activity = startWithLink("/app.apk");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // Success toast; the download path below is the one MainActivity passes to
        // DownloadManager.
        assertEquals("برنامه با موفقیت دانلود شد.", ShadowToast.getTextOfLatestToast());
        File apk = new File(activity.getExternalFilesDir(null), "app.apk");
        assertArrayEquals(APP, Files.readAllBytes(apk.toPath()));
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(apk), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue((installer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void missingUpdateToastsTheErrorAndInstallsNothing() throws Exception {
        MainActivity activity = startWithLink("/missing");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // No context matches "/missing", so the server answers 404 and no installer may start.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download error: Server returned HTTP 404"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cancellingTheDownloadReleasesTheWakeLock() throws Exception {
        CountDownLatch cancelled = new CountDownLatch(1);
        // The handler blocks until the test cancels, so the download is still running while the
        // lock and dialog are checked.
        server.createContext("/held", exchange -> {
            try {
                cancelled.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(200, APP.length);
            exchange.getResponseBody().write(APP);
            exchange.close();
        });
        startWithLink("/held");
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        // Cancel first, then release the handler, so the task sees the cancellation before the
        // response arrives.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        cancelled.countDown();
        waitFor(() -> !wakeLock.isHeld());

        assertFalse(wakeLock.isHeld());
    }
}
