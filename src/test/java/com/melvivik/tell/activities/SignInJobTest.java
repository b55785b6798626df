/*
 * Signs in through the UI against the stub server and follows the app to the test screen, then
 * checks the result on both sides. On the device, the sign-in screen has finished, the access code
 * is stored, and the descriptor, definition and every known resource file are on disk, with the
 * progress label at the full count. At the server, one started session exists and its DOWNLOADING
 * state arrives. A new server in a fresh temporary folder is started before the test and stopped
 * after it.
 */
package com.melvivik.tell.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.evsara.mdt.resources.SystemResource;
import com.evsara.mdt.test.TestMgr;
import com.google.gson.JsonObject;
import com.melvivik.tell.test.TELLTestMgr;
import com.melvivik.tell.AppHost;
import com.melvivik.tell.R;
import com.melvivik.tell.TellApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.tell.model.TellResource;

import stubserver.StubServer;

/** Sign in with a test ID and access code against the stub server, the test downloaded and opened. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer(tmp.newFolder());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void signInDownloadsTheTestStartsItsSessionAndOpensIt() throws Exception {
        AppHost host = new AppHost();
        host.home();
        host.current().findViewById(R.id.btnStart).performClick();
        Activity signIn = host.follow(500);
        assertTrue(signIn instanceof SignInActivity);
        host.typeSignIn("20890001", "135792");
        TextView testId = signIn.findViewById(R.id.etTestId);
        // Eight typed digits show grouped 3-2-3; the stored access code checked later is grouped
        // 3-2-1, so "135792" becomes "135-79-2".
        assertEquals("formatted as typed", "208-90-001", testId.getText().toString());
        TextView progress = signIn.findViewById(R.id.tvDownloadProgress);
        // the keyboard's done action on the test ID field
        testId.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);

        // Polls up to 30 s of wall time; describe names whatever screen was reached if it is not
        // the test.
        Activity test = host.followUntil(TestContainerActivity.class, 30000);
        assertTrue(AppHost.describe(test), test instanceof TestContainerActivity);
        assertTrue("the sign-in screen closed", signIn.isFinishing());
        assertEquals("135-79-2", TellApplication.getInstance().getStoredAccessCode());

        // the definition, the descriptor and every resource of the test on the device
        File testDir = new File(TestMgr.getTestPath("135792", "20890001"));
        assertTrue(new File(testDir, "descriptor.plist").isFile());
        assertTrue(new File(testDir, TestMgr.testDefinitionFilename).isFile());
        com.melvivik.tell.test.TellTest current = (com.melvivik.tell.test.TellTest) TELLTestMgr.getInstance().getCurrentTest();
        // every resource the run uses (the calibration videos not, with calibration off)
        int count = 0;
        for (TellResource r : current.getTestRepresentation().getResources()) {
            SystemResource resource = TELLTestMgr.getInstance().getResourceMgr().getResource(r.getRid());
            // Only resources the resource manager knows are counted, and each of them must have
            // its file.
            if (resource != null) {
                assertTrue(r.getRid(), new File(resource.getStorageFilePath()).isFile());
                count++;
            }
        }
        // 16 = 1 overall video + 1 section video + 2 items x (1 prompt + 3 pictures + 3
        // highlighted).
        assertEquals("overall video, section video, 2 x (prompt + 3 pictures + 3 highlighted)", 16, count);
        assertEquals("Downloading: " + count + "/" + count, progress.getText().toString());

        // the server: the session started (a master call), the DOWNLOADING state received
        JsonObject session = AppHost.serverSession(server, "20890001");
        assertEquals("STARTED", session.get("status").getAsString());
        assertEquals(1, session.getAsJsonArray("calls").size());
        // The state may reach the server after the session call, so the app is followed for up to
        // 10 s until it does.
        assertTrue(host.followUntilServerState(server, "20890001", "DOWNLOADING", 10000));
    }
}
