/*
 * Runs four spoken items that use videos or take two recordings, under Robolectric on a fixed
 * 1280×800 mdpi screen. Each test runs against a stub server started on a fresh temporary folder
 * and stopped afterwards. Each test signs a new Speaker in and reaches the item's fragment. It
 * checks the sequence played before recording through playUntilRecording, then presses Next once
 * per answer and asserts every recording the server received.
 */
package com.melvivik.tell.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melvivik.tell.AppHost;
import com.melvivik.tell.R;
import com.melvivik.tell.fragments.tests.DescribeVideoTestFragment;
import com.melvivik.tell.fragments.tests.ListenWatchExplainTestFragment;
import com.melvivik.tell.fragments.tests.PassageRetellTestFragment;
import com.melvivik.tell.fragments.tests.ReadAloudTestFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** Spoken items with videos or two answers (2063, 2079, 2080, 3051) in real tests served by the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class SpeechStepsItemsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;
    private Speaker student;

    @Before
    public void start() throws Exception {
        server = AppHost.startServer(tmp.newFolder());
        // The same Speaker number as in SpeechItemsTest, with a new Speaker made for every test.
        student = new Speaker(3277);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** 2063: the passage read aloud after its prompt, then the spoken question answered: two recordings. */
    @Test
    public void readAloudRecordsPassageThenAnswer() throws Exception {
        ReadAloudTestFragment item = student.signInAndReach("20630001", ReadAloudTestFragment.class);
        TextView passage = item.getView().findViewById(R.id.tvReadAloud);
        // Only the passage's opening is compared, so the rest of its text can change without
        // breaking the test.
        assertTrue(passage.getText().toString().startsWith("Sam has a red kite."));
        assertEquals("a", student.playUntilRecording());
        assertEquals(ContextCompat.getColor(item.getContext(), R.color.black), passage.getCurrentTextColor());
        student.next();
        // After the first Next the passage turns to the inactive colour while the spoken question
        // follows in the same item.
        assertEquals("the passage greyed", ContextCompat.getColor(item.getContext(), R.color.test_read_words_inactive), passage.getCurrentTextColor());
        assertEquals("the question", "a", student.playUntilRecording());
        student.next();
        // Two recordings of one item: the first id stays the same and the second gains a trailing
        // 1 or 2, one per recording.
        student.assertUploadedRecording(server, "20630001", 20631, 206311);
        student.assertUploadedRecording(server, "20630001", 20631, 206312);
    }

    /** 2079: instruction, the video, instruction, the video again, the prompt; then the retelling is recorded. */
    @Test
    public void passageRetellRecordsAfterTheVideoTwice() throws Exception {
        PassageRetellTestFragment item = student.signInAndReach("20790001", PassageRetellTestFragment.class);
        // 'v' marks each video and 'a' each audio step, matching instruction, video, instruction,
        // video, prompt in the method's comment.
        assertEquals("avava", student.playUntilRecording());
        student.next();
        student.assertUploadedRecording(server, "20790001", 20791, 20791);
    }

    /** 2080: the video, instruction, the video again, then the picture with question 1; question 2 after Next: two recordings. */
    @Test
    public void listenWatchExplainRecordsTwoAnswers() throws Exception {
        ListenWatchExplainTestFragment item = student.signInAndReach("20800001", ListenWatchExplainTestFragment.class);
        ImageView picture = item.getView().findViewById(R.id.ivPicture);
        // No audio comes before the first video here, so the string starts with 'v'; the picture
        // is checked only once recording has begun.
        assertEquals("vava", student.playUntilRecording());
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertNotNull("the picture shown with question 1", picture.getDrawable());
        student.next();
        // Question 2 needs only its own prompt before its recording starts.
        assertEquals("question 2", "a", student.playUntilRecording());
        student.next();
        student.assertUploadedRecording(server, "20800001", 20801, 208011);
        student.assertUploadedRecording(server, "20800001", 20801, 208012);
    }

    /** 3051: prompt, the video, prompt, the video again, prompt; then the description is recorded. */
    @Test
    public void describeVideoRecordsAfterTheVideoTwice() throws Exception {
        // The returned fragment is not needed; only the play sequence and the upload are checked.
        student.signInAndReach("30510001", DescribeVideoTestFragment.class);
        assertEquals("avava", student.playUntilRecording());
        student.next();
        student.assertUploadedRecording(server, "30510001", 30511, 30511);
    }
}
