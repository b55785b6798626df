/*
 * Runs a read-along question: it plays the item's video, walks four steps through the stepped base
 * class, then shows a picture of the text to read and hides the video. Answer time comes from the
 * item's maximum duration. Whether the text picture was showing is saved and restored across
 * recreation.
 */
package com.melvivik.tell.fragments.tests;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.melvivik.tell.R;

import app.item.ReadAlongItem;
import app.item.TestItem;

public class ReadAlongTestFragment extends SteppedTestFragment {

    private ReadAlongItem item;

    @BindView(R.id.ivPicture)
    ImageView textToRead;

    @BindView(R.id.vVideoContainer)
    LinearLayout vVideoContainer;

    public static ReadAlongTestFragment newInstance(TestItem item, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
        ReadAlongTestFragment fragment = new ReadAlongTestFragment();
        BaseTestFragment.prepareArguments(item, numberOfItems, numberOfQuestions, isDryRun, playInstruction, fragment);
        return fragment;
    }

    @Override
    protected int getAnswerDuration() {
        return item.getMaxDuration().intValue();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_read_along;
    }

    @Override
    protected Number getProperItemId(int currentQuestion) {
        return item.getItemId();
    }

    @Override
    protected int getStepCount() {
        return 4;
    }


    @Override
    protected int getStepType(int step) {
        // By index, step 0 gives type 3, step 1 gives 4, and step 2 gives 2; step 3 and any other
        // index give 0. Only steps 1 and 3 have files, the two instruction recordings.
        switch (step) {
            case 0:
                return 3;
            case 1:
                return 4;
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    @Override
    public ViewGroup getVideoContainer() {
        return vVideoContainer;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // isShown is also false when an ancestor is hidden, so the saved flag reflects actual
        // on-screen visibility, not only this view's own setting.
        outState.putBoolean("TEXT_TO_READ_VISIBLE", textToRead.isShown());
    }

    @Override
    protected void prepareAnswerView() {
        super.prepareAnswerView();
        textToRead.setVisibility(View.VISIBLE);
        // The delayed task is posted on the video container and runs on the UI thread. It
        // re-enables hiding after playback, which prepareView switched off, and then hides the
        // video.
        getVideoContainer().postDelayed(new Runnable() {
            @Override
            public void run() {
                setHideVideoAfterPlayback(true);
                hideVideo();
            }
        }, 200);
    }

    @Override
    protected int getStepDelay(int step) {
        switch (step) {
            case 0:
                return 350;
            default:
                return 0;
        }
    }

    @Override
    protected String getStepFile(int step) {
        switch (step) {
            case 1:
                return item.getAudioInstructions1Filepath();
            case 3:
                return item.getAudioInstructions2Filepath();
            default:
                return null;
        }
    }

    @Override
    public void prepareView(View rootView, Bundle savedInstanceState) {
        item = (ReadAlongItem) getArguments().getSerializable("ItemKey");
        super.prepareView(rootView, savedInstanceState);
        // Auto-hide is switched off here and switched back on only in prepareAnswerView.
        setHideVideoAfterPlayback(false);
        Bitmap bitmap = BitmapFactory.decodeFile(item.getImageFilepath());
        textToRead.setImageBitmap(bitmap);
        if (savedInstanceState == null) {
            // On a fresh start the video starts and step 0 is scheduled in the same pass. On
            // restore the text picture is shown, or set to GONE, from the saved flag, which
            // defaults to false and so to GONE when absent.
            playVideoFile(item.getVideoFilepath(), false);
            nextStep(0);
        } else {
            textToRead.setVisibility(savedInstanceState.getBoolean("TEXT_TO_READ_VISIBLE") ? View.VISIBLE : View.GONE);
            checkIfNextClickedIsNeeded();
        }
    }

    // Items are identified per question through getProperItemId(int).
    protected Number getProperItemId() {
        throw new AbstractMethodError();
    }
}
