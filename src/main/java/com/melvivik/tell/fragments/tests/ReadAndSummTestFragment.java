/*
 * Runs a two-part reading item. The passage is shown first, and a first audio prompt (or a 200 ms
 * delay) enables the summary field. The passage is hidden when the user confirms or a timer marker
 * fires. Once the first part is finalized, a second prompt brings back the passage, now disabled,
 * with the question and the answer field. Progress lives in playCount, readyForWriteSummary and
 * the visibility and enabled state of the views. onSaveInstanceState writes these to the bundle,
 * and prepareView with restoreQuestionState rebuilds the screen from them. Keyboard callbacks
 * shrink the summary field and scroll view to stop at the keyboard's top edge and reset them when
 * it hides.
 */
package com.melvivik.tell.fragments.tests;

import android.inputmethodservice.KeyboardView;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvivik.tell.R;
import com.evsara.mdt.test.responses.Response;

import java.util.Date;

import dialogs.YesNoDialogFragment;
import dialogs.YesNoDialogFragment.YesNoDialogListener;
import app.item.ReadAndSummarizeItem;
import app.item.TestItem;
import app.keyboard.KeyboardVisibilityListener;
import app.keyboard.ViewPositionUtils;
import app.questions.TextResponseTest;
import com.evsara.mdt.test.responses.PlainTextResponse;

/**
 * Two-part item: a passage summary, then a comprehension answer. Each part fills its own
 * PlainTextResponse. playCount counts finished prompts: 1 means the summary part and 2 means the
 * comprehension part.
 */
public class ReadAndSummTestFragment extends TextResponseTest implements KeyboardVisibilityListener, YesNoDialogListener {

    static final public String TAG = ReadAndSummTestFragment.class.getSimpleName() + "Tag";

    /**
     * Bundle key for playCount; prepareView treats a saved value above 0 as a part already in
     * progress.
     */
    private static final String KEY_PLAY_COUNT = "KEY_PLAY_COUNT";

    @BindView(R.id.etSummary)
    EditText etSummary;

    @BindView(R.id.tvPassage)
    TextView tvPassage;

    @BindView(R.id.fakeView)
    View fakeView;

    @BindView(R.id.tvQuestion)
    TextView tvQuestion;

    @BindView(R.id.vSeparator)
    View vSeparator;

    @BindView(R.id.etAnswer)
    EditText etAnswer;

    @BindView(R.id.svMainScroll)
    ScrollView svMainScroll;

    private ReadAndSummarizeItem item;
    private PlainTextResponse summResponse;
    private PlainTextResponse compResponse;

    /**
     * Id of the view that held window focus when the keyboard last appeared; onResume refocuses it
     * only when it is above 0.
     */
    private int focusedEditTextId;
    private int playCount = 0;
    /**
     * Set once the user confirms switching to writing; it keeps onTimerMarkerReached from forcing
     * the switch again and is saved under KEY_DIALOG_YES_PRESSED.
     */
    private boolean readyForWriteSummary;

    /**
     * Set when the second part is due while the fragment is in the background; onResume consumes
     * it and starts the part then.
     */
    private boolean playNextSection;

    /**
     * Hides fakeView and the passage so that only the summary field remains, then moves focus into
     * it.
     */
    private void enableWritingSummary () {
        fakeView.setVisibility(View.GONE);
        tvPassage.setVisibility(View.GONE);
        etSummary.clearFocus();
        etSummary.requestFocus();
    }

    public static ReadAndSummTestFragment newInstance(TestItem item, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
        ReadAndSummTestFragment fragment = new ReadAndSummTestFragment();
        BaseTestFragment.prepareArguments(item, numberOfItems, numberOfQuestions, isDryRun, playInstruction, fragment);
        return fragment;
    }

