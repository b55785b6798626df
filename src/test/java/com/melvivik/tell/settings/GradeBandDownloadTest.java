/*
 * Drives the settings download screen against a stub server that sits behind Gate, a forwarding
 * proxy whose latch and permits decide how many asset fetches get through, so a test can freeze a
 * download part way. Each test opens the screen through downloadScreen with a chosen cache size
 * and ticks bands with choose. It then reads the progress rows, the band checkboxes and the
 * resource cache. One test lets four assets pass and checks the rows band by band before releasing
 * the rest, one cancels while assets are held, one fills the capacity bar, and one taps Download
 * with nothing chosen.
 */
package com.melvivik.tell.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evsara.mdt.resources.SystemResourceMgr;
import com.melvivik.tell.AppHost;
import com.melvivik.tell.R;
import com.melvivik.tell.activities.SettingsDownloadActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.storage.async.DownloadBandsTask;
import app.storage.async.TestTaskManager;
import stubserver.StubServer;

/** Grade bands chosen against the cache size and their resources downloaded from the server. */
@RunWith(RobolectricTestRunner.class)
public class GradeBandDownloadTest {
    /**
     * 1 << 20 = 1048576 bytes, so 310 * MB is 325058560 bytes.
     */
    static final long MB = 1 << 20;

    private StubServer server;
    private Gate gate;

    @Before
    public void startServer() throws IOException {
        // The stub server's own port is read back through server.port() and given to the gate as
        // its target, while the gate itself takes port 8080.
        server = StubServer.start(0, new File("stubs/server/data"), Files.createTempDirectory("store").toFile());
        gate = new Gate(8080, server.port());
    }

    @After
    public void stopServer() {
        // The latch is opened before the HTTP server stops, so handler threads still waiting in
        // forward wake and finish instead of sitting out their 30 s; shutdownNow then interrupts
        // any that are left.
        gate.open.countDown();
        gate.http.stop(0);
        gate.executor.shutdownNow();
        server.stop();
    }

    @Test
    public void chosenBandsDownloadBandByBandThenComplete() throws IOException {
        AppHost host = new AppHost();
        Activity screen = downloadScreen(host, 310 * MB);
        choose(host, screen, "K");
        choose(host, screen, "6-8");
        // Only asset paths use permits, so with four permits the first four asset requests pass at
        // once and each later one waits on the latch, which is why K stops at 4 of 11.
        gate.passing.release(4);
        SettingsPath.tap(host, screen.findViewById(R.id.btnDownload));
        // four of K's eleven assets pass the gate
        SettingsPath.waitFor(host, () -> rows(screen).contains("Grade K, Downloading: 4/11"));
        // 6-8 still shows 0/0 while K is under way, so the bands are fetched one after the other.
        assertEquals(Arrays.asList("Grade K, Downloading: 4/11", "Grades 6-8, Downloading: 0/0"), rows(screen));
        assertTrue(screen.findViewById(R.id.btnCancelDownload).isShown());

        gate.open.countDown();
        SettingsPath.waitFor(host, () -> screen.findViewById(R.id.tvDownloadSuccessful).isShown());
        String done = screen.getString(R.string.settings_download_download_complete);
        assertEquals("Grade K, " + done, rows(screen).get(0));
        assertEquals("Grades 6-8, " + done, rows(screen).get(1));
        assertFalse(box(screen, "1-2").isEnabled());
        // The keys come from the same band files the stub server serves, so every asset it listed
        // must now be local.
        for (String key : resourceKeys("K")) {
            assertTrue(key, cache().isResourceLocal(key));
        }
        for (String key : resourceKeys("6-8")) {
            assertTrue(key, cache().isResourceLocal(key));
        }
    }

