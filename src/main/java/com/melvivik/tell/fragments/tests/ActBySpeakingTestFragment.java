/*
 * Runs a speaking test that shows one picture and plays a sequence of audio before recording the
 * answer. The current audio type works as a small state machine in onPlaybackCompleted: the prompt
 * plays (0), then the instruction once (1), then the prompt again, then type 2, whose completion
 * starts recording. The trace is prompt, then instruction with promptReplay set to false, then
 * prompt, then type 2 with completion posted, then recordAudioResponse. promptReplay is saved so
 * the instruction is not repeated after a configuration change.
 */
package com.melvivik.tell.fragments.tests;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.melvivik.tell.R;
import app.item.SpeakingItem;
import app.item.TestItem;

public class ActBySpeakingTestFragment extends RecordingTestFragment {

    // - static
    // ====================================

    public static final String TAG = ActBySpeakingTestFragment.class.getSimpleName() + "Tag";

    /**
     * prepareArguments stores the item and test settings in the fragment arguments, and
     * prepareView later reads the item back from them.
     */
    public static ActBySpeakingTestFragment newInstance(TestItem testItem, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
        ActBySpeakingTestFragment fragment = new ActBySpeakingTestFragment();
        BaseTestFragment.prepareArguments(testItem, numberOfItems, numberOfQuestions, isDryRun, playInstruction, fragment);
        return fragment;
    }

    // - outlets
    // ====================================

    @BindView(R.id.ivPicture) protected ImageView ivPicture;

    // - settings
    // ====================================

    private SpeakingItem item;
    private boolean promptReplay = true;

    // - lifecycle methods
    // ====================================

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_test_image;
    }

    @Override
    public void prepareView(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The item is taken from the arguments before the parent's prepareView runs.
        item = (SpeakingItem) args.getSerializable("ItemKey");
        super.prepareView(view, savedInstanceState);

        // Only a fresh start begins the prompt. On restore the saved flag is read and the
        // next-button check is rerun instead.
        if (savedInstanceState == null) {
            // audio type 0: the prompt is playing
            setCurrentAudioType(0);
            playAudioFile(item.getAudioPromptFilepath(), 1000);
        } else {
            promptReplay = savedInstanceState.getBoolean("REPLAY_AUDIO_PROMPT");
            checkIfNextClickedIsNeeded();
        }

        // set image view
        ivPicture.setImageBitmap(BitmapFactory.decodeFile(item.getImageFilepath()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("REPLAY_AUDIO_PROMPT", promptReplay);
    }

    // - abstract methods
    // ====================================

    protected Number getProperItemId() {
        // The variant without arguments throws, and item ids come only from the section-index
        // variant.
        throw new AbstractMethodError();
    }

    @Override
    protected Number getProperItemId(int sectionIndex) {
        // The section index is ignored, and every section reports the same item id.
        return item.getItemId();
    }

    // - fragment callbacks
    // ====================================

    @Override
    protected boolean onPlaybackCompleted() {
        int currentAudioType = getCurrentAudioType();
        switch (currentAudioType) {
            case 0:
                // prompt finished: play the instruction once, then go on to recording
                if (promptReplay) {
                    promptReplay = false;
                    setCurrentAudioType(1);
                    playAudioFile(item.getAudioInstructionFilePath(), 1000);
                } else {
                    setCurrentAudioType(2);
                    // Completion is posted rather than audio played, so the next callback falls
                    // through to the default branch and starts recording.
                    postAudioPlaybackCompleted();
                }
                return false;
            case 1:
                // instruction finished: replay the prompt
                setCurrentAudioType(0);
                playAudioFile(item.getAudioPromptFilepath(), 1000);
                return false;
            default:
                recordAudioResponse();
                // Only the recording branch returns true, and every audio step before it returns
                // false.
                return true;
        }
    }
}
