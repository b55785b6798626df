/*
 * Drives a passage-retell question as five ordered steps served to the stepped base class,
 * supplying a type, a delay and a media file for each step index. Recording does not run alongside
 * playback. The item comes from the fragment arguments before base setup. A fresh start begins
 * either with the spoken instructions or directly at the first video step.
 */
package com.melvivik.tell.fragments.tests;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.melvivik.tell.R;

import app.item.PassageRetellItem;
import app.item.TestItem;

public class PassageRetellTestFragment extends SteppedTestFragment {

    public static final String TAG = PassageRetellTestFragment.class.getSimpleName() + "Tag";

    private PassageRetellItem item;

    @BindView(R.id.vVideoContainer)
    LinearLayout vVideoContainer;

    public static PassageRetellTestFragment newInstance(TestItem item, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
        PassageRetellTestFragment fragment = new PassageRetellTestFragment();
        BaseTestFragment.prepareArguments(item, numberOfItems, numberOfQuestions, isDryRun, playInstruction, fragment);
        return fragment;
    }

    @Override
    protected int getStepCount() {
        return 5;
    }

    @Override
    protected int getStepType(int step) {
        // Steps 1 and 3 return type 1 and are exactly the steps whose file is the video. Every
        // other index, including out-of-range ones, returns 0.
        switch (step) {
            case 1:
            case 3:
                return 1;
            default:
                return 0;
        }
    }

    @Override
    protected int getStepDelay(int step) {
        // The default label shares the 0 branch with steps 2 and 3. For example, step 5 yields 0,
        // step 0 yields 10, and steps 1 and 4 yield 500.
        switch (step) {
            default:
            case 2:
            case 3:
                return 0;
            case 0:
                return 10;
            case 1:
            case 4:
                return 500;
        }
    }

    @Override
    protected String getStepFile(int step) {
        switch (step) {
            case 0:
                return item.getAudioInstructions1Filepath();
            case 1:
            case 3:
                return item.getVideoFilepath();
            case 2:
                return item.getAudioInstructions2Filepath();
            case 4:
                return item.getAudioPrompt1Filepath();
            default:
                return null;
        }
    }

    @Override
    protected boolean isRecordingConcurrent() {
        return false;
    }

    @Override
    protected Number getProperItemId(int currentQuestion) {
        return item.getItemId();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_test_video;
    }

    @Override
    public ViewGroup getVideoContainer() {
        return vVideoContainer;
    }

    @Override
    public void onVideoRestored() {
        super.onVideoRestored();
    }

    @Override
    public void prepareView(View rootView, Bundle savedInstanceState) {
        // The item must be set before super.prepareView, because every step and id method here
        // dereferences it.
        item = (PassageRetellItem) getArguments().getSerializable("ItemKey");
        super.prepareView(rootView, savedInstanceState);
        if (savedInstanceState == null) {
            // With instructions enabled and an instruction file present, step 0 plays them;
            // otherwise the sequence starts at step 1, the first video step. On restore no step is
            // started here.
            if(playInstruction && getStepFile(0) != null) {
                nextStep(0);
            } else {
                nextStep(1);
            }
        }
    }

    // Items are identified per question through getProperItemId(int).
    protected Number getProperItemId() {
        throw new AbstractMethodError();
    }
}
