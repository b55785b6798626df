package com.melvivik.tell.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melvivik.tell.AppHost;
import com.melvivik.tell.R;
import com.melvivik.tell.fragments.tests.BaseTestFragment;
import com.melvivik.tell.fragments.tests.CompleteSentenceTestFragment;
import com.melvivik.tell.fragments.tests.DescribePictureTestFragment;
import com.melvivik.tell.fragments.tests.ReadAndSummTestFragment;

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
 * Typed answers (2051, 2067, 2073) through the app's own keyboard view, in real tests served by the
 * stub server; the system keyboard stays off. Each answer reaches the server as its .txt response.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class TextTypedItemsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;
    private final TextStudent student = new TextStudent();

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer(tmp.newFolder());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * 2067: the missing word typed into the sentence's field; shift types one capital, a double shift
     * keeps caps, undo takes back to the last '-', redo restores it, backspace on the tail undo restores
     * and selects, at most 15 characters, done closes the keyboard.
     */
    @Test
    public void completeSentenceTypedWithShiftCapsUndoRedoAndDone() throws Exception {
        CompleteSentenceTestFragment item = student.signInAndReach("20670001", CompleteSentenceTestFragment.class);
        ViewGroup sentence = item.getView().findViewById(R.id.flSentence);
        EditText field = null;
        for (int i = 0; i < sentence.getChildCount(); i++) {
            if (sentence.getChildAt(i) instanceof EditText) {
                field = (EditText) sentence.getChildAt(i);
            }
        }
        assertNotNull(field);
        assertEquals("the system keyboard stays off", false, field.getShowSoftInputOnFocus());
        assertEquals(View.GONE, student.keyboard().getVisibility());
        student.tap(field);
        assertEquals("the app's keyboard opens", View.VISIBLE, student.keyboard().getVisibility());

        student.press("shift");
        student.type("sun");
        student.press("?123");
        student.press("-");
        student.press("ABC");
        student.press("shift");
        student.press("shift");
        student.type("day");
        assertEquals("Sun-DAY", field.getText().toString());
        student.press("undo");
        assertEquals("Sun-", field.getText().toString());
        student.press("redo");
        assertEquals("Sun-DAY", field.getText().toString());
        // backspace on the tail undo restores (selected) leaves the caret at the selection's start
        student.press("delete");
        student.press("undo");
        student.press("delete");
        student.type("y");
        assertEquals("Sun-DAY", field.getText().toString());
        student.press("shift");
        student.type("s and more");
        assertEquals("cut at 15 characters", "Sun-DAYs and mo", field.getText().toString());
        student.press("done");
        assertEquals("done closes the keyboard", View.GONE, student.keyboard().getVisibility());

        student.host.next();
        assertEquals("Sun-DAYs and mo", student.uploaded(server, "20670001", "20671.20671.txt", 90000));
    }

    /** 2051: Next on an empty description warns once, the next Next goes on (stored blank); a typed description is stored. */
    @Test
    public void describePictureWarnsOnceOnEmptyThenStoresTheDescription() throws Exception {
        DescribePictureTestFragment first = student.signInAndReach("20510001", DescribePictureTestFragment.class);
        student.host.next();
        assertTrue("warned", student.confirm("OkDialog"));
        assertSame("the empty answer is refused once", first, student.host.testFragment());
        student.host.next();
        DescribePictureTestFragment second = student.reach(DescribePictureTestFragment.class, first);
        assertTrue("the second Next goes on", second != first);

        EditText field = second.getView().findViewById(R.id.etDescription);
        student.tap(field);
        assertEquals(View.VISIBLE, student.keyboard().getVisibility());
        // capitals at the start and after ". " come by themselves in a sentence field
        student.type("a red ball. it is ");
        student.press("?123");
        student.press("2");
        student.press("#+=");
        student.press("+");
        student.press("123");
        student.press("1");
        student.press("ABC");
        assertEquals("A red ball. It is 2+1", field.getText().toString());
        student.host.next();
        assertEquals(" ", student.uploaded(server, "20510001", "20511.20511.txt", 90000));
        assertEquals("A red ball. It is 2+1", student.uploaded(server, "20510001", "20511.20512.txt", 30000));
    }

    /** 2073: Next is refused while the passage shows; the summary, then the answer to the question, each stored. */
    @Test
    public void readAndSummarizeStoresTheSummaryThenTheAnswer() throws Exception {
        ReadAndSummTestFragment item = student.signInAndReach("20730001", ReadAndSummTestFragment.class);
        View passage = item.getView().findViewById(R.id.tvPassage);
        student.host.next();
        assertTrue("refused while the passage shows", student.confirm("OkDialog"));
        assertEquals("then the passage gives way to the summary", View.GONE, passage.getVisibility());

        EditText summary = item.getView().findViewById(R.id.etSummary);
        assertTrue("the summary box takes the focus", summary.isFocused());
        assertEquals(View.VISIBLE, student.keyboard().getVisibility());
        student.type("bees make honey");
        assertEquals("Bees make honey", summary.getText().toString());
        student.host.next();
        student.finishPrompt();

        BaseTestFragment same = student.host.testFragment();
        assertSame("the question follows in the same item", item, same);
        EditText answer = item.getView().findViewById(R.id.etAnswer);
        assertEquals(View.VISIBLE, answer.getVisibility());
        student.tap(answer);
        student.type("honey");
        assertEquals("Honey", answer.getText().toString());
        student.host.next();
        assertEquals("Bees make honey", student.uploaded(server, "20730001", "20731.207311.txt", 90000));
        assertEquals("Honey", student.uploaded(server, "20730001", "20731.207312.txt", 30000));
    }
}
