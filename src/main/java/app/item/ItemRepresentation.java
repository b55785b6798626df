/*
 * Maps each item kind to the container id where its screen is placed and to a factory for its test
 * fragment. Each constant has its own class body that overrides both abstract methods, so a new
 * constant that does not supply both will not compile. An item's getItemRepresentation returns one
 * constant. A caller then reads getContainerResourceId for the container and calls
 * getTestFragment, which hands the item, the item and question counts, the dry-run flag and the
 * instruction flag unchanged to one fragment's newInstance. Only BREATHER_SCREEN,
 * INSTRUCTION_VIDEO and CALIB_INSTRUCTION use the full-screen container.
 */
package app.item;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.tests.ActBySpeakingTestFragment;
import com.melvivik.tell.fragments.tests.AudioPromptTestFragment;
import com.melvivik.tell.fragments.tests.AudioTouchMoveTestFragment;
import com.melvivik.tell.fragments.tests.BaseTestFragment;
import com.melvivik.tell.fragments.tests.BreatherFragment;
import com.melvivik.tell.fragments.tests.CompleteSentence3WordTestFragment;
import com.melvivik.tell.fragments.tests.CompleteSentenceTestFragment;
import com.melvivik.tell.fragments.tests.DescribePictureTestFragment;
import com.melvivik.tell.fragments.tests.DescribeVideoTestFragment;
import com.melvivik.tell.fragments.tests.FindErrorsTestFragment;
import com.melvivik.tell.fragments.tests.HalfAreaImageTextFragment;
import com.melvivik.tell.fragments.tests.ImageTextFragment;
import com.melvivik.tell.fragments.tests.LetterSoundCorrespondenceTestFragment;
import com.melvivik.tell.fragments.tests.ListenWatchExplainTestFragment;
import com.melvivik.tell.fragments.tests.MicCalibrationFragment;
import com.melvivik.tell.fragments.tests.MoveTextTestFragment;
import com.melvivik.tell.fragments.tests.NameObjectTestFragment;
import com.melvivik.tell.fragments.tests.PassageRetellTestFragment;
import com.melvivik.tell.fragments.tests.PickPictureTestFragment;
import com.melvivik.tell.fragments.tests.ReadAlongTestFragment;
import com.melvivik.tell.fragments.tests.ReadAloudTestFragment;
import com.melvivik.tell.fragments.tests.ReadAndSummTestFragment;
import com.melvivik.tell.fragments.tests.ReadTouchMoveTestFragment;
import com.melvivik.tell.fragments.tests.ReadWordsTestFragment;
import com.melvivik.tell.fragments.tests.RecognizeLetterTestFragment;
import com.melvivik.tell.fragments.tests.VideoInstructionFragment;
import com.melvivik.tell.fragments.tests.VideoIntroFragment;
import com.melvivik.tell.fragments.tests.VolumeCalibrationFragment;
import app.questions.DrawTextQuestion;
import app.questions.WordRecognitionQuestion;

/**
 * Maps each kind of item to its container layout and test fragment.
 *
 */
