/*
 * Runs a pick-one-of-three-pictures question: it plays the prompt, then enables the three
 * selectable images and logs every touch into a TouchResponse. The response, its touch list and a
 * playback-completed flag are saved across recreation and restored in prepareView. Input becomes
 * enabled only once playback has completed and is disabled again when the question is finalized.
 * On completion the response gets its reason and end date and is appended to the shared responses
 * list.
 */
package com.melvivik.tell.fragments.tests;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import butterknife.BindViews;

import com.melvivik.tell.R;
import com.melvivik.tell.components.SelectableImageView;
import com.evsara.mdt.test.responses.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.item.PickPictureItem;
import app.item.TestItem;
import app.touch.TouchResponse;

public class PickPictureTestFragment extends BaseTestFragment implements SelectableImageView.ParentTouchListener {
    public static final String TAG = PickPictureTestFragment.class.getSimpleName() + "Tag";
    protected TouchResponse response;
    private PickPictureItem item;

    @BindViews({R.id.ivImage1, R.id.ivImage2, R.id.ivImage3})
    SelectableImageView[] imgViews;

    public static PickPictureTestFragment newInstance(TestItem item, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
        PickPictureTestFragment fragment = new PickPictureTestFragment();
        BaseTestFragment.prepareArguments(item, numberOfItems, numberOfQuestions, isDryRun, playInstruction, fragment);
        return fragment;
    }


    /**
     * Toggles clickability only; image contents and selection state are left as they are.
     */
    private void enableInput(boolean isEnabled) {
        for (SelectableImageView imgView : imgViews) {
            imgView.setClickable(isEnabled);
        }
    }

    /**
     * Builds a fresh response with an empty touch list. It is called only on a first start,
     * because a restored instance takes its response from the saved state.
     */
    private void prepareResponse() {
        response = new TouchResponse();
        response.setItemType(item.getTypeId());
        response.setItemId(getProperItemId());
        response.setGroupId(item.getGroupId());
        response.setTouchDataArray(new ArrayList<>());
    }

    private void setupImages() {
        // Positions 1 to 3 follow the order of imgViews, which is bound as ivImage1, ivImage2,
        // ivImage3.
        imgViews[0].setImageItem(item, 1, this);
        imgViews[1].setImageItem(item, 2, this);
        imgViews[2].setImageItem(item, 3, this);
    }

    @Override
    protected void addResponse(Response.CompletionReason completionReason) {
        response.setCompletionReason(completionReason);
        response.setEndDate(new Date());
        responses.add(response);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_pick_picture_test;
    }

    @Override
    protected Number getProperItemId() {
        return item.getItemId();
    }

    @Override
    public void onImgTouched(SelectableImageView view, Point touchPoint) {
        // Each touch is appended, so repeated touches, including touches on the same image, are
        // all kept in order.
        TouchResponse.TouchData touchData = new TouchResponse.TouchData();
        touchData.setTouchDate(new Date());
        touchData.setObjectName(view.getAssociatedName());
        touchData.setTouchPoint(touchPoint);
        response.getTouchDataArray().add(touchData);
        // After logging, every image view that currently reports selected is deselected.
        for (SelectableImageView imgView : imgViews) {
            if (imgView.isSelected()) {
                imgView.deselect();
            }
        }
    }

    @Override
    protected boolean onPlaybackCompleted() {
        response.setStartDate(Calendar.getInstance().getTime());
        enableInput(true);
        playbackCompleted = true;
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("KEY_PLAYBACK_COMPLETED", playbackCompleted);
        // The touch list is saved both on its own and inside the parcelled response. On restore,
        // the separate list replaces the response's list only when playback had completed.
        outState.putParcelableArrayList("KEY_ANSWEARS", new ArrayList<>(response.getTouchDataArray()));
        outState.putParcelable("TOUCH_RESPONSE", response);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void performFinalizeQuestionActions(Response.CompletionReason completionReason) {
        super.performFinalizeQuestionActions(completionReason);
        enableInput(false);
    }

    @Override
    public void prepareView(View rootView, Bundle savedInstanceState) {
        item = (PickPictureItem) getArguments().getSerializable("ItemKey");
        // The response must exist before setupImages registers this fragment as touch listener,
        // since onImgTouched appends to the response's touch list.
        if (savedInstanceState != null) {
            response = savedInstanceState.getParcelable("TOUCH_RESPONSE");
            playbackCompleted = savedInstanceState.getBoolean("KEY_PLAYBACK_COMPLETED", false);
            if (playbackCompleted) {
                ArrayList<TouchResponse.TouchData> responses = savedInstanceState.getParcelableArrayList("KEY_ANSWEARS");
                response.setTouchDataArray(responses);
                enableInput(true);
            }
        } else {
            if (savedInstanceState == null) {
                prepareResponse();
                playAudioFile(item.getAudioPrompt1Filepath(), 1200);
            }
        }
        setupImages();
        if (savedInstanceState != null) {
            checkIfNextClickedIsNeeded();
        }
    }
}
