/*
 * Uses GradeBandDownloadTest's gate with no permits to keep a 9-12 download pending, then takes
 * the network away. It checks that the tagged no-network dialog appears once the 30 s wait ends
 * and that its negative button removes it. The network then comes back and drops again while the
 * screen is left and resumed.
 */
package com.melvivik.tell.settings;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.melvivik.tell.AppHost;
import com.melvivik.tell.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import stubserver.StubServer;

/** A grade-band download that loses the network: the no-network dialog after 30 s. */
@RunWith(RobolectricTestRunner.class)
public class NoNetworkDialogTest {
    private StubServer server;
    private GradeBandDownloadTest.Gate gate;

    @Before
    public void startServer() throws IOException {
        server = StubServer.start(0, new File("stubs/server/data"), Files.createTempDirectory("store").toFile());
        // No permits are released, so every asset request waits at the gate and the download
        // cannot finish during the test.
        gate = new GradeBandDownloadTest.Gate(8080, server.port());
    }

    @After
    public void stopServer() {
        // Opened first so handler threads held in the gate return before it stops.
        gate.open.countDown();
        gate.http.stop(0);
        gate.executor.shutdownNow();
        server.stop();
    }

    @Test
    public void aDownloadThatLosesTheNetworkShowsTheNoNetworkDialog() {
        AppHost host = new AppHost();
        Activity screen = GradeBandDownloadTest.downloadScreen(host, 310 * GradeBandDownloadTest.MB);
        GradeBandDownloadTest.choose(host, screen, "9-12");
        SettingsPath.tap(host, screen.findViewById(R.id.btnDownload));
        // held > 0 confirms assets are being fetched before the network goes.
        SettingsPath.waitFor(host, () -> gate.held.get() > 0);
        FragmentManager fragments = ((FragmentActivity) screen).getSupportFragmentManager();
        host.setOnline(false);
        // still downloading when the 30 s wait without network ends
        host.idle(31000);
        DialogFragment dialog = (DialogFragment) fragments.findFragmentByTag("NO_NETWORK_DIALOG");
        assertNotNull(dialog);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The short idle lets the dismissal remove the fragment.
        host.idle(100);
        assertNull(fragments.findFragmentByTag("NO_NETWORK_DIALOG"));

        host.setOnline(true);
        // Going online and then offline again starts a new wait.
        host.setOnline(false);
        // away from the screen when the wait ends: it starts over and the dialog comes after the return
        host.leaveAndReturn(31000);
        host.idle(31000);
        assertNotNull(fragments.findFragmentByTag("NO_NETWORK_DIALOG"));
    }
}
