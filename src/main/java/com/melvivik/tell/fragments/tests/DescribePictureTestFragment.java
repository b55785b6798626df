/*
 * Runs a free-text question about a picture. It loads the item, scales its image to the container
 * height once the first layout pass has run, then plays the prompt audio or, after recreation,
 * sets the buttons and the text field to match whether media is still playing. While the keyboard
 * is shown, the text field and the scroll view are shrunk to end at the keyboard top and restored
 * on hide. An empty answer is refused once with a warning dialog unless completion is forced, and
 * the field's text becomes the response.
 */
package com.melvivik.tell.fragments.tests;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.BindView;

import com.melvivik.tell.R;
import com.evsara.mdt.media.MediaManager;
import com.evsara.mdt.test.responses.Response;

import app.item.DescribePictureItem;
import app.item.TestItem;
import app.keyboard.KeyboardVisibilityListener;
import app.keyboard.ViewPositionUtils;
import app.questions.TextResponseTest;

public class DescribePictureTestFragment extends TextResponseTest implements KeyboardVisibilityListener {

    public static final String TAG = DescribePictureTestFragment.class.getSimpleName() + "Tag";

    private DescribePictureItem item;

    @BindView(R.id.ivPictureToDescribe)
    ImageView ivPictureToDescribe;

    @BindView(R.id.etDescription)
    EditText etDescription;

    @BindView(R.id.svImageContent)
    ScrollView svContent;

    @BindView(R.id.vImageContent)
    RelativeLayout vImageContent;

    /**
     * Ensures the empty-answer warning is shown at most once per fragment instance; it is not
     * saved in the instance state.
     */
    private boolean warningMessageShown;

    public static DescribePictureTestFragment newInstance(TestItem item, final int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
        DescribePictureTestFragment test = new DescribePictureTestFragment();

        prepareArguments(item, numberOfItems, numberOfQuestions, isDryRun, playInstruction, test);
        return test;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_describe_picture;
    }

    /**
     * Shrinks the description field only when its bottom is below the keyboard top. Example: field
     * top 400 with height 600 and keyboard top 800 gives a bottom of 1000, so the new height is
     * 600-(1000-800) = 400.
     */
    private void resizeEditText(KeyboardView view) {
        int[] keyboardViewCoordinates = ViewPositionUtils.getLocationOnScreen(view);
        int[] iv_PictureCoordinates = ViewPositionUtils.getLocationOnScreen(etDescription);

        int keyboardHeight = keyboardViewCoordinates[1];
        int iv_pictureCoordinates = iv_PictureCoordinates[1];
        int iv_bottom = iv_pictureCoordinates + etDescription.getHeight();

        if (iv_bottom > keyboardHeight) {
            ViewGroup.LayoutParams params = etDescription.getLayoutParams();
            params.height = etDescription.getHeight() - (iv_bottom - keyboardHeight);
            etDescription.setLayoutParams(params);
        }

        // The scroll view is always resized to end at the keyboard top, even when the field
        // already fits.
        int[] ivPictureCoordinates = ViewPositionUtils.getLocationOnScreen(svContent);
        ViewGroup.LayoutParams params = svContent.getLayoutParams();
        int sv_bottom = ivPictureCoordinates[1] + svContent.getHeight();
        params.height = svContent.getHeight() - (sv_bottom - keyboardHeight);
        svContent.setLayoutParams(params);
    }

    /**
     * Resets both views to MATCH_PARENT, so any height set by resizeEditText is discarded.
     */
    private void restoreEditText() {
        ViewGroup.LayoutParams params = etDescription.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        etDescription.setLayoutParams(params);

        ViewGroup.LayoutParams params1 = svContent.getLayoutParams();
        params1.height = ViewGroup.LayoutParams.MATCH_PARENT;
        svContent.setLayoutParams(params1);
    }

