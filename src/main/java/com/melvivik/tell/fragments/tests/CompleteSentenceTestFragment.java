/*
 * Runs a fill-in-the-blank sentence question: it turns the item's sentence into a row of word
 * labels with an input box at each underscore, shows the item's picture scaled to the container
 * height, and reports the box's text as the response. The box starts disabled and is enabled by
 * onPlaybackCompleted once the instruction audio ends, or by resetAnswer when restoring a
 * completed state. KeyboardVisibilityListener callbacks shift the sentence above the on-screen
 * keyboard and shrink the picture scroller, then undo it on hide. Saved state carries the playback
 * flag and the typed answer, so a recreated fragment skips the audio and refills the box.
 */
package com.melvivik.tell.fragments.tests;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.melvivik.tell.R;
import com.melvivik.tell.components.TestEditText;
import com.evsara.mdt.test.responses.Response;

import org.apmem.tools.layouts.FlowLayout;

import app.font.FontManager;
import app.item.CompleteSentenceItem;
import app.item.TestItem;
import app.keyboard.KeyboardVisibilityListener;
import app.keyboard.ViewPositionUtils;
import app.questions.TextResponseTest;

public class CompleteSentenceTestFragment extends TextResponseTest implements KeyboardVisibilityListener {

    public static final String TAG = CompleteSentenceTestFragment.class.getSimpleName() + "Tag";

    @BindView(R.id.flSentence)
    FlowLayout flSentence;

    @BindView(R.id.ivPicture)
    ImageView ivPicture;

    @BindView(R.id.svImageContent)
    ScrollView svImageContent;

    @BindView(R.id.vgTestContainer)
    ViewGroup vgTestContainer;

    /**
     * Read from the "ItemKey" argument in prepareView; every later method that dereferences it
     * assumes prepareView has already run.
     */
    private CompleteSentenceItem item;

    /**
     * Holds the last input box created by prepareSentence; stays null when the sentence has no
     * underscore, which is why each use is null-checked.
     */
    EditText etWord;

