/*
 * Shows a row of words or letters from the item's comma-separated word set, plays an audio prompt,
 * then lets the user pick one as the answer. setupWords builds the views inactive. Once playback
 * completes, highlightWords turns them black and clickable, onClick keeps a single selection in
 * selectedWord, and finalizeQuestion disables them. The selected text becomes the response.
 * Playback state and the selected text are saved, so a recreated screen restores the clickable row
 * without replaying the prompt.
 */
package com.melvivik.tell.fragments.tests;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.melvivik.tell.R;
import com.evsara.mdt.test.responses.Response;

import androidx.core.content.ContextCompat;

import app.font.FontManager;
import app.item.LetterSoundItem;
import app.item.TestItem;
import app.questions.TextResponseTest;
import ui.views.WordTextView;

import java.util.ArrayList;
import java.util.List;

public class LetterSoundCorrespondenceTestFragment extends TextResponseTest implements View.OnClickListener {

    public static final String TAG = LetterSoundCorrespondenceTestFragment.class.getSimpleName() + "Tag";

    @BindView(R.id.llWordsContainer)
    LinearLayout llWordsContainer;

    /**
     * Filled by setupWords in word-set order; every other method iterates it, so all of them
     * assume prepareView has run.
     */
    private List<WordTextView> wordsViews;
    /**
     * The one current choice; its text is the response, or "" when nothing was chosen.
     */
    private WordTextView selectedWord;

    private LetterSoundItem item;

    /**
     * Runs after finalizeQuestion so the answer can no longer change.
     */
    private void disableWords() {
        for (WordTextView wordView : wordsViews) {
            wordView.setOnClickListener(null);
            wordView.setSelectable(false);
        }
    }

    /**
     * Makes every word black and clickable. When selectedWordValue is given, the word with
     * matching text (ignoring case) becomes selectedWord and gets select(!clearTouched); restore
     * passes true, so it receives select(false).
     */
    private void highlightWords(String selectedWordValue, boolean clearTouched) {
        for (WordTextView wordView : wordsViews) {
            wordView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            wordView.setOnClickListener(this);
            wordView.setSelectable(true);

            if (selectedWordValue != null && wordView.getText().toString().equalsIgnoreCase(selectedWordValue)) {
                wordView.select(!clearTouched);
                selectedWord = wordView;
            }
        }
    }

    public static LetterSoundCorrespondenceTestFragment newInstance(TestItem item, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
        LetterSoundCorrespondenceTestFragment fragment = new LetterSoundCorrespondenceTestFragment();

        BaseTestFragment.prepareArguments(item, numberOfItems, numberOfQuestions, isDryRun, playInstruction, fragment);

        return fragment;
    }

    private void setupWords() {
        // Entries are trimmed. For example, "b, bat, c" gives " b " with a triple right margin,
        // "bat" with one interword margin, and " c " with no margin because it is last.
        String[] words = item.getWordSet().split(",");
        wordsViews = new ArrayList<>(words.length);

        int interwordSpace = getResources().getDimensionPixelSize(R.dimen.test_read_letter_sounc_correspondence_interword);

        Typeface textbookFont = FontManager.getInstance().get("Textbook");
        Typeface highlightFont = FontManager.getInstance().get("HelveticaTextbookBold");
        int textColor = ContextCompat.getColor(getContext(), R.color.test_read_words_inactive);
        float fontSize = getResources().getDimension(R.dimen.test_read_letter_sounc_correspondence);

        for (int i = 0, e = words.length; i < e; i++) {
            String wordValue = words[i].trim();

            final WordTextView wordView = new WordTextView(getContext());
            wordView.setGravity(Gravity.CENTER);
            wordView.setTypeface(textbookFont);
            wordView.setHighlightTypeface(highlightFont);
            wordView.setTextColor(textColor);
            wordView.setSingleLine();
            wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            wordView.setShadowRadius(25.0f);
            wordView.setSelectable(true);
            // Words start with no click listener and become clickable only in highlightWords.
            wordView.select(false);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            if (wordValue.length() > 1) {
                wordView.setText(wordValue);
                // The last word gets no right margin.
                if (i < e - 1)
                    lp.rightMargin = interwordSpace;
            } else {
                // Single characters are padded with spaces, and the padded text is also what gets
                // saved, matched on restore and returned as the response.
                wordView.setText(String.format(" %s ", wordValue));
                if (i < e - 1)
                    lp.rightMargin = interwordSpace * 3;
            }
            wordView.setLayoutParams(lp);
            llWordsContainer.addView(wordView);
            wordsViews.add(wordView);
        }

        // After the first layout, pins each word's width at its measured value and deselects it;
        // the listener removes itself so this runs once.
        llWordsContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                for (WordTextView wordView : wordsViews) {
                    wordView.setWidth(wordView.getMeasuredWidth());
                    wordView.deselect();
                }

                llWordsContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_pick_letter_test;
    }

    @Override
    protected Number getProperItemId() {
        return item.getItemId();
    }

    @Override
    public void onClick(View view) {
        if (view instanceof WordTextView) {
            WordTextView wordView = (WordTextView) view;

            // Clears the previous choice first, so only one word stays selected.
            if (selectedWord != null) {
                selectedWord.deselect();
            }

            wordView.select(true);
            selectedWord = wordView;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the text only while the word is still selected; restore matches it against the
        // view text, padding included.
        if (selectedWord != null && selectedWord.isSelected()) {
            outState.putString("KEY_SELECTED_WORD_VALUE", selectedWord.getText().toString());
        }

        outState.putBoolean("KEY_PLAYBACK_COMPLETED", playbackCompleted);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void prepareView(View rootView, Bundle savedInstanceState) {
        item = (LetterSoundItem) getArguments().getSerializable("ItemKey");

        setupWords();

        // playbackCompleted is assigned from the bundle inside the condition. If restored after
        // playback, the clickable row and the selection are rebuilt. On a fresh start the prompt
        // plays. If restored before playback finished, neither branch runs.
        if (savedInstanceState != null && (playbackCompleted = savedInstanceState.getBoolean("KEY_PLAYBACK_COMPLETED", false))) {
            String selectedWordValue = savedInstanceState.getString("KEY_SELECTED_WORD_VALUE", null);

            highlightWords(selectedWordValue, true);
            checkIfNextClickedIsNeeded();
        } else if (savedInstanceState == null) {
            playAudioFile(item.getAudioPromptFilepath(), 1000L);
        }
    }

    @Override
    public void finalizeQuestion(Response.CompletionReason completion) {
        super.finalizeQuestion(completion);

        disableWords();
    }

    @Override
    protected String getFinalTextForResponse() {
        return selectedWord != null ? selectedWord.getText().toString() : "";
    }

    @Override
    protected boolean onPlaybackCompleted() {
        // Runs when the prompt finishes and activates all words with nothing preselected.
        highlightWords(null, false);
        playbackCompleted = true;

        return true;
    }
}
