/*
 * Defines a five-step video-description question for the stepped-test base class: prompt audio,
 * video, prompt audio, video again, and a final prompt. For each step index it supplies the file
 * to play, its media type and the delay before it; nextStep(0) starts the sequence on a fresh
 * creation. After each video step the speaker icon is reset, and the post-video timeout from the
 * item sets the answer duration.
 */
package com.melvivik.tell.fragments.tests;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.melvivik.tell.R;

import app.item.DescribeVideoItem;
import app.item.TestItem;

public class DescribeVideoTestFragment extends SteppedTestFragment {

    public static final String TAG = DescribeVideoTestFragment.class.getSimpleName() + "Tag";

    @BindView(R.id.vVideoContainer)
    LinearLayout vVideoContainer;

    @BindView(R.id.pbVideoProgress)
    ProgressBar videoProgress;

    private DescribeVideoItem item;

    public static DescribeVideoTestFragment newInstance(TestItem item, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
        DescribeVideoTestFragment test = new DescribeVideoTestFragment();

        prepareArguments(item, numberOfItems, numberOfQuestions, isDryRun, playInstruction, test);
        return test;
    }

    /**
     * The answer time comes straight from the item's post-video timeout.
     */
    @Override
    protected int getAnswerDuration() {
        return item.getPostVideoTimeout().intValue();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_test_video;
    }

    @Override
    protected Number getProperItemId(final int itemType) {
        return item.getItemId();
    }

    @Override
    protected int getStepCount() {
        // Step indices 0 to 4 are the only ones with files; getStepFile returns null for any other
        // index.
        return 5;
    }

    @Override
    protected int getStepDelay(final int itemType) {

        // The audio steps (0, 2 and 4) wait 200 ms before starting; the video steps (1 and 3)
        // start at once.
        switch (itemType) {

            case 4:
            case 2:
            case 0: {
                return 200;
            }

            default: {
                return 0;
            }
        }
    }

    @Override
    protected String getStepFile(final int itemType) {

        // Both video steps play the same file; each audio step has its own prompt.
        switch (itemType) {

            case 1:
            case 3: {
                return item.getVideoFilepath();
            }

            case 0: {
                return item.getAudioPrompt1Filepath();
            }

            case 2: {
                return item.getAudioPrompt2Filepath();
            }

            case 4: {
                return item.getAudioPrompt3Filepath();
            }

            default: {
                return null;
            }
        }
    }

    @Override
    protected int getStepType(final int itemType) {

        // Returns 1 for the video steps and 0 for the others, and the base class uses this to
        // choose the player.
        switch (itemType) {

            case 3:
            case 1: {
                return 1;
            }

            default: {
                return 0;
            }
        }
    }

    @Override
    public ViewGroup getVideoContainer() {
        return vVideoContainer;
    }

    @Override
    protected void onNextStepComplete(final int itemType) {

        // Only the video steps reset the speaker icon when they finish.
        switch (itemType) {

            case 1:
            case 3: {
                parentFragment.changeSpeakerIconState(false);
                break;
            }
        }
    }

    @Override
    public void prepareView(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        item = (DescribeVideoItem) args.getSerializable("ItemKey");

        // item has to be loaded before super.prepareView, since the base class may query step data
        // during setup.
        super.prepareView(view, savedInstanceState);
        setHideVideoAfterPlayback(true);
        setVideoProgressBar(videoProgress);

        if (savedInstanceState == null) {
            // A recreated fragment does not restart the sequence; it only checks whether the next
            // action is still pending.
            nextStep(0);
        } else {
            checkIfNextClickedIsNeeded();
        }
    }

    /**
     * This fragment supplies item IDs through the itemType overload; this no-argument form throws
     * if it is ever called.
     */
    protected Number getProperItemId() {
        throw new AbstractMethodError();
    }

}