    /**
     * Builds the answer box with a 15-character limit and a fixed 6-em width, so the sentence
     * layout does not reflow as the user types. It is returned disabled; answering becomes
     * possible only after setEditTextEnabled(true).
     */
    private EditText createEditText() {
        TestEditText testEditText = new TestEditText(getContext());
        ViewGroup.MarginLayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int param = (int) getResources().getDimension(R.dimen.complete_sentence_edit_text_margin);
        layoutParams.setMargins(param, param, param, param);

        testEditText.setLayoutParams(layoutParams);

        testEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.complete_sentence_edit_text_size));
        testEditText.setTypeface(FontManager.getInstance().get("Textbook"));
        testEditText.setTextColor(Color.BLACK);
        testEditText.setBackgroundResource(R.drawable.edit_text_enabled);
        testEditText.setGravity(Gravity.CENTER);

        // Routes input from the app's own keyboard controller into the box when one is available;
        // without it the box is created but not wired to that keyboard.
        if (keyboardControllerContainer != null) {
            keyboardControllerContainer.attachKeyboard(testEditText);
        }

        testEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        testEditText.setMaxEms(6);
        testEditText.setMinEms(6);
        testEditText.setSingleLine(true);
        testEditText.setEnabled(false);

        return testEditText;
    }

    /**
     * Creates a label for one non-blank word, using the same font as the input box and horizontal
     * padding only, so neighbouring words in the flow layout get spacing.
     */
    private TextView createTextView() {
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.complete_sentence_text_size));
        textView.setTypeface(FontManager.getInstance().get("Textbook"));
        textView.setTextColor(Color.BLACK);
        final int padding = (int) getResources().getDimension(R.dimen.complete_sentence_text_margin);
        textView.setPadding(padding, 0, padding, 0);

        return textView;
    }

    /**
     * With no prompt file, or when playInstruction is false, it posts playback completion after
     * 200 ms, so the box is still enabled through the normal completion path.
     */
    private void invokeInstructions() {

        if (item.getAudioPromptFilepath() != null && playInstruction) {
            playAudioFile(item.getAudioPromptFilepath(), 1000L);
        } else {
            postAudioPlaybackCompleted(200L);
        }
    }

    public static CompleteSentenceTestFragment newInstance(TestItem item, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
        CompleteSentenceTestFragment test = new CompleteSentenceTestFragment();

        prepareArguments(item, numberOfItems, numberOfQuestions, isDryRun, playInstruction, test);
        return test;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_complete_sentence;
    }

    /**
     * Splits on single spaces, so two spaces in a row produce an empty label. Example: "He _
     * home_." gives labels "He", a box, "home", a box and then a label "." for what is left after
     * the underscore is removed.
     */
    private void prepareSentence(String text) {
        String[] words = text.trim().split(" ");

        flSentence.removeAllViews();
        for (String word : words) {

            // A token may mix text and underscores; the box is always added before any remaining
            // text, so "_s" yields a box followed by "s".
            if (word.contains("_")) {
                etWord = createEditText();
                flSentence.addView(etWord);

                word = word.replaceAll("_", "");

                if (!TextUtils.isEmpty(word)) {
                    TextView textView = createTextView();
                    textView.setText(word);
                    flSentence.addView(textView);
                }
            } else {
                TextView textView = createTextView();
                textView.setText(word);
                flSentence.addView(textView);
            }
        }
    }

    /**
     * Restores a saved answer after recreation, when playback had already finished: it refills the
     * box, enables the next button, marks the speaker as idle and unlocks input.
     */
    private void resetAnswer(String answer) {

        if (etWord != null) {
            etWord.setText(answer);
        }

        parentFragment.changeNextButtonState(true);
        parentFragment.changeSpeakerIconState(false);

        setEditTextEnabled(true);
    }

    /**
     * Undoes translateContent by clearing the vertical shift and giving the scroll view
     * MATCH_PARENT height again.
     */
    private void restoreContent() {
        vgTestContainer.setTranslationY(0);

        ViewGroup.LayoutParams params = svImageContent.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        svImageContent.setLayoutParams(params);
    }

    private void setEditTextEnabled(boolean enabled) {

        if (etWord != null) {
            etWord.setEnabled(enabled);
        }
    }

    /**
     * Moves the content up just enough to keep the sentence above the keyboard. Example: keyboard
     * top at y=800, sentence top 600 with height 250 (bottom 850), parent bottom padding 20; 800 <
     * 870, so the shift is -(850-800+20) = -70.
     */
    private void translateContent(KeyboardView view) {
        int[] keyboardViewCoordinates = ViewPositionUtils.getLocationOnScreen(view);
        int[] flSentenceCoordinates = ViewPositionUtils.getLocationOnScreen(flSentence);

        int keyboardYValue = keyboardViewCoordinates[1];
        int sentenceHeight = flSentenceCoordinates[1] + flSentence.getMeasuredHeight();

        int paddingBottom = ((ViewGroup) flSentence.getParent()).getPaddingBottom();

        if (keyboardYValue < sentenceHeight + paddingBottom) {
            vgTestContainer.setTranslationY(-(sentenceHeight - keyboardYValue + paddingBottom));
        }

        // The scroll view height is then cut so that it ends at the keyboard top. Example: top at
        // 100 with height 900 gives bottom 1000, so the new height is 900-(1000-800) = 700.
        int[] ivPictureCoordinates = ViewPositionUtils.getLocationOnScreen(svImageContent);
        ViewGroup.LayoutParams params = svImageContent.getLayoutParams();
        int sv_bottom = ivPictureCoordinates[1] + svImageContent.getHeight();
        params.height = svImageContent.getHeight() - (sv_bottom - keyboardYValue);
        svImageContent.setLayoutParams(params);
    }

    /**
     * With no blank in the sentence there is no box, so the response text is empty.
     */
    @Override
    protected String getFinalTextForResponse() {

        if (etWord != null) {
            return etWord.getText().toString();
        } else {
            return "";
        }
    }

    @Override
    protected Number getProperItemId() {
        return item.getItemId();
    }

    /**
     * Locks the box before the base class records the response, so the text cannot change
     * afterwards.
     */
    @Override
    public void finalizeQuestion(Response.CompletionReason reason) {
        setEditTextEnabled(false);

        super.finalizeQuestion(reason);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Registered here and removed in onDestroyView, so keyboard callbacks only arrive while
        // the views exist.
        addKeyboardListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        removeKeyboardListener(this);
        super.onDestroyView();
    }

    @Override
    public void onKeyboardHidden(KeyboardView view) {
        restoreContent();
        // Cleared on hide and set on show, so onResume restores focus only if the keyboard was
        // open.
        focusEditTextOnRestore = false;
    }

    @Override
    public void onKeyboardShown(KeyboardView view) {
        translateContent(view);
        focusEditTextOnRestore = true;
    }

    /**
     * Enables the box and records playbackCompleted, which onSaveInstanceState writes out and
     * prepareView reads back.
     */
    @Override
    protected boolean onPlaybackCompleted() {
        setEditTextEnabled(true);

        playbackCompleted = true;
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Puts the cursor at the end of the existing text, so typing continues the answer rather
        // than inserting before it.
        if (etWord != null && focusEditTextOnRestore) {
            etWord.requestFocus();
            etWord.setSelection(etWord.getText().length());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("KEY_PLAYBACK_COMPLETED", playbackCompleted);
        // Stores null when there is no box; resetAnswer then leaves the missing box alone.
        outState.putString("KEY_ANSWER", etWord == null ? null : etWord.getText().toString());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void prepareView(View view, Bundle savedInstanceState) {
        Bundle arguments = getArguments();

        item = (CompleteSentenceItem) arguments.getSerializable("ItemKey");
        // The sentence is rebuilt on every creation, so any restored answer must be written after
        // this call.
        prepareSentence(item.getSentenceText());

        // The assignment inside the condition also reloads playbackCompleted. When saved state
        // exists but playback had not finished, neither branch runs: the instructions are not
        // replayed and the box stays disabled.
        if (savedInstanceState != null && (playbackCompleted = savedInstanceState.getBoolean("KEY_PLAYBACK_COMPLETED", false))) {
            String answer = savedInstanceState.getString("KEY_ANSWER", null);
            resetAnswer(answer);
        } else if (savedInstanceState == null) {
            invokeInstructions();
        }

        // The listener waits for the first layout pass, because the container height is zero
        // before then.
        vgTestContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Bitmap imageFile = BitmapFactory.decodeFile(item.getImageFilePath());
                if (imageFile != null) {
                    // Scales to the container height and keeps the aspect ratio. Example: a
                    // 400x300 image in a container 600 high gets a factor of 2.0, giving 800x600.
                    float scaledElement = (float) vgTestContainer.getHeight() / imageFile.getHeight();
                    Bitmap scaledPicture = Bitmap.createScaledBitmap(imageFile, (int) (imageFile.getWidth() * scaledElement), vgTestContainer.getHeight(), true);
                    ivPicture.setImageBitmap(scaledPicture);
                }
                // Removed after its first call, so the bitmap is decoded and scaled only once per
                // view creation.
                vgTestContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if (savedInstanceState != null) {
                    checkIfNextClickedIsNeeded();
                }
            }
        });
    }

}
