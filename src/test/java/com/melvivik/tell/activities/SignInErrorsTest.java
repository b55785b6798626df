/*
 * Drives sign-in's refusals through the UI against a stub server. Before each test, a new server
 * starts in a fresh temporary folder and the host taps Start on the home screen. signInRefused
 * then types the credentials, taps Start on the sign-in screen and polls for the error dialog,
 * returning its message. Tests compare that message, the cleared fields and, for server refusals,
 * the absence of a session. Two tests stop the server first to produce network failures, and one
 * calls ErrorHttpError directly.
 */
package com.melvivik.tell.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evsara.mdt.network.utils.ErrorHttpError;
import com.melvivik.tell.AppHost;
import com.melvivik.tell.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dialogs.ErrorDialog;
import stubserver.StubServer;

/** Sign-in's error paths: each refused sign-in stays on the sign-in screen with the app's error dialog. */
@RunWith(RobolectricTestRunner.class)
public class SignInErrorsTest {
    /**
     * Expected for four cases: a seven-digit test ID, a one-character access code, an unknown test
     * ID and a wrong access code.
     */
    private static final String INCORRECT = "The Access Code or Test ID is incorrect.";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;
    private AppHost host;

    @Before
    public void startAtHome() throws Exception {
        server = AppHost.startServer(tmp.newFolder());
        host = new AppHost();
        host.home();
        host.current().findViewById(R.id.btnStart).performClick();
        // Lets the app run 500 ms so the sign-in screen is current; signInRefused asserts that it
        // is a SignInActivity.
        host.follow(500);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs in on the sign-in screen and returns the message of the error dialog it shows. */
    private String signInRefused(String testId, String accessCode) {
        Activity signIn = host.current();
        assertTrue(signIn instanceof SignInActivity);
        host.typeSignIn(testId, accessCode);
        signIn.findViewById(R.id.btnStart).performClick();
        // A 20 s wall-clock budget: the loop follows 200 ms at a time and looks the dialog up by
        // its tag after each step, so a dialog that never appears leaves null and fails the next
        // assertion.
        long end = System.currentTimeMillis() + 20000;
        ErrorDialog dialog = null;
        while (dialog == null && System.currentTimeMillis() < end) {
            host.follow(200);
            dialog = (ErrorDialog) ((AppCompatActivity) signIn).getSupportFragmentManager().findFragmentByTag("ERROR_DIALOG_TAG");
        }
        assertNotNull("an error dialog", dialog);
        // Compared by identity: a refused sign-in must neither start another screen nor finish
        // this one.
        assertTrue("still on the sign-in screen", host.current() == signIn && !signIn.isFinishing());
        return ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void assertFieldsCleared() {
        assertEquals("", ((TextView) host.current().findViewById(R.id.etTestId)).getText().toString());
        assertEquals("", ((TextView) host.current().findViewById(R.id.etAccessCode)).getText().toString());
    }

    @Test
    public void aTestIdOfSevenDigitsIsAWrongPinFormat() {
        assertEquals(INCORRECT, signInRefused("2089000", "135792"));
        assertFieldsCleared();
    }

    @Test
    public void anAccessCodeOfOneCharacterIsRefused() {
        assertEquals(INCORRECT, signInRefused("20890001", "1"));
        assertFieldsCleared();
    }

    @Test
    public void anUnknownTestIdIsRefusedByTheServer() throws Exception {
        assertEquals(INCORRECT, signInRefused("11112222", "135792"));
        assertFieldsCleared();
        assertEquals(null, AppHost.serverSession(server, "11112222"));
    }

    @Test
    public void aWrongAccessCodeIsRefusedByTheServer() throws Exception {
        assertEquals(INCORRECT, signInRefused("20890001", "135793"));
        assertFieldsCleared();
        assertEquals("no session started", null, AppHost.serverSession(server, "20890001"));
    }

    /** An HTTP error's message carries the details of its latest reply only, not every earlier one's too. */
    @Test
    public void anHttpErrorKeepsOnlyItsLatestDetails() {
        // The first call leaves details for an earlier reply; the second must return only its own,
        // after the 404 prefix.
        ErrorHttpError.getMDTErrorHttpErrorExtraInfo(404, "no test 11112222");
        assertEquals("Not Found:no test 33334444", ErrorHttpError.getMDTErrorHttpErrorExtraInfo(404, "no test 33334444").getMsg());
    }

    @Test
    public void aDeviceWithoutNetworkShowsNoNetwork() {
        server.stop();
        // With the server already stopped, being offline must be reported as no network rather
        // than as unreachable services.
        host.setOnline(false);
        try {
            assertEquals(host.current().getString(R.string.no_network_message), signInRefused("20890001", "135792"));
        } finally {
            // the engine's reachability outlives this test's app
            host.setOnline(true);
        }
    }

    @Test
    public void anUnreachableServerOnANetworkShowsServicesUnavailable() {
        server.stop();
        // Online but with nothing listening, the message comes from the engine's
        // ServicesNotReachableError, and the fields are cleared as for a refusal.
        assertEquals(com.evsara.mdt.system.Error.ServicesNotReachableError.getMsg(), signInRefused("20890001", "135792"));
        assertFieldsCleared();
    }
}
