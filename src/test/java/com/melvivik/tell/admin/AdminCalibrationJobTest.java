/*
 * Signs in to test 20890002 through AdminFlow, plays to the volume check and turns the music
 * stream to zero, then waits for the check to start another activity. AdminFlow then opens the
 * admin screen for VOLUME_CALIBRATION_ZERO and takes the passcode and Try again, whose result is
 * checked before closing. The same check fragment must come back and end again only after its full
 * time. The server must never have received a RESUMED state.
 */
package com.melvivik.tell.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.widget.TextView;

import com.melvivik.tell.AppHost;
import com.melvivik.tell.R;
import com.melvivik.tell.activities.AdminActivity;
import com.melvivik.tell.fragments.admins.AdminTryAgainFragment;
import com.melvivik.tell.fragments.tests.BaseTestFragment;
import com.melvivik.tell.fragments.tests.VolumeCalibrationFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The volume check ends with the volume at zero: admin passcode, Try again, and the check starts over. */
@RunWith(RobolectricTestRunner.class)
public class AdminCalibrationJobTest {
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

    /** Runs the looper until the test screen starts another activity (the volume check's 15 s end). */
    private static boolean untilStarted(AppHost host, long looperMillis) {
        // Steps the looper 500 ms at a time, at most looperMillis in all, stopping once an
        // activity start is queued; peeking leaves that start in the queue.
        for (long t = 0; t < looperMillis && shadowOf(host.current()).peekNextStartedActivity() == null; t += 500) {
            host.idle(500);
        }
        return shadowOf(host.current()).peekNextStartedActivity() != null;
    }

    @Test
    public void volumeLeftAtZeroOpensAdminAndTryAgainStartsTheCheckOver() throws Exception {
        AppHost host = AdminFlow.signIn("20890002");
        BaseTestFragment check = host.playUntilUnit(VolumeCalibrationFragment.class, 20000);
        assertTrue(String.valueOf(check), check instanceof VolumeCalibrationFragment);
        Activity test = host.current();
        AudioManager audio = (AudioManager) test.getSystemService(Context.AUDIO_SERVICE);
        // the device's volume turned all the way down during the check
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Allows 25 s of looper time for a check that ends at 15 s.
        assertTrue("the check ended", untilStarted(host, 25000));
        AdminFlow admin = AdminFlow.open(host, AdminActivity.AdminState.VOLUME_CALIBRATION_ZERO);
        // The bullets count the admin pages: the passcode page is the first of two, Try again the
        // second.
        assertEquals("1/2", admin.bullets());
        admin.passcode("200314");
        assertTrue(admin.fragment() instanceof AdminTryAgainFragment);
        assertEquals("2/2", admin.bullets());
        assertEquals(test.getString(R.string.admin_volcalib_desc1), text(admin, R.id.tvAdminDesc1));
        assertEquals(test.getString(R.string.admin_volcalib_desc2), text(admin, R.id.tvAdminDesc2));
        admin.click(R.id.btnTryAgain);
        // Try again returns RESULT_OK with the admin state in ResultStateKey and no
        // AdminControlState extra, since no reason was given.
        assertEquals(Activity.RESULT_OK, admin.resultCode());
        assertEquals(AdminActivity.AdminState.VOLUME_CALIBRATION_ZERO, admin.resultData().getSerializableExtra("ResultStateKey"));
        assertFalse("no reason: no RESUMED state", admin.resultData().hasExtra("AdminControlState"));
        admin.close();

        // the same check again, Next off, its 15 s running: still at zero, it ends the same way
        assertSame(check, host.testFragment());
        assertFalse(test.findViewById(R.id.btnNext).isEnabled());
        assertNull(shadowOf(test).peekNextStartedActivity());
        // Split as 10 s with no start, then up to 10 s more that must see one, so the rerun ends
        // between 10 and 20 s.
        host.idle(10000);
        assertNull("not before its 15 s", shadowOf(test).peekNextStartedActivity());
        assertTrue("the check ran again", untilStarted(host, 10000));
        AdminFlow.open(host, AdminActivity.AdminState.VOLUME_CALIBRATION_ZERO);
        // Checked over the states' joined text, so any state containing RESUMED fails.
        assertFalse(AppHost.serverStates(server, "20890002").toString(), AppHost.serverStates(server, "20890002").toString().contains("RESUMED"));
    }

    private static String text(AdminFlow admin, int id) {
        return ((TextView) admin.activity().findViewById(id)).getText().toString();
    }
}
