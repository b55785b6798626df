/*
 * Each test signs in to test 20890001 through AdminFlow against a stub server started fresh in a
 * temporary folder, then leaves the app for a time or a number of trips and checks whether the
 * admin screens open in TEST state. When they do, AdminFlow walks the steps: passcode, then a
 * choice of resolution, then (for Resume) a reason. It also hands the admin's result back to the
 * test screen. The checks then read the test screen's state and the list of states the server
 * recorded for the test, so the order of sign-in, leaving, admin steps and close matters.
 */
package com.melvivik.tell.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evsara.mdt.media.MediaManager;
import com.melvivik.tell.AppHost;
import com.melvivik.tell.R;
import com.melvivik.tell.activities.AdminActivity;
import com.melvivik.tell.activities.WelcomeActivity;
import com.melvivik.tell.fragments.admins.AdminChooseResolutionFragment;
import com.melvivik.tell.fragments.admins.AdminCodeFragment;
import com.melvivik.tell.fragments.admins.AdminReasonFragment;
import com.melvivik.tell.fragments.tests.BaseTestFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.StubServer;

/** A test left too long or too often opens the admin screens; Resume with a reason, or Start new. */
@RunWith(RobolectricTestRunner.class)
public class AdminTestJobsTest {
    /**
     * A new folder per test gives each server its own store, so states recorded in one test never
     * show in the other.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;

    /**
     * Runs before each test, so the server is up before AdminFlow.signIn talks to it.
     */
    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer(tmp.newFolder());
    }

    /**
     * JUnit runs this after each test even when it fails, so no server outlives its test.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void awayFifteenSecondsThenPasscodeResumeAndReasonGoOnWithTheTest() throws Exception {
        AppHost host = AdminFlow.signIn("20890001");
        Activity test = host.current();
        BaseTestFragment unit = host.testFragment();
        assertTrue("the overall video plays", MediaManager.getInstance().isMoviePlaying());

        // 14900 ms stays below the limit and the next trip of 15000 ms opens the admin screen, so
        // the limit lies between the two.
        host.leaveAndReturn(14900);
        assertNull("under 15 s: no admin", shadowOf(test).peekNextStartedActivity());
        // A return with no admin is still reported; waitFor polls every 100 ms for up to 10 s of
        // real time, since the state may reach the server only after a while.
        assertTrue(AdminFlow.waitFor(() -> AppHost.serverStates(server, "20890001").contains("RESUMED NO_ADMIN_ACTION")));

        host.leaveAndReturn(15000);
        AdminFlow admin = AdminFlow.open(host, AdminActivity.AdminState.TEST);
        assertFalse("the video waits", MediaManager.getInstance().isMoviePlaying());
        assertTrue(admin.fragment() instanceof AdminCodeFragment);
        // One more bullet is filled per step: 1/3 on the passcode, 2/3 on the choice, 3/3 on the
        // reason.
        assertEquals("steps: 1 of 3", "1/3", admin.bullets());
        admin.passcode("200314");
        assertTrue(admin.fragment() instanceof AdminChooseResolutionFragment);
        assertEquals("2/3", admin.bullets());
        admin.click(R.id.btnResume);
        assertTrue(admin.fragment() instanceof AdminReasonFragment);
        assertEquals("3/3", admin.bullets());
        admin.click(R.id.btnStudent);

        // resultCode also asserts that the admin screen is finishing.
        assertEquals(Activity.RESULT_OK, admin.resultCode());
        assertEquals("STUDENT", admin.resultData().getStringExtra("AdminControlState"));
        // close hands RESULT_OK to the test screen and resumes it, since that screen is not
        // finishing.
        admin.close();
        assertSame("the test goes on where it was", test, host.current());
        assertFalse(test.isFinishing());
        assertSame(unit, host.testFragment());
        assertTrue(MediaManager.getInstance().isMoviePlaying());
        assertTrue(AppHost.serverStates(server, "20890001").toString(),
                AdminFlow.waitFor(() -> AppHost.serverStates(server, "20890001").contains("RESUMED STUDENT")));
        // After more looper time, the states from the first RESUMED STUDENT onward must hold no
        // NO_ADMIN_ACTION; indexOf cannot be -1 here because the wait above found that state.
        host.idle(1000);
        List<String> states = AppHost.serverStates(server, "20890001");
        assertFalse("no NO_ADMIN_ACTION after the admin's reason: " + states,
                states.subList(states.indexOf("RESUMED STUDENT"), states.size()).contains("RESUMED NO_ADMIN_ACTION"));
    }

    @Test
    public void fiveTripsAwayThenAWrongPasscodeIsClearedAndStartNewClosesTheTest() throws Exception {
        AppHost host = AdminFlow.signIn("20890001");
        Activity test = host.current();
        // Four trips of 100 ms stay under the count, and the fifth opens the admin screen.
        for (int i = 0; i < 4; i++) {
            host.leaveAndReturn(100);
        }
        assertNull("four short trips: no admin", shadowOf(test).peekNextStartedActivity());
        host.leaveAndReturn(100);
        AdminFlow admin = AdminFlow.open(host, AdminActivity.AdminState.TEST);

        admin.passcode("123456");
        // A wrong passcode shows the error dialog under this tag; its positive button dismisses
        // it, and the field is then empty on the same code step.
        DialogFragment dialog = (DialogFragment) admin.activity().getSupportFragmentManager().findFragmentByTag("ErrorDialogTag");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        assertEquals(test.getString(R.string.signin_passcode_incorrect),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle(200);
        assertEquals("", ((EditText) admin.activity().findViewById(R.id.etAdminPasscode)).getText().toString());
        assertTrue(admin.fragment() instanceof AdminCodeFragment);

        admin.passcode("200314");
        admin.click(R.id.btnStartNew);
        // Start new ends with RESULT_CANCELED; the test screen finishes on that result, so close
        // does not resume it.
        assertEquals(Activity.RESULT_CANCELED, admin.resultCode());
        admin.close();
        assertTrue("the test screen closes", test.isFinishing());
        assertTrue(host.follow(1000) instanceof WelcomeActivity);
        // Every recorded state must be one of these two, so no reason such as STUDENT reached the
        // server.
        for (String state : AppHost.serverStates(server, "20890001")) {
            assertTrue("no reason sent: " + state, state.equals("DOWNLOADING") || state.equals("RESUMED NO_ADMIN_ACTION"));
        }
    }
}
