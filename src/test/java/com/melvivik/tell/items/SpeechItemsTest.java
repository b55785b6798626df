/*
 * Drives five items answered with a single recording, plus one recorder case, under Robolectric on
 * a fixed 1280×800 mdpi screen. Before each test a stub server starts on a fresh temporary folder
 * and a new Speaker is made, and after each test the server is stopped. Each item test signs in
 * with a test id and reaches the item's fragment. It then checks what plays before recording
 * begins, presses Next and asserts the uploaded recording. The last test drives AudioRecorderImpl
 * directly and counts its finish callbacks, and responses reads a private list by reflection.
 */
package com.melvivik.tell.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evsara.mdt.media.AudioRecorder;
import com.evsara.mdt.media.AudioRecorderImpl;
import com.evsara.mdt.test.responses.Response;
import com.melvivik.tell.AppHost;
import com.melvivik.tell.R;
import com.melvivik.tell.fragments.tests.ActBySpeakingTestFragment;
import com.melvivik.tell.fragments.tests.AudioPromptTestFragment;
import com.melvivik.tell.fragments.tests.BaseTestFragment;
import com.melvivik.tell.fragments.tests.NameObjectTestFragment;
import com.melvivik.tell.fragments.tests.ReadWordsTestFragment;
import com.melvivik.tell.fragments.tests.RecognizeLetterTestFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/** Items answered with one recording (2050, 2065, 2074, 2084, 3002) in real tests served by the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class SpeechItemsTest {
    /**
     * A new folder tree for each test method, deleted after it, so stored test data never carries
     * over from one test to the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;
    private Speaker student;

    @Before
    public void start() throws Exception {
        // The server's store lives in a fresh subfolder of the rule's folder; this works because
        // rules wrap the @Before methods, so the folder exists by now.
        server = AppHost.startServer(tmp.newFolder());
        student = new Speaker(3277);
    }

    @After
    public void stopServer() {
        // Stopping in @After runs even when an assertion fails, so no server outlives its test.
        server.stop();
    }

    /** 2050: the instruction, then the prompt, then the answer is recorded (the prompt is not replayed for ever). */
    @Test
    public void audioResponseRecordsAfterInstructionAndPrompt() throws Exception {
        student.signInAndReach("20500001", AudioPromptTestFragment.class);
        // Each letter of the returned string stands for one step played before recording, as the
        // message lists them: here two audio steps.
        assertEquals("instruction, prompt", "aa", student.playUntilRecording());
        assertTrue(student.nextEnabled());
        student.next();
        // The last two ids are equal for a one-recording item; the two-answer items in
        // SpeechStepsItemsTest keep the first id and give the second a trailing 1 or 2.
        student.assertUploadedRecording(server, "20500001", 20501, 20501);
    }

    /** 2065: the words are grey while the prompt plays and black while the answer is recorded. */
    @Test
    public void readWordsRecordsTheWordsRead() throws Exception {
        ReadWordsTestFragment item = student.signInAndReach("20650001", ReadWordsTestFragment.class);
        LinearLayout words = item.getView().findViewById(R.id.llWordsContainer);
        assertEquals(3, words.getChildCount());
        assertEquals("cat", ((TextView) words.getChildAt(0)).getText().toString());
        int grey = ContextCompat.getColor(item.getContext(), R.color.test_read_words_inactive);
        // The third word is checked in the inactive colour before playback and in black once
        // recording starts, so the colour change is tied to the recording step.
        assertEquals(grey, ((TextView) words.getChildAt(2)).getCurrentTextColor());
        assertEquals("a", student.playUntilRecording());
        assertEquals(ContextCompat.getColor(item.getContext(), R.color.black), ((TextView) words.getChildAt(2)).getCurrentTextColor());
        student.next();
        student.assertUploadedRecording(server, "20650001", 20651, 20651);
    }

    /** 2074: the picture, then prompt, instruction and prompt again before the answer is recorded. */
    @Test
    public void actBySpeakingRecordsAfterPromptInstructionPrompt() throws Exception {
        ActBySpeakingTestFragment item = student.signInAndReach("20740001", ActBySpeakingTestFragment.class);
        // A non-null drawable is the only check that the picture loaded; its content is not
        // compared.
        assertTrue("the picture", ((ImageView) item.getView().findViewById(R.id.ivPicture)).getDrawable() != null);
        assertEquals("prompt, instruction, prompt", "aaa", student.playUntilRecording());
        student.next();
        student.assertUploadedRecording(server, "20740001", 20741, 20741);
    }

    /**
     * 2084: the letters turn black and the answer is recorded; a second Next handling for the same
     * question adds the recording once.
     */
    @Test
    public void recognizeLetterAddsItsRecordingOnce() throws Exception {
        RecognizeLetterTestFragment item = student.signInAndReach("20840001", RecognizeLetterTestFragment.class);
        LinearLayout letters = item.getView().findViewById(R.id.llWordsContainer);
        assertEquals("b", ((TextView) letters.getChildAt(0)).getText().toString());
        assertEquals(4, letters.getChildCount());
        assertEquals("a", student.playUntilRecording());
        student.next();
        // a second Next handling of the same question while the Next sound plays (the timer's end)
        student.host.container().timerDidFinished();
        // Exactly one response after both Next handlings shows the second handling did not add a
        // duplicate.
        assertEquals(1, responses(item).size());
        student.assertUploadedRecording(server, "20840001", 20841, 20841);
    }

    /** 3002: the object's picture, the prompt, then the recorded name. */
    @Test
    public void nameObjectRecordsTheName() throws Exception {
        NameObjectTestFragment item = student.signInAndReach("30020001", NameObjectTestFragment.class);
        assertTrue("the picture", ((ImageView) item.getView().findViewById(R.id.ivPicture)).getDrawable() != null);
        assertEquals("a", student.playUntilRecording());
        student.next();
        student.assertUploadedRecording(server, "30020001", 30021, 30021);
    }

    /** A recording started while the last one is paused ends the paused one first, so the two never share the microphone. */
    @Test
    public void aNewRecordingEndsThePausedOneFirst() throws Exception {
        AudioRecorderImpl recorder = new AudioRecorderImpl();
        // Atomic so that an increment made by the callback, on whatever thread it runs, is seen by
        // the test thread.
        AtomicInteger finished = new AtomicInteger();
        // Only successful finishes are counted; the error callback leaves the count alone.
        recorder.setListener(new AudioRecorder.AudioRecorderListener() {
            @Override
            public void audioRecorderDidFinishRecording_successfully(boolean isMaxDurationSeconds, File audioRecording, File audioRawRecording, Response response) {
                finished.incrementAndGet();
            }

            @Override
            public void audioRecorderDidFinishRecording_error(File audioRecording, File audioRawRecording) {
            }
        });
        // A null destination file; the same numbers are passed to both starts so the two
        // recordings differ only in timing.
        recorder.recordWithDestinationFile_andInitSilence_andEndSilence_andMaxDuration_andType(null, 5000, 5000, 60000, AudioRecorder.RecordingType.RECORDING_TYPE_AU);
        // Polls every 10 ms until the recorder leaves the stopped state, so the pause below acts
        // on a started recording; this loop has no time limit.
        while (recorder.isStopped()) {
            Thread.sleep(10);
        }
        recorder.pause();
        recorder.recordWithDestinationFile_andInitSilence_andEndSilence_andMaxDuration_andType(null, 5000, 5000, 60000, AudioRecorder.RecordingType.RECORDING_TYPE_AU);
        // Checked with no wait, so the paused recording's success callback must have run before
        // the second start returned.
        assertEquals("the paused recording ended", 1, finished.get());
        while (recorder.isStopped()) {
            Thread.sleep(10);
        }
        recorder.stop();
        // Waits at most 200 × 10 ms, about 2 s, for the second callback after stop; the count is
        // checked after the loop, so a late callback shows as a failed assertion rather than a
        // hang.
        for (int i = 0; i < 200 && finished.get() < 2; i++) {
            Thread.sleep(10);
        }
        assertEquals(2, finished.get());
    }

    @SuppressWarnings("unchecked")
    static List<Object> responses(BaseTestFragment item) throws Exception {
        // Reads the private responses field declared on BaseTestFragment itself, so it works for
        // any subclass instance; the cast is unchecked and holds only while that field is a List.
        java.lang.reflect.Field field = BaseTestFragment.class.getDeclaredField("responses");
        field.setAccessible(true);
        return (List<Object>) field.get(item);
    }
}