    /**
     * The outcome is decided in this order: forced completion returns true; non-empty text returns
     * true; an empty answer on the first attempt shows a dialog and returns false; an empty answer
     * after the warning falls through and returns true.
     */
    @Override
    public boolean canFinalizeQuestion(boolean forceComplete) {
        boolean canFinalizeQuestion = true;
        if (forceComplete)
            return true;
        else if (!TextUtils.isEmpty(etDescription.getText()))
            canFinalizeQuestion = true;
        else if (!warningMessageShown) {
            warningMessageShown = true;
            // Integer division groups item IDs by their leading digits; only the second listed
            // value picks the story warning, and all other groups get the picture warning.
            int id = item.getGroupId().intValue() / 10;

            if (id == 3051) {
                showOkDialog(-1, R.string.describe_picture_warning);
            } else if (id == 3052) {
                showOkDialog(-1, R.string.describe_story_warning);
            } else {
                showOkDialog(-1, R.string.describe_picture_warning);
            }

            canFinalizeQuestion = false;
        }

        return canFinalizeQuestion;
    }

    @Override
    public void finalizeQuestion(Response.CompletionReason reason) {
        etDescription.setEnabled(false);
        super.finalizeQuestion(reason);
    }

    @Override
    protected String getFinalTextForResponse() {
        return etDescription.getText().toString();
    }

    @Override
    protected Number getProperItemId() {
        return item.getItemId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        addKeyboardListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        removeKeyboardListener(this);
        super.onDestroyView();
    }

    @Override
    public void onKeyboardHidden(KeyboardView view) {
        restoreEditText();
        focusEditTextOnRestore = false;
        etDescription.setCursorVisible(false);
        ivPictureToDescribe.requestFocus();
    }

    @Override
    public void onKeyboardShown(KeyboardView view) {
        resizeEditText(view);
        focusEditTextOnRestore = true;
        etDescription.setCursorVisible(true);
    }

    /**
     * Clearing focus and then requesting it again returns focus to the description after the
     * warning dialog is dismissed.
     */
    @Override
    public void onOkButtonClick(String identifier) {
        etDescription.clearFocus();
        etDescription.requestFocus();
    }

    /**
     * Unlocks typing once the prompt audio finishes, or after the 200 ms post when there is no
     * audio.
     */
    @Override
    protected boolean onPlaybackCompleted() {
        etDescription.setEnabled(true);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (etDescription != null && focusEditTextOnRestore) {
            etDescription.requestFocus();
            etDescription.setSelection(etDescription.getText().length());
        }
    }

    @Override
    public void prepareView(View view, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        item = (DescribePictureItem) arguments.getSerializable("ItemKey");

        vImageContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Bitmap imageFile = BitmapFactory.decodeFile(item.getImageFilePath());
                if (imageFile != null) {
                    float scaledElement = (float) vImageContent.getHeight() / imageFile.getHeight();
                    Bitmap scaledPicture = Bitmap.createScaledBitmap(imageFile, (int) (imageFile.getWidth() * scaledElement), vImageContent.getHeight(), true);
                    ivPictureToDescribe.setImageBitmap(scaledPicture);
                }

                // On a fresh start the prompt is played with a 1500 ms delay. When resuming,
                // nothing is replayed; the controls instead reflect whether media is playing right
                // now.
                if (!forResume) {

                    if (item.getAudioPromptFilepath() != null && playInstruction) {
                        playAudioFile(item.getAudioPromptFilepath(), 1500L);
                    } else {
                        postAudioPlaybackCompleted(200L);
                    }

                } else {

                    if (!MediaManager.getInstance().isMediaPlaying()) {
                        parentFragment.changeNextButtonState(true);
                        parentFragment.changeSpeakerIconState(false);

                        etDescription.setEnabled(true);
                    } else {
                        parentFragment.changeNextButtonState(false);
                        parentFragment.changeSpeakerIconState(true);

                        etDescription.setEnabled(false);
                    }
                }

                // Removed after its first run, so the image scaling and audio start happen only
                // once.
                vImageContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if (savedInstanceState != null) {
                    checkIfNextClickedIsNeeded();
                }
            }
        });
    }

}