    /**
     * With instructions on and a first prompt path, the prompt plays and its end reaches
     * prepareFields through onCompletion or onMarkerReached. Otherwise the same step runs after
     * 200 ms, followed by postAudioPlaybackCompleted as if a prompt had played.
     */
    private void prepareAudioQuestions() {
        if (playInstruction && item.getAudioPrompt1Filepath() != null) {
            playAudioFile(item.getAudioPrompt1Filepath(), 1500L);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    prepareFields();
                    postAudioPlaybackCompleted();
                }
            }, 200);
        }
    }

    /**
     * Each finished prompt raises playCount, so the first call enables the summary and later calls
     * enable the answer. The timer marker is getAnswerDuration minus 180, read with playCount
     * already at 1: a max duration of 600 puts the marker at 420.
     */
    private void prepareFields() {
        this.playCount++;
        tvPassage.setEnabled(true);
        if (playCount == 1) {
            etSummary.setEnabled(true);
            setTimerMarker(getAnswerDuration() - 180);
        } else  {
            etAnswer.setEnabled(true);
        }
    }

    /**
     * Both responses are built here, even on restore. The first ansitem id goes to the summary and
     * the second to the comprehension answer, so the list needs at least two entries.
     */
    private void prepareMainViews() {
        tvPassage.setText(item.getPassageText());
        tvQuestion.setText(item.getQuestionText());

        // Initially only the passage is shown
        tvPassage.setVisibility(View.VISIBLE);
        tvQuestion.setVisibility(View.GONE);
        vSeparator.setVisibility(View.GONE);
        etAnswer.setVisibility(View.GONE);

        summResponse = new PlainTextResponse();
        summResponse.setItemId(item.getAnsitemIDs().get(0));
        summResponse.setItemType(item.getTypeId());
        summResponse.setGroupId(item.getGroupId());

        compResponse = new PlainTextResponse();
        compResponse.setItemId(item.getAnsitemIDs().get(1));
        compResponse.setItemType(item.getTypeId());
        compResponse.setGroupId(item.getGroupId());
    }

    /**
     * Second-part layout: the passage stays readable but disabled, and the summary field is
     * replaced by the question and answer field.
     */
    private void prepareSecondQuestViews() {
        tvQuestion.setVisibility(View.VISIBLE);
        vSeparator.setVisibility(View.VISIBLE);
        tvPassage.setVisibility(View.VISIBLE);
        tvPassage.setEnabled(false);
        etSummary.setVisibility(View.GONE);
        etAnswer.setVisibility(View.VISIBLE);
    }

    /**
     * The second prompt's end runs prepareFields, which moves playCount to 2 and enables etAnswer.
     */
    private void prepareSecondSection() {
        playAudioFile(item.getAudioPrompt2Filepath(), 1500L);
        prepareSecondQuestViews();
    }

    /**
     * editTop and editBottom end up holding the bottom edges, in screen coordinates, of etSummary
     * and svMainScroll. Each view is shrunk by its overlap with the keyboard. Example: keyboard
     * top 1200, summary top 400, height 900 gives bottom 1300 and a new height of 800.
     */
    private void resizeEditText(KeyboardView kv) {

        int keyboardTop = ViewPositionUtils.getLocationOnScreen(kv)[1];
        int editTop = ViewPositionUtils.getLocationOnScreen(etSummary)[1];
        int editBottom = ViewPositionUtils.getLocationOnScreen(svMainScroll)[1];
        editTop += etSummary.getHeight();
        editBottom += svMainScroll.getHeight();

        ViewGroup.LayoutParams layoutParams;

        if (editTop > keyboardTop) {
            layoutParams = etSummary.getLayoutParams();
            layoutParams.height = etSummary.getHeight() - (editTop - keyboardTop);
            etSummary.setLayoutParams(layoutParams);
        }

        if (editBottom > keyboardTop) {
            layoutParams = svMainScroll.getLayoutParams();
            layoutParams.height = svMainScroll.getHeight() - (editBottom - keyboardTop);
            svMainScroll.setLayoutParams(layoutParams);
        }
    }

    /**
     * Undoes the summary shrink from resizeEditText by going back to MATCH_PARENT.
     */
    private void restoreEditText() {

        ViewGroup.LayoutParams layoutParams = etSummary.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        etSummary.setLayoutParams(layoutParams);
    }

    /**
     * Chooses the layout from the saved flags. With the summary and passage both visible, the user
     * was still reading. With the summary visible and the passage hidden, writing had begun, so
     * the switch is redone and the text put back. With the answer visible, the second part is
     * rebuilt. In any other case the first prompt is prepared again.
     */
    private void restoreQuestionState(Bundle bundle) {

        this.playInstruction = bundle.getBoolean("KEY_PLAY_INSTRUCTIONS", false);

        if (bundle.getBoolean("KEY_SUMMARY_VISIBLE", false)) {

            if (bundle.getBoolean("KEY_PASSAGE_VISIBLE")) {
                tvPassage.setEnabled(true);
                etSummary.setEnabled(true);
            } else {
                String summary = bundle.getString("KEY_SUMMARY", "");
                enableWritingSummary();
                etSummary.setText(summary);
                etSummary.setEnabled(true);
            }

        } else if (bundle.getBoolean("KEY_ANSWER_VISIBLE", false)) {

            // Advances currentQuestion for the second part, since getProperItemId reads the id at
            // currentQuestion - 1.
            this.currentQuestion++;
            prepareSecondQuestViews();
            String answer = bundle.getString("KEY_ANSWER", "");
            etAnswer.setEnabled(bundle.getBoolean("KEY_ANSWER_ENABLED"));
            tvPassage.setEnabled(bundle.getBoolean("KEY_ANSWER_ENABLED"));
            etAnswer.setText(answer);
            tvQuestion.setVisibility(View.VISIBLE);
            tvPassage.setVisibility(View.VISIBLE);
            fakeView.setVisibility(View.GONE);

        } else {
            prepareAudioQuestions();
        }
    }

    /**
     * Undoes the scroll view shrink from resizeEditText.
     */
    private void restoreScrollView() {
        ViewGroup.LayoutParams layoutParams = svMainScroll.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        svMainScroll.setLayoutParams(layoutParams);
    }

    /**
     * Yes leads to onYesButtonClick; No leads to onNoButtonClick, which does nothing.
     */
    private void showYesNoDialog() {
        YesNoDialogFragment
                .newInstance(-1, R.string.read_and_summ_ready_write, this.getId())
                .show(getFragmentManager(), "YES_NO_DIALOG");
    }

    /**
     * Both responses are added whatever the reason; each one's own completion reason was set in
     * performFinalizeQuestionActions.
     */
    @Override
    protected void addResponse(Response.CompletionReason reason) {
        responses.add(summResponse);
        responses.add(compResponse);
    }

    /**
     * A manual finish in the first part is refused while the passage is still visible, and the
     * user is told to write the summary; a timeout always finalizes.
     */
    @Override
    public boolean canFinalizeQuestion(boolean isTimeout) {
        if (!isTimeout && playCount == 1 && tvPassage.getVisibility() == View.VISIBLE) {
            showOkDialog(-1, R.string.read_and_summ_write_summary);
            return false;
        }
        return true;
    }

    /**
     * playCount 2 selects the comprehension timeout; any other value uses the item's max duration.
     */
    @Override
    protected int getAnswerDuration() {
        if (playCount == 2) {
            return item.getCompQTimeout().intValue();
        } else {
            return item.getMaxDuration().intValue();
        }
    }

    @Override
    protected String getFinalTextForResponse() {
        return null;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_read_and_summ;
    }

    /**
     * currentQuestion 1 gives the summary id and 2 gives the comprehension id.
     */
    @Override
    protected Number getProperItemId() {
        return item.getAnsitemIDs().get(currentQuestion - 1);
    }

    /**
     * The fields are enabled and playCount advanced before the base class handles the end of the
     * prompt.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        prepareFields();
        super.onCompletion(mp);
    }

    @Override
    public void onMarkerReached(AudioTrack track) {
        // An .au prompt ends here instead of in onCompletion.
        prepareFields();
        super.onMarkerReached(track);
    }

    /**
     * Paired with removeKeyboardListener in onDestroyView, so callbacks stop once the views go
     * away.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        addKeyboardListener(this);
        return v;
    }

    @Override
    public void onDestroyView() {
        removeKeyboardListener(this);
        super.onDestroyView();
    }

    @Override
    public void onKeyboardHidden(KeyboardView kv) {
        restoreEditText();
        focusEditTextOnRestore = false;
        restoreScrollView();
        etSummary.setCursorVisible(false);
    }

    /**
     * The focused view's id is kept so that onResume can return focus to the same field after
     * recreation.
     */
    @Override
    public void onKeyboardShown(KeyboardView kv) {
        resizeEditText(kv);
        focusEditTextOnRestore = true;
        if (getActivity().getWindow().getCurrentFocus() != null) {
            focusedEditTextId = getActivity().getWindow().getCurrentFocus().getId();
        }
        etSummary.setCursorVisible(true);
    }

    @Override
    public void onNoButtonClick() {
        // Do nothing;
    }

    /**
     * OK on the write-summary notice from canFinalizeQuestion also switches to writing, just like
     * Yes.
     */
    @Override
    public void onOkButtonClick(String tag) {
        this.readyForWriteSummary = true;
        enableWritingSummary();
    }

    /**
     * When the keyboard was up, the remembered EditText gets focus back and the caret is placed
     * after its text. Then any second part deferred while in the background is started.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (focusEditTextOnRestore && focusedEditTextId > 0 && getView() != null) {
            View view = getView().findViewById(focusedEditTextId);
            if (view instanceof EditText) {
                EditText editText = (EditText) view;
                editText.requestFocus();
                editText.setSelection(editText.getText().length());
            }
        }
        if (playNextSection) {
            playNextSection = false;
            prepareSecondSection();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_PLAY_COUNT, this.playCount);
        outState.putString("KEY_SUMMARY", etSummary.getText().toString());
        outState.putString("KEY_ANSWER", etAnswer.getText().toString());
        // etSummary is hidden only in the second part, so this flag and KEY_ANSWER_VISIBLE tell
        // restoreQuestionState which part was active.
        outState.putBoolean("KEY_SUMMARY_VISIBLE", etSummary.getVisibility() == View.VISIBLE);
        outState.putBoolean("KEY_ANSWER_VISIBLE", etAnswer.getVisibility() == View.VISIBLE);
        outState.putBoolean("KEY_PASSAGE_VISIBLE", tvPassage.getVisibility() == View.VISIBLE);
        outState.putBoolean("KEY_ANSWER_ENABLED", etAnswer.isEnabled());
        outState.putBoolean("KEY_PLAY_INSTRUCTIONS", playInstruction);
        outState.putBoolean("KEY_DIALOG_YES_PRESSED", readyForWriteSummary);
    }

    /**
     * Bound to fakeView's click by the view binding; the dialog appears only while the summary is
     * enabled and the passage has text.
     */
    @OnClick
    public void onSummaryClicked() {

        // Ask for confirmation before switching to the summary, only while there is passage text
        if (etSummary.isEnabled() && !TextUtils.isEmpty(tvPassage.getText())) {
            showYesNoDialog();
        }
    }

    /**
     * When the marker set in prepareFields fires, the passage is hidden and writing forced, unless
     * the user already switched.
     */
    @Override
    public void onTimerMarkerReached() {
        if (!readyForWriteSummary) {
            enableWritingSummary();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            etAnswer.setText(savedInstanceState.getString("KEY_ANSWER"));
            etSummary.setText(savedInstanceState.getString("KEY_SUMMARY"));
        }
    }

    @Override
    public void onYesButtonClick() {
        this.readyForWriteSummary = true;
        enableWritingSummary();
    }

    /**
     * playCount picks the part being closed; its end time and text are stored and its field is
     * disabled against further edits.
     */
    @Override
    protected void performFinalizeQuestionActions(Response.CompletionReason reason) {
        if (playCount == 1) {
            summResponse.setCompletionReason(reason);
            summResponse.setEndDate(new Date());
            summResponse.setFinalText(etSummary.getText().toString());
            etSummary.setEnabled(false);
        } else {
            compResponse.setCompletionReason(reason);
            compResponse.setEndDate(new Date());
            compResponse.setFinalText(etAnswer.getText().toString());
            etAnswer.setEnabled(false);
        }
        hideKeyboard();
    }

    /**
     * prepareSecondSection plays audio and changes views, so in the background it is deferred to
     * onResume through playNextSection.
     */
    @Override
    protected void performNextQuestionActions() {
        if (!inBackground) {
            prepareSecondSection();
        } else {
            playNextSection = true;
        }
    }

    @Override
    public void prepareView(View view, Bundle savedInstanceState) {

        // item must be loaded first, because prepareMainViews and every later step read it.
        this.item = (ReadAndSummarizeItem) getArguments().getSerializable("ItemKey");

        prepareMainViews();

        // The assignment inside the condition restores playCount. A fresh start with no saved
        // state plays the first prompt.
        if (savedInstanceState != null && (playCount = savedInstanceState.getInt(KEY_PLAY_COUNT)) > 0) {
            readyForWriteSummary = savedInstanceState.getBoolean("KEY_DIALOG_YES_PRESSED");
            restoreQuestionState(savedInstanceState);
        } else if (savedInstanceState == null) {
            prepareAudioQuestions();
        }

        if (savedInstanceState != null) {
            checkIfNextClickedIsNeeded();
        }
    }
}