public enum ItemRepresentation {
    /**
     * Returned by BreatherItem.getItemRepresentation, so every BreatherItem is routed through this
     * constant.
     */
    BREATHER_SCREEN {
        @Override
        public int getContainerResourceId() {
            // Full-screen container id, returned only by this constant, INSTRUCTION_VIDEO and
            // CALIB_INSTRUCTION; every other constant returns the standard container id.
            return R.id.rlFullScreenTestContainer;
        }

        // The two flags are only forwarded; no method in this enum reads isDryRun or
        // playInstruction or branches on the counts.
        @Override
        public BaseTestFragment getTestFragment(TestItem testItem,
                                                int numberOfItems,
                                                int numberOfQuestions,
                                                boolean isDryRun,
                                                boolean playInstruction) {
            // The testItem is passed on unchecked: nothing here ties it to this constant, so the
            // fragment receives whatever item the caller supplies, matching or not.
            return BreatherFragment.newInstance(testItem, numberOfItems, numberOfQuestions,
                    isDryRun, playInstruction);
        }
    },
    /**
     * Returned by InstructionVideoItem. It resembles CALIB_INSTRUCTION, since both item classes
     * hold a videoRID and a videoPath, but the two constants build different fragment classes.
     */
    INSTRUCTION_VIDEO {
        @Override
        public int getContainerResourceId() {
            // Same full-screen container as the breather page.
            return R.id.rlFullScreenTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem,
                                                int numberOfItems,
                                                int numberOfQuestions,
                                                boolean isDryRun,
                                                boolean playInstruction) {
            // Builds VideoIntroFragment, whereas CALIB_INSTRUCTION builds
            // VideoInstructionFragment, so exchanging the two would give each video item the other
            // constant's fragment.
            return VideoIntroFragment.newInstance(testItem, numberOfItems, numberOfQuestions,
                    isDryRun, playInstruction);
        }
    },
    /**
     * Returned by VolumeCalibrationItem. Although this is a calibration step, it uses the standard
     * container, not the full-screen one used by CALIB_INSTRUCTION.
     */
    VOLUME_CALIBRATION {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem,
                                                int numberOfItems,
                                                int numberOfQuestions,
                                                boolean isDryRun,
                                                boolean playInstruction) {
            // Given a VolumeCalibrationItem, the fragment receives an item whose initial timeout,
            // end timeout and max duration are null, because that constructor passes null for all
            // three.
            return VolumeCalibrationFragment.newInstance(testItem, numberOfItems, numberOfQuestions,
                    isDryRun, playInstruction);
        }
    },
    /**
     * Returned by MicCalibrationItem; like VOLUME_CALIBRATION, it sits in the standard container.
     */
    MIC_CALIBRATION {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem,
                                                int numberOfItems,
                                                int numberOfQuestions,
                                                boolean isDryRun,
                                                boolean playInstruction) {
            // Given a MicCalibrationItem, the fragment likewise gets an item with null timing
            // values.
            return MicCalibrationFragment.newInstance(testItem, numberOfItems, numberOfQuestions,
                    isDryRun, playInstruction);
        }
    },
    /**
     * Returned by CalibInstructionItem and placed full screen; it is the last constant in
     * declaration order to use that container.
     */
    CALIB_INSTRUCTION{
        @Override
        public int getContainerResourceId() {
            return R.id.rlFullScreenTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int numberOfItems, int numberOfQuestions,
                                                boolean isDryRun, boolean playInstruction) {
            // Builds VideoInstructionFragment, the counterpart of the VideoIntroFragment built
            // under INSTRUCTION_VIDEO.
            return VideoInstructionFragment.newInstance(testItem, numberOfItems, numberOfQuestions,
                    isDryRun, playInstruction);
        }
    },
    /**
     * From this constant to the end of the list, every constant returns the standard container id.
     */
    AUDIO_RESPONSE {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem,
                                                int numberOfItems,
                                                int numberOfQuestions,
                                                boolean isDryRun,
                                                boolean playInstruction) {
            // Builds AudioPromptTestFragment; the call is split over lines but forwards the same
            // five arguments in the same order as every other constant.
            return AudioPromptTestFragment.newInstance(
                    testItem, numberOfItems, numberOfQuestions,
                    isDryRun, playInstruction);
        }
    },
    /**
     * The argument-order note inside this method holds for each constant, since every factory call
     * passes numberOfItems before numberOfQuestions.
     */
    ACT_BY_SPEAKING {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
            // numberOfItems and numberOfQuestions are both int, so swapping them still compiles.
            // The order must match the parameters of newInstance.
            return ActBySpeakingTestFragment.newInstance(testItem, numberOfItems, numberOfQuestions, isDryRun, playInstruction);
        }
    },
    /**
     * The constant carries no item data of its own, only the container choice and the fragment
     * factory; the item content travels in the testItem argument.
     */
    COMPLETE_SENTENCE {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
            return CompleteSentenceTestFragment.newInstance(testItem, numberOfItems, numberOfQuestions, isDryRun, playInstruction);
        }
    },
    /**
     * Separate from COMPLETE_SENTENCE: it builds CompleteSentence3WordTestFragment, so the two
     * kinds are not interchangeable even though both use the standard container.
     */
    COMPLETE_SENTENCE_3WORD {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
            return CompleteSentence3WordTestFragment.newInstance(testItem, numberOfItems, numberOfQuestions, isDryRun, playInstruction);
        }
    },
    /**
     * DESCRIBE_PICTURE and DESCRIBE_VIDEO return identical container ids; only the fragment
     * factory tells them apart.
     */
    DESCRIBE_PICTURE {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
            return DescribePictureTestFragment.newInstance(testItem, numberOfItems, numberOfQuestions, isDryRun, playInstruction);
        }
    },
    /**
     * Sibling of DESCRIBE_PICTURE, but with its own fragment class, DescribeVideoTestFragment.
     */
    DESCRIBE_VIDEO {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
            return DescribeVideoTestFragment.newInstance(testItem, numberOfItems, numberOfQuestions, isDryRun, playInstruction);
        }
    },
    /**
     * The two DRAW_TEXT constants share a container and differ only in fragment: this one builds
     * ImageTextFragment.
     */
    DRAW_TEXT_CELDT {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
            return ImageTextFragment.newInstance(testItem, numberOfItems, numberOfQuestions, isDryRun, playInstruction);
        }
    },
    /**
     * Builds HalfAreaImageTextFragment rather than the ImageTextFragment used by DRAW_TEXT_CELDT.
     */
    DRAW_TEXT_LW{
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
            return HalfAreaImageTextFragment.newInstance(testItem, numberOfItems, numberOfQuestions, isDryRun, playInstruction);
        }
    },
    /**
     * Enum constants are singletons and these bodies keep no fields, so getTestFragment can be
     * called repeatedly and shares no state between calls.
     */
    FIND_ERRORS{
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
            return FindErrorsTestFragment.newInstance(testItem, numberOfItems, numberOfQuestions, isDryRun, playInstruction);
        }
    },
    /**
     * Builds LetterSoundCorrespondenceTestFragment, a class separate from the
     * RecognizeLetterTestFragment used by RECOGNIZE_LETTER further down.
     */
    LETTER_SOUND_CORRESPONDENCE {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
            return LetterSoundCorrespondenceTestFragment.newInstance(testItem, numberOfItems, numberOfQuestions, isDryRun, playInstruction);
        }
    },
    /**
     * Builds ListenWatchExplainTestFragment; like most constants here, it differs from its
     * neighbors only in that one class name.
     */
    LISTEN_WATCH_EXPLAIN {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
            return ListenWatchExplainTestFragment.newInstance(testItem, numberOfItems, numberOfQuestions, isDryRun, playInstruction);
        }
    },
    /**
     * MOVE_TEXT builds MoveTextTestFragment, distinct from the fragments of both touch-move
     * constants further down.
     */
    MOVE_TEXT {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
            return MoveTextTestFragment.newInstance(testItem, numberOfItems, numberOfQuestions, isDryRun, playInstruction);
        }
    },
    NAME_OBJECT {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
            return NameObjectTestFragment.newInstance(testItem, numberOfItems, numberOfQuestions, isDryRun, playInstruction);
        }
    },
    PASSAGE_RETELL {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
            return PassageRetellTestFragment.newInstance(testItem, numberOfItems, numberOfQuestions, isDryRun, playInstruction);
        }
    },
    /**
     * Renaming a constant changes the string that valueOf expects, so any lookup by name must
     * change with it.
     */
    PICK_PICTURE {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
            return PickPictureTestFragment.newInstance(testItem, numberOfItems, numberOfQuestions, isDryRun, playInstruction);
        }
    },
    /**
     * READ_ALONG, READ_ALOUD, READ_AND_SUMM, READ_TOUCH_MOVE and READ_WORDS each map to a fragment
     * class of their own; none share a factory.
     */
    READ_ALONG {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
            return ReadAlongTestFragment.newInstance(testItem, numberOfItems, numberOfQuestions, isDryRun, playInstruction);
        }
    },
    /**
     * READ_ALOUD and READ_ALONG differ by one letter; choosing the wrong one still compiles and
     * changes the fragment that is built.
     */
    READ_ALOUD {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
            return ReadAloudTestFragment.newInstance(testItem, numberOfItems, numberOfQuestions, isDryRun, playInstruction);
        }
    },
    READ_AND_SUMM {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
            return ReadAndSummTestFragment.newInstance(testItem, numberOfItems, numberOfQuestions, isDryRun, playInstruction);
        }
    },
    /**
     * Builds ReadTouchMoveTestFragment, while TOUCH_MOVE_OBJECT builds AudioTouchMoveTestFragment,
     * so the two touch-move kinds do not share a fragment.
     */
    READ_TOUCH_MOVE {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
            return ReadTouchMoveTestFragment.newInstance(testItem, numberOfItems, numberOfQuestions, isDryRun, playInstruction);
        }
    },
    READ_WORDS {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
            return ReadWordsTestFragment.newInstance(testItem, numberOfItems, numberOfQuestions, isDryRun, playInstruction);
        }
    },
    RECOGNIZE_LETTER {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
            return RecognizeLetterTestFragment.newInstance(testItem, numberOfItems, numberOfQuestions, isDryRun, playInstruction);
        }
    },
    /**
     * The fragment name does not follow the constant name here: this constant maps to
     * AudioTouchMoveTestFragment.
     */
    TOUCH_MOVE_OBJECT {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
            return AudioTouchMoveTestFragment.newInstance(testItem, numberOfItems, numberOfQuestions, isDryRun, playInstruction);
        }
    },
    /**
     * Returned by WordLevelClozeItem; items built from a TellItem arrive with maxTime divided by
     * 10 as their max duration.
     */
    WORD_LEVEL_CLOZE {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
            // Builds DrawTextQuestion from the app.questions package instead of a fragments.tests
            // class; its newInstance must still return a BaseTestFragment for this line to
            // compile.
            return DrawTextQuestion.newInstance(testItem, numberOfItems, numberOfQuestions, isDryRun, playInstruction);
        }
    },
    /**
     * Returned by WordRecognitionItem. As the last constant, its body is followed by the semicolon
     * that the language requires before the abstract methods.
     */
    WORD_RECOGNITION {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
            // Like WORD_LEVEL_CLOZE, it builds a class from app.questions,
            // WordRecognitionQuestion, whose newInstance must also yield a BaseTestFragment.
            return WordRecognitionQuestion.newInstance(testItem, numberOfItems, numberOfQuestions, isDryRun, playInstruction);
        }
    };

    /**
     * Gets the container layout id for the specific type of item.
     * @return the container resource id
     */
    public abstract int getContainerResourceId();

    /**
     *
     * @return Creates a test fragment of the given type
     */
    public abstract BaseTestFragment getTestFragment(TestItem testItem,
                                                     int numberOfItems,
                                                     int numberOfQuestions,
                                                     boolean isDryRun,
                                                     boolean playInstruction);
}