    @Test
    public void cancelStopsTheDownload() throws IOException {
        AppHost host = new AppHost();
        Activity screen = downloadScreen(host, 310 * MB);
        choose(host, screen, "9-12");
        SettingsPath.tap(host, screen.findViewById(R.id.btnDownload));
        // With no permits released every asset request is held, so held > 0 shows the download has
        // reached its assets before the cancel.
        SettingsPath.waitFor(host, () -> gate.held.get() > 0);
        // Taken before the cancel, because afterwards the manager returns null.
        DownloadBandsTask task = TestTaskManager.getInstance().getExistingDownloadBandsTask();

        SettingsPath.tap(host, screen.findViewById(R.id.btnCancelDownload));
        // the asset downloads are still held at the gate: the task ends on the cancel alone
        SettingsPath.waitFor(host, () -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertTrue(task.isCancelled());
        assertTrue(screen.findViewById(R.id.btnDownload).isShown());
        assertFalse(screen.findViewById(R.id.btnCancelDownload).isShown());
        assertTrue(rows(screen).isEmpty());
        assertFalse(screen.findViewById(R.id.tvDownloadSuccessful).isShown());
        assertNull(TestTaskManager.getInstance().getExistingDownloadBandsTask());

        // opened now, the gate lets through the downloads already under way; the queued rest were dropped
        gate.open.countDown();
        // The idle gives the released requests time to complete before the cache is counted.
        host.idle(2000);
        List<String> keys = resourceKeys("9-12");
        int local = 0;
        for (String key : keys) {
            local += cache().isResourceLocal(key) ? 1 : 0;
        }
        // Only one missing key is needed, since requests already waiting at the gate may still
        // complete.
        assertTrue(local + " of " + keys.size(), local < keys.size());
    }

    @Test
    public void aFullBarRefusesTheOtherBandsAndWarns() {
        AppHost host = new AppHost();
        // At 100 MB, K alone leaves room on the bar while adding 9-12 fills it.
        Activity screen = downloadScreen(host, 100 * MB);
        choose(host, screen, "K");
        assertFalse(screen.findViewById(R.id.tvCapacityWarning).isShown());
        assertTrue(box(screen, "9-12").isEnabled());

        choose(host, screen, "9-12");
        assertTrue(screen.findViewById(R.id.tvCapacityWarning).isShown());
        // While the bar is full, the unchosen 1-2 box is disabled and a tap on its row leaves it
        // unchecked.
        assertFalse(box(screen, "1-2").isEnabled());
        choose(host, screen, "1-2");
        assertFalse(box(screen, "1-2").isChecked());

        // A second tap on 9-12 unticks it and frees the room again.
        choose(host, screen, "9-12");
        assertFalse(screen.findViewById(R.id.tvCapacityWarning).isShown());
        assertTrue(box(screen, "1-2").isEnabled());
    }

    @Test
    public void downloadWithNothingChosenSaysSo() {
        AppHost host = new AppHost();
        Activity screen = downloadScreen(host, 310 * MB);
        assertFalse(screen.findViewById(R.id.btnDownload).isEnabled());
        // The toast is expected even though the button is disabled, and no task may exist
        // afterwards.
        SettingsPath.tap(host, screen.findViewById(R.id.btnDownload));
        assertEquals(screen.getString(R.string.settings_download_no_selected), ShadowToast.getTextOfLatestToast());
        assertNull(TestTaskManager.getInstance().getExistingDownloadBandsTask());
    }

    /** Settings, then the download screen with a resource cache of the given size. */
    static Activity downloadScreen(AppHost host, long cacheSize) {
        Activity settings = SettingsPath.settings(host);
        // Resized after settings opens and before the download screen does, so the screen opens
        // with this size.
        cache().resizeResourceCache(cacheSize);
        Activity screen = SettingsPath.open(host, settings, R.id.btnDownload);
        assertTrue(screen instanceof SettingsDownloadActivity);
        return screen;
    }

    private static SystemResourceMgr cache() {
        return com.evsara.mdt.system.System.getInstance().getSystemTestResourceMgr();
    }

    /** A tap on the band's row; the bar animates the change. */
    static void choose(AppHost host, Activity screen, String band) {
        ((View) box(screen, band).getParent()).performClick();
        // The idle lets the bar's animation end before the next assertion reads the screen.
        host.idle(1000);
    }

    private static CheckBox box(Activity screen, String band) {
        ViewGroup boxes = screen.findViewById(R.id.vCheckboxContainer);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            CheckBox box = boxes.getChildAt(i).findViewById(R.id.cbGradeBand);
            // contentEquals compares the label's CharSequence with the band name, so only a label
            // of exactly that text matches.
            if (band.contentEquals(box.getText())) {
                return box;
            }
        }
        // A band with no row fails the test instead of returning null.
        throw new AssertionError("no box for " + band);
    }

