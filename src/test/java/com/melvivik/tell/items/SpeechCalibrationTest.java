package com.melvivik.tell.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.evsara.mdt.media.MediaManager;
import com.google.gson.JsonObject;
import com.melvivik.tell.AppHost;
import com.melvivik.tell.R;
import com.melvivik.tell.fragments.tests.BaseTestFragment;
import com.melvivik.tell.fragments.tests.BreatherFragment;
import com.melvivik.tell.fragments.tests.MicCalibrationFragment;
import com.melvivik.tell.fragments.tests.PickPictureTestFragment;
import com.melvivik.tell.fragments.tests.VideoInstructionFragment;
import com.melvivik.tell.fragments.tests.VideoIntroFragment;
import com.melvivik.tell.fragments.tests.VolumeCalibrationFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * The units TellTest.build adds before and between the items of a calibration test (20890002):
 * volume video, volume check, mic video, mic check, overall video, breather, section video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class SpeechCalibrationTest {
    private static final String TEST = "20890002";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = AppHost.startServer(tmp.newFolder());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The checks passed in order (the mic check refusing Next while the student is silent), then the
     * videos and the breather move on by themselves. One run per class: the test is taken once.
     */
    @Test
    public void checksPassedThenVideosAndBreatherLeadToTheItems() throws Exception {
        Speaker student = new Speaker(0);
        AppHost host = student.host;
        BaseTestFragment volumeVideo = student.signInAndReach(TEST, VideoInstructionFragment.class);
        View ownNext = volumeVideo.getView().findViewById(R.id.btnNext);
        assertFalse("no skipping the first play", ownNext.isEnabled());
        host.finishVideo();
        assertTrue(ownNext.isEnabled());
        assertEquals(View.VISIBLE, volumeVideo.getView().findViewById(R.id.ivReply).getVisibility());
        ownNext.performClick();

        passVolumeCheck(host);

        // the mic video played twice (its replay icon): the second end moves on without Next
        BaseTestFragment micVideo = host.followUntilUnit(VideoInstructionFragment.class, 20000);
        assertNotSame(volumeVideo, micVideo);
        host.finishVideo();
        // the replay icon, on the 1280x800 screen, takes a finger's tap at its place
        View replay = micVideo.getView().findViewById(R.id.ivReply);
        float[] at = TextStudent.centre(replay);
        View window = host.current().getWindow().getDecorView();
        assertTrue("the replay icon is on the screen", at[0] < window.getWidth() && at[1] < window.getHeight());
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        host.idle(100);
        assertEquals("the video plays again", View.GONE, replay.getVisibility());
        host.finishVideo();
        BaseTestFragment mic = host.followUntilUnit(MicCalibrationFragment.class, 20000);
        assertTrue(String.valueOf(mic), mic instanceof MicCalibrationFragment);
        // silent: the recorder runs, Next stays off
        for (int t = 0; t < 300; t++) {
            student.tick();
        }
        assertTrue(MediaManager.getInstance().isRecorderPlaying());
        assertFalse("no Next below the mic threshold", student.nextEnabled());
        assertNull(shadowOf(host.current()).peekNextStartedActivity());
        assertEquals("not started before the mic check", 0, calls());
        student.amplitude = 3277;
        long end = System.currentTimeMillis() + 20000;
        while (!student.nextEnabled() && System.currentTimeMillis() < end) {
            student.tick();
        }
        assertTrue("the voice passed the mic threshold", student.nextEnabled());
        student.next();

        // the test starts at the server after the mic check; the overall video moves on 15 s after its end
        BaseTestFragment overall = host.followUntilUnit(VideoIntroFragment.class, 20000);
        assertEquals(1, calls());
        host.finishVideo();
        long looper = untilReplaced(host, overall);
        assertTrue(String.valueOf(looper), looper >= 15000 && looper < 25000);
        BaseTestFragment breather = host.testFragment();
        assertTrue(String.valueOf(breather), breather instanceof BreatherFragment);
        looper = untilReplaced(host, breather);
        assertTrue(String.valueOf(looper), looper >= 5000 && looper < 9000);
        assertTrue("the section video", host.testFragment() instanceof VideoIntroFragment);
        assertTrue(host.playUntilUnit(PickPictureTestFragment.class, 20000) instanceof PickPictureTestFragment);
    }

    /** The volume check: Next off until the student moves the volume bar, then Next. */
    private static void passVolumeCheck(AppHost host) {
        BaseTestFragment check = host.followUntilUnit(VolumeCalibrationFragment.class, 20000);
        assertTrue(String.valueOf(check), check instanceof VolumeCalibrationFragment);
        View next = host.current().findViewById(R.id.btnNext);
        host.idle(4000);
        assertFalse("the bar not moved yet", next.isEnabled());
        SeekBar bar = host.current().findViewById(R.id.sbVolume);
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue("the bar moved", next.isEnabled());
        next.performClick();
        host.idle(100);
    }

    private int calls() throws Exception {
        JsonObject session = AppHost.serverSession(server, TEST);
        return session == null || !session.has("calls") ? 0 : session.getAsJsonArray("calls").size();
    }

    /** Runs the looper until the unit shown is another; returns the looper time that took. */
    private static long untilReplaced(AppHost host, BaseTestFragment unit) {
        long start = SystemClock.uptimeMillis();
        long end = System.currentTimeMillis() + 30000;
        while ((host.testFragment() == unit || host.testFragment() == null) && System.currentTimeMillis() < end) {
            host.idle(100);
        }
        assertNotSame("the unit moved on", unit, host.testFragment());
        return SystemClock.uptimeMillis() - start;
    }
}
