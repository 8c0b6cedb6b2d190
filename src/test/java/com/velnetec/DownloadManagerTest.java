package com.velnetec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private static final byte[] APP = "the app's update".getBytes();

    private HttpServer server;

    @Before
    public void serveTheUpdate() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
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

    /** Starts MainActivity with appDownloadLink set to path on the server, and waits for its toast. */
    private MainActivity startWithLink(String path) throws InterruptedException {
        String link = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        new DatabaseManager(RuntimeEnvironment.getApplication()).saveSetting("appDownloadLink", link);
        MainActivityTest.registerFloatingWindow();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int tries = 0; tries < 200 && ShadowToast.getTextOfLatestToast() == null; tries++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    @Test
    public void downloadsTheUpdateAndOpensTheInstaller() throws Exception {
        MainActivity activity = startWithLink("/app.apk");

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

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download error: Server returned HTTP 404"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
