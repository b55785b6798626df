package com.melvivik.tell.activities;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvivik.tell.AppHost;
import com.melvivik.tell.fragments.tests.BaseTestFragment;
import com.melvivik.tell.fragments.tests.PickPictureTestFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

/**
 * The setup of the run tests (run, pause, done and upload, cancel, upload daemon): the stub server
 * and the app at its home screen; the test taken is 20890001 (overall video, breather, section video, two Pick Picture items
 * of 10 s each, calibration off). One test per class: the engine keeps process-wide state.
 */
public abstract class TestRunFixture {
    protected static final String TEST = "20890001";
    protected static final String CODE = "135792";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected StubServer server;
    protected AppHost host;

    @Before
    public void startAtHome() throws Exception {
        server = AppHost.startServer(tmp.newFolder());
        host = new AppHost();
        host.home();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs in and plays the videos up to the first item, whose prompt then ends; returns its item ID. */
    protected Number firstItemAnswering() {
        host.signIn(TEST, CODE);
        BaseTestFragment item = host.playUntilUnit(PickPictureTestFragment.class, 30000);
        assertTrue(String.valueOf(item), item instanceof PickPictureTestFragment);
        host.finishAudio();
        return host.unitItem().getItemId();
    }

    /** Follows the app until the shown unit's item is no longer this one; returns the looper time that took. */
    protected long untilItemEnds(Number itemId, long millis) {
        long start = SystemClock.uptimeMillis();
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && host.unitItem() != null && itemId.equals(host.unitItem().getItemId())) {
            host.follow(100);
        }
        assertTrue("the item moved on", host.unitItem() == null || !itemId.equals(host.unitItem().getItemId()));
        return SystemClock.uptimeMillis() - start;
    }

    protected String uploaded(String file) throws Exception {
        JsonObject session = AppHost.serverSession(server, TEST);
        String masterCall = session.getAsJsonArray("calls").get(0).getAsJsonObject().get("masterCall").getAsString();
        File stored = new File(server.storeDir(), "tests/" + TEST + "/" + masterCall + "/" + file);
        return new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
