/*
 * Shows a text prompt image above an interactive image and records one response per question.
 * Questions whose index is below getTouchResponses collect taps into a TouchResponse; later ones
 * collect drags into a PathMoveResponse. prepareView decodes the prompt for currentQuestion and
 * passes the background, instructions, elements and total response count to loadAndSetupTest.
 * After each question performNextQuestionActions runs prepareNextSection, which waits 1.2 s and
 * then swaps the prompt, arms the images and creates a fresh response. It also re-enables the
 * parent's next button and resets its timer. In the background that step waits for onResume
 * through playNextSection, which is saved across recreation.
 */
package com.melvivik.tell.fragments.tests;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.melvivik.tell.R;

import java.util.ArrayList;
import java.util.Calendar;

import app.item.ReadTouchMoveItem;
import app.item.TestItem;
import app.touch.PathMoveResponse;
import app.touch.TouchResponse;
import ui.views.DraggableImageView;

public class ReadTouchMoveTestFragment extends AbstractTouchMoveTestFragment {

    static final public String TAG = ReadTouchMoveTestFragment.class.getSimpleName() + "Tag";

    @BindView(R.id.ivTestPrompt)
    protected ImageView ivTestPrompt;

    private ReadTouchMoveItem item;
    private Bitmap testPromptBitmap;
    private boolean playNextSection;

    /**
     * True while currentQuestion indexes a text prompt: with 3 prompts, indices 0 to 2.
     */
    private boolean isCorrectCurrentQuestion() {
        return (currentQuestion < item.getTextPrompts().size());
    }

    public static ReadTouchMoveTestFragment newInstance(TestItem item, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
        ReadTouchMoveTestFragment fragment = new ReadTouchMoveTestFragment();
        BaseTestFragment.prepareArguments(item, numberOfItems, numberOfQuestions, isDryRun, playInstruction, fragment);
        return fragment;
    }

    /**
     * imageViews is null until the interactive image is loaded, so both enable methods do nothing
     * before then.
     */
    protected void enableImagesClick() {
        if (imageViews != null) {
            for (DraggableImageView divTmp : imageViews) {
                divTmp.makeClickable();
            }
        }
    }

    protected void enableImagesDrag() {
        if (imageViews != null) {
            for (DraggableImageView divTmp : imageViews) {
                divTmp.makeDraggable();
            }
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_test_readtouch;
    }

    /**
     * Uses the ansitem id at currentQuestion as a 0-based index, with an empty path list and the
     * current time as start.
     */
    protected void initCurrentPathResponse() {

        this.currentPathResponse = new PathMoveResponse();
        currentPathResponse.setItemType(item.getTypeId());
        currentPathResponse.setGroupId(item.getGroupId());
        currentPathResponse.setItemId(item.getAnsitemIDs().get(currentQuestion));
        currentPathResponse.setObjectsPaths(new ArrayList<>());
        currentPathResponse.setStartDate(Calendar.getInstance().getTime());
    }

    /**
     * Like the path response, but also records the background image file taps were made on.
     */
    protected void initCurrentTouchResponse() {

        this.currentTouchResponse = new TouchResponse();
        currentTouchResponse.setItemType(item.getTypeId());
        currentTouchResponse.setGroupId(item.getGroupId());
        currentTouchResponse.setItemId(item.getAnsitemIDs().get(currentQuestion));
        currentTouchResponse.setBackgroundImageFilename(item.getInteractiveImage().getBgndImageFilepath());
        currentTouchResponse.setTouchDataArray(new ArrayList<>());
        currentTouchResponse.setStartDate(Calendar.getInstance().getTime());
    }

    @Override
    protected void initResponse() {
        if (isTouchResponse()) {
            initCurrentTouchResponse();
        } else {
            initCurrentPathResponse();
        }
    }

    /**
     * With getTouchResponses 2, questions 0 and 1 are touch questions and 2 onward are move
     * questions.
     */
    @Override
    protected boolean isTouchResponse() {
        return (currentQuestion < item.getTouchResponses());
    }

    @Override
    public void onDestroy() {

        if (testPromptBitmap != null) {
            testPromptBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playNextSection) {
            playNextSection = false;
            prepareNextSection();
        }
    }

    /**
     * Read back in prepareView, so a section deferred before recreation still starts in onResume.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("PLAY_NEXT_SECTION", playNextSection);
    }

    @Override
    protected void performNextQuestionActions() {
        if (!inBackground) {
            prepareNextSection();
        } else {
            playNextSection = true;
        }
    }

    /**
     * Disables all events on every image, so no taps or drags reach a closed section.
     */
    @Override
    protected void performSectionCloseActions() {
        if (imageViews != null) {
            for (DraggableImageView divTmp : imageViews) {
                divTmp.disableAllEvents();
            }
        }
    }

    /**
     * Taps are enabled for touch questions and drags for move questions, each with a matching
     * fresh response.
     */
    @Override
    protected void prepareItemResponse() {

        prepareItemResponse = true;

        if (isTouchResponse()) {
            enableImagesClick();
            initCurrentTouchResponse();

        } else {
            enableImagesDrag();
            initCurrentPathResponse();
        }
    }

    @Override
    protected void prepareNextSection() {

        // The pending flag stays true for the whole 1200 ms delay and is cleared when the runnable
        // starts.
        prepareNextSectionPending = true;

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                prepareNextSectionPending = false;

                // currentQuestion must be a valid index into getTextPrompts when the runnable
                // runs.
                ivTestPrompt.setImageBitmap(BitmapFactory.decodeFile(item.getTextPrompts().get(currentQuestion)));

                prepareItemResponse();
                parentFragment.changeNextButtonState(true);
                parentFragment.changeTimerValue(item.getMaxDuration().intValue());
            }

        }, 1200L);
    }

    @Override
    public void prepareView(View view, Bundle savedInstanceState) {

        // item is assigned only after super.prepareView returns, and isCorrectCurrentQuestion
        // reads it.
        super.prepareView(view, savedInstanceState);

        if (savedInstanceState != null) {
            playNextSection = savedInstanceState.getBoolean("PLAY_NEXT_SECTION");
        }

        item = (ReadTouchMoveItem) getArguments().getSerializable("ItemKey");

        // Once the prompts run out, no test is loaded; only the next-click check runs.
        if (isCorrectCurrentQuestion()) {

            testPromptBitmap = BitmapFactory.decodeFile(item.getTextPrompts().get(currentQuestion));
            ivTestPrompt.setImageBitmap(testPromptBitmap);

            loadAndSetupTest(item.getInteractiveImage().getBgndImageFilepath(),
                    item.getAudioInstructionPrompt(),
                    item.getInteractiveImage().getInteractiveElements(),
                    item.getTouchResponses() + item.getMoveResponses(),
                    savedInstanceState != null);

        } else {
            checkIfNextClickedIsNeeded();
        }
    }

    protected Number getProperItemId() {
        throw new AbstractMethodError();
    }
}
