/*
 * Checks three items answered by tapping or dragging words, under Robolectric on a fixed 1280×800
 * mdpi screen, each against a stub server started on a fresh temporary folder. A TextStudent
 * drives the screen: taps go to the window at a view's centre, and drags are sent as system drag
 * events. Next is then pressed, and the .txt file the server received is compared with the
 * expected answer. word finds a child view by its exact text, and states reads the move item's
 * kept sentence states through reflection.
 */
package com.melvivik.tell.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvivik.tell.AppHost;
import com.melvivik.tell.R;
import com.melvivik.tell.fragments.tests.FindErrorsTestFragment;
import com.melvivik.tell.fragments.tests.LetterSoundCorrespondenceTestFragment;
import com.melvivik.tell.fragments.tests.MoveTextTestFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Tapped and moved words (2068, 2085, 2062) in real tests served by the stub server, each stored as its .txt response. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class TextTappedItemsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;
    /**
     * Created with the test instance, and JUnit makes a new instance for each test method, so each
     * test gets its own TextStudent and host.
     */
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
     * Searches only the direct children of the container, which must be a ViewGroup, and returns
     * the first TextView whose text equals the given text exactly; a missing word fails the test
     * with an AssertionError instead of returning null.
     */
    private static TextView word(View container, String text) {
        ViewGroup group = (ViewGroup) container;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return (TextView) child;
            }
        }
        throw new AssertionError("no word " + text);
    }

    /** 2068: one wrong word is chosen (a second tap moves the choice); a punctuation mark can't be chosen. */
    @Test
    public void findErrorsStoresTheOneTappedWord() throws Exception {
        FindErrorsTestFragment item = student.signInAndReach("20680001", FindErrorsTestFragment.class);
        View sentence = item.getView().findViewById(R.id.vSentenceContainer);
        // Three taps in order: the later tap on "go" must move the choice off "school", and the
        // tap on the full stop must change nothing.
        student.tap(word(sentence, "school"));
        student.tap(word(sentence, "go"));
        student.tap(word(sentence, "."));
        assertTrue(word(sentence, "go").isSelected());
        assertFalse("one choice", word(sentence, "school").isSelected());
        assertFalse("punctuation is not selectable", word(sentence, ".").isSelected());
        student.host.next();
        // Waits up to 90 s for the upload; the file name joins two ids with a dot, and the stored
        // text is just the chosen word.
        assertEquals("go", student.uploaded(server, "20680001", "20681.20681.txt", 90000));
    }

    /** 2085: after the sound, the matching letter is tapped; the last tap is the one choice. */
    @Test
    public void letterSoundStoresTheTappedLetter() throws Exception {
        LetterSoundCorrespondenceTestFragment item = student.signInAndReach("20850001", LetterSoundCorrespondenceTestFragment.class);
        View letters = item.getView().findViewById(R.id.llWordsContainer);
        // The letter texts carry a space on each side, so both the lookups and the stored answer
        // include them.
        student.tap(word(letters, " p "));
        student.tap(word(letters, " b "));
        assertTrue(word(letters, " b ").isSelected());
        assertFalse("one choice", word(letters, " p ").isSelected());
        student.host.next();
        assertEquals(" b ", student.uploaded(server, "20850001", "20851.20851.txt", 90000));
    }

    /** 2062: "big" dragged over "ran", then dropped before "dog": each place it passed is kept, the sentence as placed is stored. */
    @Test
    public void moveTextStoresTheSentenceWithTheMovedWord() throws Exception {
        MoveTextTestFragment item = student.signInAndReach("20620001", MoveTextTestFragment.class);
        View root = item.getView();
        View sentence = root.findViewById(R.id.flSentence);
        TextView moving = root.findViewById(R.id.tvWordMove);
        assertEquals("big", moving.getText().toString());
        assertEquals("the sentence starts with a capital", "The", word(sentence, "The").getText().toString());

        // The finger goes down on the word first and stays down, as at the start of a drag, before
        // any drag event is sent.
        student.touchDown(moving);
        // Three points: the word's own centre, just left of "ran", then just left of "dog", where
        // the drop happens.
        student.drag(new float[][] {
                TextStudent.centre(moving), TextStudent.before(word(sentence, "ran")), TextStudent.before(word(sentence, "dog"))});
        // After the drop, the moving view's parent is the sentence container itself.
        assertEquals("the word sits in the sentence", sentence, moving.getParent());

        student.host.next();
        assertEquals("The big dog ran home.", student.uploaded(server, "20620001", "20621.20621.txt", 90000));
        // Each place the word passed is kept in order: over "ran" it gives "The dog big ran
        // home.", and the drop before "dog" gives the final sentence.
        assertEquals(java.util.Arrays.asList("The dog big ran home.", "The big dog ran home."), states(item));
    }

    /** The sentence states the item's response kept, in order. */
    private static List<String> states(MoveTextTestFragment item) throws Exception {
        // Reads the private response field, cast to PlainTextResponse; each state's text comes
        // from a private field looked up on the state's runtime class, so the state type need not
        // be visible here.
        Field field = MoveTextTestFragment.class.getDeclaredField("response");
        field.setAccessible(true);
        List<String> texts = new ArrayList<>();
        for (Object state : ((com.evsara.mdt.test.responses.PlainTextResponse) field.get(item)).getTextStates()) {
            Field text = state.getClass().getDeclaredField("text");
            text.setAccessible(true);
            texts.add((String) text.get(state));
        }
        return texts;
    }
}
