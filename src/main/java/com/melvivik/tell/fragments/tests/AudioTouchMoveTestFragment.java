/*
 * Runs one test item whose questions play an audio prompt over a background image with interactive
 * elements, where the first questions take touches and the rest take drags. prepareView reads the
 * item from the arguments and loads the image, the current prompt and the total number of
 * responses. For each question, prepareItemResponse makes the image views clickable or draggable
 * and opens a fresh touch or path response. Moving to the next question plays its prompt; while
 * the fragment is in the background it sets playAudio instead, which onResume consumes and the
 * saved state keeps across recreation.
 */
package com.melvivik.tell.fragments.tests;

import android.os.Bundle;
import android.view.View;

import com.melvivik.tell.R;

import java.util.ArrayList;
import java.util.Calendar;

import app.item.ReadTouchMoveItem2;
import app.item.TestItem;
import app.touch.PathMoveResponse;
import app.touch.TouchResponse;
import ui.views.DraggableImageView;

/**
 * This class represents Test fragment for Audio Touch and Move Test type.
 */
public class AudioTouchMoveTestFragment extends AbstractTouchMoveTestFragment {

    public static final String TAG = AudioTouchMoveTestFragment.class.getSimpleName() + "Tag";

    /**
     * Item displayed by this test
     */
    private ReadTouchMoveItem2 item;

    /**
     * Set when a prompt came due in the background; onResume clears it just before playing, so a
     * deferred prompt plays once.
     */
    private boolean playAudio = false;

    /**
     * True while currentQuestion indexes a prompt in the audio list; with three prompts, questions
     * 0 to 2 qualify and question 3 does not.
     */
    private boolean isCorrectCurrentQuestion() {
        return currentQuestion < item.getAudioPromptFilepaths().size();
    }

    /**
     * Method which returns new instance of AudioTouchMoveTestFragment.
     *
     * @param item              Involved item of this test
     * @param numberOfItems     Number of items
     * @param numberOfQuestions Number of questions
     * @param isDryRun          Flag indicating whether this is a dry run
     * @param playInstruction   Flag indicating whether the instruction is played
     */
    public static AudioTouchMoveTestFragment newInstance(TestItem item, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
        AudioTouchMoveTestFragment fragment = new AudioTouchMoveTestFragment();
        prepareArguments(item, numberOfItems, numberOfQuestions, isDryRun, playInstruction, fragment);
        return fragment;
    }

    @Override
    protected boolean isTouchResponse() {
        // Questions below the touch count expect a touch and the rest a move: with 2 touch
        // responses, questions 0 and 1 are touch and 2 onward are move.
        return currentQuestion < item.getTouchResponses();
    }

    protected Number getProperItemId() {
        throw new AbstractMethodError();
    }

    protected void initCurrentPathResponse() {
        // Path response for a drag question, tied to the answer item id at the current index,
        // which must lie within getAnsitemIDs(); its start time is the moment of creation.
        currentPathResponse = new PathMoveResponse();
        currentPathResponse.setItemType(item.getTypeId());
        currentPathResponse.setGroupId(item.getGroupId());
        currentPathResponse.setItemId(item.getAnsitemIDs().get(currentQuestion));
        currentPathResponse.setObjectsPaths(new ArrayList<>());
        currentPathResponse.setStartDate(Calendar.getInstance().getTime());
    }

    protected void initCurrentTouchResponse() {
        // Built like the path response, but it also records the background image file and starts
        // with an empty touch list.
        currentTouchResponse = new TouchResponse();
        currentTouchResponse.setItemType(item.getTypeId());
        currentTouchResponse.setGroupId(item.getGroupId());
        currentTouchResponse.setItemId(item.getAnsitemIDs().get(currentQuestion));
        currentTouchResponse.setBackgroundImageFilename(item.getInteractiveImage().getBgndImageFilepath());
        currentTouchResponse.setTouchDataArray(new ArrayList<>());
        currentTouchResponse.setStartDate(Calendar.getInstance().getTime());
    }

    @Override
    protected void initResponse() {
        // Only opens a response and leaves the image views as they are; prepareItemResponse also
        // switches them to click or drag mode.
        if (isTouchResponse()) {
            initCurrentTouchResponse();
        } else {
            initCurrentPathResponse();
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_test_touchmove;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(playAudio){
            playAudio = false;
            playNextAudio();
        }
    }

    @Override
    protected void performSectionCloseActions() {
        // Turns off all events on every image view so nothing more is recorded once the section
        // closes.
        for (DraggableImageView view : imageViews) {
            view.disableAllEvents();
        }
    }

    /**
     * {@inheritDoc}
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

    protected void enableImagesClick() {
        if(imageViews != null) {
            for (DraggableImageView view : imageViews) {
                view.makeClickable();
            }
        }
    }

    protected void enableImagesDrag() {
        if(imageViews != null) {
            for (DraggableImageView view : imageViews) {
                view.makeDraggable();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void prepareView(View view, Bundle savedInstanceState) {
        super.prepareView(view, savedInstanceState);
        if (savedInstanceState != null) {
            // Restores a prompt that was still pending when the fragment was destroyed; onResume
            // plays it.
            playAudio = savedInstanceState.getBoolean("PLAY_AUDIO");
        }

        // The item must be a ReadTouchMoveItem2 stored under "ItemKey", and it is read before any
        // question lookup below.
        item = (ReadTouchMoveItem2) getArguments().getSerializable("ItemKey");

        if (isCorrectCurrentQuestion()) {
            // The response count passed is touches plus moves, and the last argument tells the
            // loader whether state is being restored.
            loadAndSetupTest(item.getInteractiveImage().getBgndImageFilepath(), item.getAudioPromptFilepaths().get(currentQuestion),
                    item.getInteractiveImage().getInteractiveElements(),
                    item.getTouchResponses() + item.getMoveResponses(), savedInstanceState != null);
        } else {
            // With no prompt for the current index, nothing is loaded and only the next-click
            // check runs.
            checkIfNextClickedIsNeeded();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("PLAY_AUDIO", playAudio);
    }

    @Override
    protected void performNextQuestionActions() {
        // while in background, the audio is deferred until the fragment resumes
        if(!inBackground){
            playNextAudio();
        } else {
            playAudio = true;
        }
    }

    private void playNextAudio(){
        // The index must be within the prompt list, or get throws.
        playAudioFile(item.getAudioPromptFilepaths().get(currentQuestion));
    }
}
