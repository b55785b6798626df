/*
 * Runs a listen-watch-explain item as two questions of steps that the stepped base class plays in
 * order. Question 0 plays instruction audio, the video, more instructions and the video again,
 * then shows the item image and plays the first prompt. Question 1 plays only the second prompt.
 * getStepCount, getStepDelay, getStepFile and getStepType together describe each step, and video
 * steps use the bound container and progress bar. Whether the image is showing is saved and
 * restored across recreation.
 */
package com.melvivik.tell.fragments.tests;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.melvivik.tell.R;

import app.item.ListenWatchExplainItem;
import app.item.TestItem;

public class ListenWatchExplainTestFragment extends SteppedTestFragment {
    public static final String TAG = ListenWatchExplainTestFragment.class.getSimpleName() + "Tag";

    @BindView(R.id.vVideoContainer)
    ViewGroup vVideoContainer;
    @BindView(R.id.pbVideoProgress)
    ProgressBar pbVideoProgress;
    @BindView(R.id.ivPicture)
    ImageView ivPicture;

    /**
     * Casts the inherited item, so the arguments must hold a ListenWatchExplainItem.
     */
    protected ListenWatchExplainItem itemAsTellItemListenWatchExplain() {
        return (ListenWatchExplainItem) item;
    }

    private void displayItemImage() {
        // Decodes the file on every call; onResume calls this again while the image is visible.
        Bitmap b = BitmapFactory.decodeFile(itemAsTellItemListenWatchExplain().getImageFilepath());

        ivPicture.setImageBitmap(b);
        ivPicture.setVisibility(View.VISIBLE);
    }

    public static ListenWatchExplainTestFragment newInstance(TestItem item, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
        ListenWatchExplainTestFragment fragment = new ListenWatchExplainTestFragment();

        BaseTestFragment.prepareArguments(item, numberOfItems, numberOfQuestions, isDryRun, playInstruction, fragment);

        return fragment;
    }

    @Override
    protected int getAnswerDuration() {
        // Question 1 uses the comprehension-question timeout, and every other question uses the
        // item's maximum duration.
        return currentQuestion != 1 ? item.getMaxDuration().intValue() : itemAsTellItemListenWatchExplain().getCompQTimeout().intValue();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_test_image_video;
    }

    /**
     * Throws whenever called, since ids come from the indexed overload.
     */
    protected Number getProperItemId() { throw new AbstractMethodError(); }

    @Override
    protected Number getProperItemId(int index) {
        // Indexes into the item's answer id list, so an index past its end throws.
        return itemAsTellItemListenWatchExplain().getAnsitemIDs().get(index);
    }

    @Override
    protected int getStepCount() {
        // Question 0 has 5 steps, question 1 has 1 step, and any later question has none.
        switch (currentQuestion) {
            case 0:
                return 5;
            case 1:
                return 1;
            default:
                return 0;
        }
    }

    @Override
    protected int getStepDelay(int step) {
        // In question 0, step 0 waits 500 ms, step 1 waits 1000 ms only when an instruction file
        // precedes it, and step 4 waits 1000 ms. Steps 2 and 3 fall through into the question-1
        // switch, match nothing there and get 0. Question 1 step 0 waits 1000 ms.
        switch (currentQuestion) {
            case 0:
                switch (step) {
                    case 0:
                        return 500;
                    case 1:
                        return getStepFile(0) != null ? 1000 : 0;
                    case 4:
                        return 1000;
                }
            case 1:
                switch (step) {
                    case 0:
                        return 1000;
                }
        }
        return 0;
    }

    @Override
    protected String getStepFile(int step) {
        // Question 0 steps outside 0..4 fall through to the question-1 switch, which matches only
        // step 0, so they return null.
        switch (currentQuestion) {
            case 0:
                switch (step) {
                    case 0:
                        return itemAsTellItemListenWatchExplain().getAudioInstructions1Filepath();
                    case 1:
                    case 3:
                        return itemAsTellItemListenWatchExplain().getVideoFilepath();

                    case 2:
                        return itemAsTellItemListenWatchExplain().getAudioInstructions2Filepath();
                    case 4:
                        return itemAsTellItemListenWatchExplain().getAudioPrompt1Filepath();
                }
            case 1:
                switch (step) {
                    case 0:
                        return itemAsTellItemListenWatchExplain().getAudioPrompt2Filepath();
                }
        }
        return null;
    }

    @Override
    protected int getStepType(int step) {
        // 1 marks a video step and 0 anything else.
        switch (currentQuestion) {
            case 0:
                // steps 1 and 3 are video steps
                if (step == 1 || step == 3)
                    return 1;
        }
        return 0;
    }

    @Override
    public ViewGroup getVideoContainer() {
        return vVideoContainer;
    }

    @Override
    protected boolean isRecordingConcurrent() {
        return false;
    }

    @Override
    protected void nextStep(int step) {
        // The image appears just before the first prompt plays.
        if (currentQuestion == 0 && step == 4) {
            displayItemImage();
        }
        super.nextStep(step);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setVideoProgressBar(pbVideoProgress);
        setHideVideoAfterPlayback(true);
        if (savedInstanceState == null) {
            // A fresh start begins at step 0, or at the video step when there is no first
            // instruction audio; a restore only reshows the image.
            if (getStepFile(0) != null) {
                nextStep(0);
            } else {
                nextStep(1);
            }
        } else {
            if (savedInstanceState.getBoolean("STATE_IMAGE_SHOWN")) {
                displayItemImage();
            }
        }
    }

    @Override
    protected void onNextStepComplete(int step) {
        // Runs after either video step.
        if (step == 1 || step == 3) {
            parentFragment.changeSpeakerIconState(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Decodes the image again on return to foreground when it is marked visible.
        if (ivPicture.getVisibility() == View.VISIBLE) {
            displayItemImage();
        }

        checkIfNextClickedIsNeeded();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read in onActivityCreated to reshow the image after recreation.
        outState.putBoolean("STATE_IMAGE_SHOWN", ivPicture.getVisibility() == View.VISIBLE);
    }
}
