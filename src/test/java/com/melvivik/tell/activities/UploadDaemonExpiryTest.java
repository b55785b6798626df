package com.melvivik.tell.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.evsara.mdt.config.AppConfig;
import com.google.gson.JsonObject;
import com.melvivik.tell.AppHost;
import com.melvivik.tell.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Upload daemon: a started test left unfinished on the device past App-Config expiredTestDayLimit is
 * finalized ABORTED at the server and EXPIRED is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadDaemonExpiryTest extends TestRunFixture {
    @Test
    public void theDaemonAbortsAnExpiredSessionAndSendsExpired() throws Exception {
        // this device keeps an unfinished test for 1 s (App-Config.plist expiredTestDayLimit)
        assertTrue(AppConfig.getInstance().setPlistValueForKey_object("expiredTestDayLimit", "1"));
        firstItemAnswering();
        // the student leaves the test for over 15 s; the admin starts a new test; another test is signed in
        host.leaveAndReturn(16000);
        host.follow(500);
        assertTrue(AppHost.describe(host.current()), host.current() instanceof AdminActivity);
        TextView passcode = host.current().findViewById(R.id.etAdminPasscode);
        passcode.requestFocus();
        // the host's window reports the field the admin tapped as focused
        shadowOf(host.current()).setCurrentFocus(passcode);
        passcode.setText("200314");
        host.current().findViewById(R.id.btnSubmit).performClick();
        host.follow(500);
        host.current().findViewById(R.id.btnStartNew).performClick();
        host.follow(1000);
        assertTrue(AppHost.describe(host.current()), host.current() instanceof WelcomeActivity);
        assertTrue(host.signIn("20840001", CODE) instanceof TestContainerActivity);

        long end = System.currentTimeMillis() + 60000;
        JsonObject session = AppHost.serverSession(server, TEST);
        while (!session.has("finalization") && System.currentTimeMillis() < end) {
            host.follow(500);
            session = AppHost.serverSession(server, TEST);
        }
        assertEquals("ABORTED", session.getAsJsonObject("finalization").get("status").getAsString());
        assertTrue(host.followUntilServerState(server, TEST, "EXPIRED", 5000));
    }
}
