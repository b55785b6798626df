/*
 * Shows a word-recognition item as a grid of word cards and reports the chosen word as the text
 * response. prepareView builds one card per word, then either plays the audio prompt or restores
 * saved state. Cards become clickable only once playback completes. finalizeQuestion locks them,
 * and onSaveInstanceState keeps the playback flag and the selected word for the next prepareView.
 */
package app.questions;

import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;

import androidx.core.content.ContextCompat;

import com.melvivik.tell.R;
import com.melvivik.tell.components.WordCardView;
import com.evsara.mdt.test.responses.Response;

import java.util.ArrayList;
import java.util.List;

import app.item.TestItem;
import app.item.WordRecognitionItem;

public class WordRecognitionQuestion extends TextResponseTest
        implements View.OnClickListener {

    private WordRecognitionItem item;
    private List<WordCardView> wordCards;
    private WordCardView selectedWordCard;


    public static WordRecognitionQuestion newInstance(TestItem item, int numberOfItems,
                                                      int numberOfQuestions, boolean isDryRun, boolean playInstruction) {

        WordRecognitionQuestion fragment = new WordRecognitionQuestion();
        prepareArguments(item, numberOfItems, numberOfQuestions, isDryRun, playInstruction, fragment);
        return fragment;
    }

    @Override
    public void prepareView(View root, Bundle savedInstanceState) {

        this.item = (WordRecognitionItem) getArguments().getSerializable("ItemKey");

        GridLayout wordsView = (GridLayout) root;
        createCards(wordsView);

        // On a fresh start the prompt plays after a delay of 1200, and the cards stay inert until
        // onPlaybackCompleted. On restore, no audio is replayed.
        if (savedInstanceState == null) {
            playAudioFile(item.getAudioPromptFilepath(), 1200L);
        } else {
            playbackCompleted = savedInstanceState.getBoolean("KEY_PLAYBACK_COMPLETED", false);
            if (playbackCompleted) {
                String selectedWord = savedInstanceState.getString("KEY_SELECTED_WORD_VALUE", null);
                // restoring is true here, so the matching card gets select(false) rather than the
                // select(true) a click uses; a null word selects no card.
                highlightWords(selectedWord, true);
                checkIfNextClickedIsNeeded();
            }
        }
    }

    @Override
    protected Number getProperItemId() {
        return this.item.getItemId();
    }

    @Override
    protected String getFinalTextForResponse() {
        if (selectedWordCard != null) {
            return selectedWordCard.getCardText().toString();
        }
        return "";
    }

    /**
     * Override to disable the words once the item is finished
     * @param reason when the item is finished for any reason
     */
    @Override
    public void finalizeQuestion(Response.CompletionReason reason) {
        super.finalizeQuestion(reason);
        // Runs after super.finalizeQuestion. With the click listeners removed, onClick can no
        // longer change selectedWordCard.
        disableWords();
    }

    @Override
    protected boolean onPlaybackCompleted() {

        // highlight all words
        highlightWords(null, false);
        // Passing null enables every card without selecting one. The flag set here is what
        // onSaveInstanceState stores and what a restore checks.
        playbackCompleted = true;
        return true;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_word_recognition;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // The word is saved only while its card is still selected. Otherwise the key is absent,
        // restore reads null, and no card is reselected.
        if (selectedWordCard != null && selectedWordCard.isSelected())
            outState.putString("KEY_SELECTED_WORD_VALUE", selectedWordCard.getCardText().toString());

        outState.putBoolean("KEY_PLAYBACK_COMPLETED", playbackCompleted);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        if (v instanceof WordCardView) {
            WordCardView wordCard = (WordCardView) v;

            if (wordCards != null) {

                for (WordCardView card : wordCards) {
                    card.deselect();
                }
                wordCard.select(true);
                selectedWordCard = wordCard;
            }
        }
    }

    private void createCards(GridLayout cardsContainer) {

        // Words are split on commas and trimmed: "cat, dog ,sun" gives three cards and "a,,b"
        // gives an empty middle card. A trailing comma adds no card, and an empty word set still
        // gives one card with empty text.
        String[] words = item.getWordSet().split(",");

        List<WordCardView> cards = new ArrayList<>();

        for (int i = 0, wordsLength = words.length; i < wordsLength; i++) {
            String word = words[i].trim();

            WordCardView wordCard = new WordCardView(getContext());
            wordCard.setId(View.generateViewId());
            wordCard.setCardText(word);
            cardsContainer.addView(wordCard);
            cards.add(wordCard);

        }

        this.wordCards = cards;

    }

    private void highlightWords(String wordToHighlight, boolean restoring) {
        for (WordCardView wordCard : wordCards) {
            wordCard.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            wordCard.setOnClickListener(this);
            wordCard.setClickable(true);
            wordCard.setSelectable(true);
            // Matching ignores case. If several cards match, all are selected, but
            // selectedWordCard ends on the last one.
            if (wordToHighlight != null && wordCard.getCardText().toString().equalsIgnoreCase(wordToHighlight)) {
                wordCard.select(!restoring);
                selectedWordCard = wordCard;
            }
        }
    }

    private void disableWords() {
        for (WordCardView wordCard : wordCards) {
            wordCard.setOnClickListener(null);
            wordCard.setSelectable(false);
        }
    }
}