    /** The resource keys of a band definition the server serves. */
    private static List<String> resourceKeys(String band) throws IOException {
        String definition = new String(Files.readAllBytes(new File("stubs/server/data/bands/" + band + ".json").toPath()), StandardCharsets.UTF_8);
        List<String> keys = new ArrayList<>();
        // Matches only the form with one space after the colon; a file with no match gives an
        // empty list.
        Matcher key = Pattern.compile("\"key\": \"([^\"]+)\"").matcher(definition);
        while (key.find()) {
            keys.add(key.group(1));
        }
        return keys;
    }

    private static List<String> rows(Activity screen) {
        ViewGroup progress = screen.findViewById(R.id.llDownloadGradeBandsProgress);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < progress.getChildCount(); i++) {
            rows.add(((TextView) progress.getChildAt(i).findViewById(R.id.tvDownloadProgressGrade)).getText().toString());
        }
        return rows;
    }

    /**
     * Stands on the app's port in front of the stub server and holds the asset downloads, but for
     * the passing ones, until it opens.
     */
    static final class Gate {
        /**
         * Counted down once to release every held and later asset request; it is never reset, so
         * the gate cannot close again.
         */
        final CountDownLatch open = new CountDownLatch(1);
        /**
         * Starts with no permits; each released permit lets one asset request through without
         * waiting.
         */
        final Semaphore passing = new Semaphore(0);
        /**
         * Counts requests that had to wait and is never decremented, so it stays above zero after
         * they are released.
         */
        final AtomicInteger held = new AtomicInteger();
        /**
         * A cached pool gives each request its own thread, so held requests don't block the
         * others.
         */
        final ExecutorService executor = Executors.newCachedThreadPool();
        final HttpServer http;

        Gate(int port, int target) throws IOException {
            // Bound to the loopback address only, with a backlog of 16 pending connections.
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
            http.setExecutor(executor);
            // The root context catches every path, so all requests to this port go through
            // forward.
            http.createContext("/", exchange -> forward(exchange, port, target));
            http.start();
        }

        private void forward(HttpExchange exchange, int port, int target) throws IOException {
            try {
                if (exchange.getRequestURI().getPath().contains("/assets/") && !passing.tryAcquire()) {
                    held.incrementAndGet();
                    // await gives up after 30 s and the request is forwarded anyway, so a gate
                    // that never opens delays a request but doesn't drop it.
                    open.await(30, TimeUnit.SECONDS);
                }
                // The request URI keeps both path and query, so the stub server gets the same
                // request on its own port.
                HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + target + exchange.getRequestURI()).openConnection();
                c.setRequestMethod(exchange.getRequestMethod());
                byte[] sent = exchange.getRequestBody().readAllBytes();
                if (sent.length > 0) {
                    c.setDoOutput(true);
                    c.getOutputStream().write(sent);
                }
                int code = c.getResponseCode();
                // Status 400 and above is read from the error stream, which can be null, and then
                // the body is empty.
                InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
                byte[] body = in == null ? new byte[0] : in.readAllBytes();
                // Rewrites the stub's port to the gate's in the asset service's reply: with target
                // 50123 and port 8080, ":50123/" becomes ":8080/". The trailing slash keeps a
                // shorter port from matching inside a longer one.
                if (exchange.getRequestURI().getPath().endsWith("/assetservice")) {
                    // the assets are fetched through the gate too
                    body = new String(body, StandardCharsets.UTF_8).replace(":" + target + "/", ":" + port + "/").getBytes(StandardCharsets.UTF_8);
                }
                String type = c.getContentType();
                if (type != null) {
                    exchange.getResponseHeaders().set("Content-Type", type);
                }
                boolean head = "HEAD".equals(exchange.getRequestMethod());
                // HttpServer takes a length of -1 as no body, used here for HEAD and for empty
                // replies; 0 would start a chunked body.
                exchange.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    if (!head) {
                        out.write(body);
                    }
                }
            } catch (InterruptedException e) {
                // shutdownNow interrupts waiting handlers, so the flag is restored and the finally
                // block still closes the exchange.
                Thread.currentThread().interrupt();
            } finally {
                exchange.close();
            }
        }
    }
}
