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
     * Constants use one of two containers. BREATHER_SCREEN, INSTRUCTION_VIDEO and
     * CALIB_INSTRUCTION use the full-screen container, and every other constant uses the standard
     * one. Each constant must implement both abstract methods. getTestFragment passes its five
     * arguments unchanged, in the same order, to the fragment's newInstance.
     */
    BREATHER_SCREEN {
        @Override
        public int getContainerResourceId() {
            // Full-screen container: the breather page is not placed in the standard test layout.
            return R.id.rlFullScreenTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem,
                                                int testNumber,
                                                int numTests,
                                                boolean showConfirmButton,
                                                boolean allowBackButton) {
            // BreatherItem returns this constant, and BreatherFragment shows it.
            return BreatherFragment.newInstance(testItem, testNumber, numTests,
                    showConfirmButton, allowBackButton);
        }
    },
    /**
     * Returned by InstructionVideoItem. This constant uses VideoIntroFragment;
     * VideoInstructionFragment belongs to CALIB_INSTRUCTION, although both items hold the same
     * video fields.
     */
    INSTRUCTION_VIDEO {
        @Override
        public int getContainerResourceId() {
            return R.id.rlFullScreenTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem,
                                                int testNumber,
                                                int numTests,
                                                boolean showConfirmButton,
                                                boolean allowBackButton) {
            return VideoIntroFragment.newInstance(testItem, testNumber, numTests,
                    showConfirmButton, allowBackButton);
        }
    },
    /**
     * Returned by VolumeCalibrationItem. The calibration checks stay in the standard container
     * even though the instruction videos are full screen.
     */
    VOLUME_CALIBRATION {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem,
                                                int testNumber,
                                                int numTests,
                                                boolean showConfirmButton,
                                                boolean allowBackButton) {
            return VolumeCalibrationFragment.newInstance(testItem, testNumber, numTests,
                    showConfirmButton, allowBackButton);
        }
    },
    /**
     * Returned by MicCalibrationItem and shown by MicCalibrationFragment in the standard
     * container.
     */
    MIC_CALIBRATION {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem,
                                                int testNumber,
                                                int numTests,
                                                boolean showConfirmButton,
                                                boolean allowBackButton) {
            return MicCalibrationFragment.newInstance(testItem, testNumber, numTests,
                    showConfirmButton, allowBackButton);
        }
    },
    /**
     * Returned by CalibInstructionItem. It is full screen, like the other instruction video.
     */
    CALIB_INSTRUCTION{
        @Override
        public int getContainerResourceId() {
            return R.id.rlFullScreenTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int testNumber, int numTests,
                                                boolean showConfirmButton, boolean allowBackButton) {
            return VideoInstructionFragment.newInstance(testItem, testNumber, numTests,
                    showConfirmButton, allowBackButton);
        }
    },
    /**
     * Rendered by AudioPromptTestFragment. The constant's name and the fragment's name differ, so
     * a search for one will not find the other.
     */
    AUDIO_RESPONSE {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem,
                                                int testNumber,
                                                int numTests,
                                                boolean showConfirmButton,
                                                boolean allowBackButton) {
            return AudioPromptTestFragment.newInstance(
                    testItem, testNumber, numTests,
                    showConfirmButton, allowBackButton);
        }
    },
    ACT_BY_SPEAKING {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int testNumber, int numTests, boolean showConfirmButton, boolean allowBackButton) {
            // testNumber and numTests are both int, so swapping them still compiles. The order
            // must match the parameters of newInstance.
            return ActBySpeakingTestFragment.newInstance(testItem, testNumber, numTests, showConfirmButton, allowBackButton);
        }
    },
    /**
     * Distinct from COMPLETE_SENTENCE_3WORD, which has its own fragment; the two share only the
     * container.
     */
    COMPLETE_SENTENCE {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int testNumber, int numTests, boolean showConfirmButton, boolean allowBackButton) {
            return CompleteSentenceTestFragment.newInstance(testItem, testNumber, numTests, showConfirmButton, allowBackButton);
        }
    },
    COMPLETE_SENTENCE_3WORD {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int testNumber, int numTests, boolean showConfirmButton, boolean allowBackButton) {
            return CompleteSentence3WordTestFragment.newInstance(testItem, testNumber, numTests, showConfirmButton, allowBackButton);
        }
    },
    /**
     * DESCRIBE_PICTURE and DESCRIBE_VIDEO use separate fragments in the same standard container.
     */
    DESCRIBE_PICTURE {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int testNumber, int numTests, boolean showConfirmButton, boolean allowBackButton) {
            return DescribePictureTestFragment.newInstance(testItem, testNumber, numTests, showConfirmButton, allowBackButton);
        }
    },
    DESCRIBE_VIDEO {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int testNumber, int numTests, boolean showConfirmButton, boolean allowBackButton) {
            return DescribeVideoTestFragment.newInstance(testItem, testNumber, numTests, showConfirmButton, allowBackButton);
        }
    },
    /**
     * DRAW_TEXT_CELDT and DRAW_TEXT_LW share a container but not a fragment. This one uses
     * ImageTextFragment, and DRAW_TEXT_LW uses HalfAreaImageTextFragment.
     */
    DRAW_TEXT_CELDT {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int testNumber, int numTests, boolean showConfirmButton, boolean allowBackButton) {
            return ImageTextFragment.newInstance(testItem, testNumber, numTests, showConfirmButton, allowBackButton);
        }
    },
    DRAW_TEXT_LW{
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int testNumber, int numTests, boolean showConfirmButton, boolean allowBackButton) {
            return HalfAreaImageTextFragment.newInstance(testItem, testNumber, numTests, showConfirmButton, allowBackButton);
        }
    },
    FIND_ERRORS{
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int testNumber, int numTests, boolean showConfirmButton, boolean allowBackButton) {
            return FindErrorsTestFragment.newInstance(testItem, testNumber, numTests, showConfirmButton, allowBackButton);
        }
    },
    /**
     * LETTER_SOUND_CORRESPONDENCE and RECOGNIZE_LETTER are separate kinds with separate fragments.
     */
    LETTER_SOUND_CORRESPONDENCE {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int testNumber, int numTests, boolean showConfirmButton, boolean allowBackButton) {
            return LetterSoundCorrespondenceTestFragment.newInstance(testItem, testNumber, numTests, showConfirmButton, allowBackButton);
        }
    },
    LISTEN_WATCH_EXPLAIN {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int testNumber, int numTests, boolean showConfirmButton, boolean allowBackButton) {
            return ListenWatchExplainTestFragment.newInstance(testItem, testNumber, numTests, showConfirmButton, allowBackButton);
        }
    },
    /**
     * MOVE_TEXT uses MoveTextTestFragment, which is separate from both touch-move constants.
     */
    MOVE_TEXT {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int testNumber, int numTests, boolean showConfirmButton, boolean allowBackButton) {
            return MoveTextTestFragment.newInstance(testItem, testNumber, numTests, showConfirmButton, allowBackButton);
        }
    },
    /**
     * The enum holds no fragment; every call returns whatever newInstance builds.
     */
    NAME_OBJECT {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int testNumber, int numTests, boolean showConfirmButton, boolean allowBackButton) {
            return NameObjectTestFragment.newInstance(testItem, testNumber, numTests, showConfirmButton, allowBackButton);
        }
    },
    PASSAGE_RETELL {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int testNumber, int numTests, boolean showConfirmButton, boolean allowBackButton) {
            return PassageRetellTestFragment.newInstance(testItem, testNumber, numTests, showConfirmButton, allowBackButton);
        }
    },
    /**
     * PICK_PICTURE and NAME_OBJECT each return their own fragment type. A new test kind needs its
     * own constant here and a TestItem subclass that returns it.
     */
    PICK_PICTURE {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int testNumber, int numTests, boolean showConfirmButton, boolean allowBackButton) {
            return PickPictureTestFragment.newInstance(testItem, testNumber, numTests, showConfirmButton, allowBackButton);
        }
    },
    /**
     * READ_ALONG and READ_ALOUD differ by one letter but map to different fragments, so check the
     * constant before editing.
     */
    READ_ALONG {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int testNumber, int numTests, boolean showConfirmButton, boolean allowBackButton) {
            return ReadAlongTestFragment.newInstance(testItem, testNumber, numTests, showConfirmButton, allowBackButton);
        }
    },
    READ_ALOUD {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int testNumber, int numTests, boolean showConfirmButton, boolean allowBackButton) {
            return ReadAloudTestFragment.newInstance(testItem, testNumber, numTests, showConfirmButton, allowBackButton);
        }
    },
    /**
     * READ_AND_SUMM maps to ReadAndSummTestFragment, with the same abbreviation.
     */
    READ_AND_SUMM {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int testNumber, int numTests, boolean showConfirmButton, boolean allowBackButton) {
            return ReadAndSummTestFragment.newInstance(testItem, testNumber, numTests, showConfirmButton, allowBackButton);
        }
    },
    /**
     * READ_TOUCH_MOVE uses ReadTouchMoveTestFragment, while the similarly named TOUCH_MOVE_OBJECT
     * uses AudioTouchMoveTestFragment.
     */
    READ_TOUCH_MOVE {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int testNumber, int numTests, boolean showConfirmButton, boolean allowBackButton) {
            return ReadTouchMoveTestFragment.newInstance(testItem, testNumber, numTests, showConfirmButton, allowBackButton);
        }
    },
    /**
     * Like most test constants, READ_WORDS differs from its neighbours only in the fragment it
     * creates; the container is the same.
     */
    READ_WORDS {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int testNumber, int numTests, boolean showConfirmButton, boolean allowBackButton) {
            return ReadWordsTestFragment.newInstance(testItem, testNumber, numTests, showConfirmButton, allowBackButton);
        }
    },
    RECOGNIZE_LETTER {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int testNumber, int numTests, boolean showConfirmButton, boolean allowBackButton) {
            return RecognizeLetterTestFragment.newInstance(testItem, testNumber, numTests, showConfirmButton, allowBackButton);
        }
    },
    /**
     * No TouchMoveObject fragment is imported; AudioTouchMoveTestFragment serves this constant.
     */
    TOUCH_MOVE_OBJECT {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int testNumber, int numTests, boolean showConfirmButton, boolean allowBackButton) {
            return AudioTouchMoveTestFragment.newInstance(testItem, testNumber, numTests, showConfirmButton, allowBackButton);
        }
    },
    /**
     * Returned by WordLevelClozeItem. DrawTextQuestion, from app.questions rather than the tests
     * fragment package, renders it. It must still extend BaseTestFragment for this return to
     * compile.
     */
    WORD_LEVEL_CLOZE {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int testNumber, int numTests, boolean showConfirmButton, boolean allowBackButton) {
            return DrawTextQuestion.newInstance(testItem, testNumber, numTests, showConfirmButton, allowBackButton);
        }
    },
    /**
     * Returned by WordRecognitionItem. WordRecognitionQuestion also comes from app.questions and
     * must be a BaseTestFragment.
     */
    WORD_RECOGNITION {
        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }

        @Override
        public BaseTestFragment getTestFragment(TestItem testItem, int testNumber, int numTests, boolean showConfirmButton, boolean allowBackButton) {
            return WordRecognitionQuestion.newInstance(testItem, testNumber, numTests, showConfirmButton, allowBackButton);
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
                                                     int testNumber,
                                                     int numTests,
                                                     boolean showConfirmButton,
                                                     boolean allowBackButton);
}
