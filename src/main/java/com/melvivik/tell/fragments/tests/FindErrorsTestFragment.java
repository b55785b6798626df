package com.melvivik.tell.fragments.tests;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.melvivik.tell.R;
import com.evsara.mdt.test.responses.Response;

import app.questions.TextResponseTest;
import app.item.FindErrorsItem;
import app.item.TestItem;
import app.font.FontManager;
import ui.views.WordTextView;

import java.util.ArrayList;
import java.util.List;

public class FindErrorsTestFragment extends TextResponseTest {

    public static final String TAG = FindErrorsTestFragment.class.getSimpleName() + "Tag";

    /**
     * Selected item position in word list
     */
    private List<Integer> selectedWordsPositions = new ArrayList<>();
    /**
     * List of acceptable special characters - that are separated from rest of words
     */
    private List<String> specialSigns = new ArrayList<>();

    /**
     * Parent container of all selectable words
     */
    @BindView(R.id.vSentenceContainer)
    ViewGroup vSentenceContainer;

    /**
     * Reference to item data
     */
    private FindErrorsItem item;
    /**
     * Last selected view
     */
    TextView tvSelected;

    // Shown while the instruction plays and after the question is finalized
    @BindView(R.id.fakeView)
    View fakeView;

    /**
     * Creates new instance of find errors test
     */
    public static FindErrorsTestFragment newInstance(TestItem item, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
        // Arguments must hold the item under "ItemKey", which prepareView reads.
        FindErrorsTestFragment fragment = new FindErrorsTestFragment();
        // Prepare fragment arguments
        prepareArguments(item, numberOfItems, numberOfQuestions, isDryRun, playInstruction, fragment);
        return fragment;
    }

    public FindErrorsTestFragment() {
        super();
        // Only single characters can match, because splitSentence tests one character at a time.
        specialSigns.add("?");
        specialSigns.add("!");
        specialSigns.add(";");
        specialSigns.add(",");
        specialSigns.add(".");
        specialSigns.add("-");
    }

    /**
     * Click listener of words
     */
    private View.OnClickListener onWordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer position = (Integer)v.getTag();
            WordTextView tv = (WordTextView) v;

            // Clicking an already selected word does nothing, so words cannot be deselected by
            // tapping them.
            if(selectedWordsPositions.contains(position)) {
                // do nothing. User has already selected this answer
            } else if(!tv.isSelectable()) {
                // do nothing as it's not selectable
            } else {
                // if singular selection is enabled
                if(!item.isAllowMultipleTouches()) {
                    // reset all touched one by one
                    for (Integer pos : selectedWordsPositions) {
                        setSelected(pos, false);
                    }
                    // clear list
                    selectedWordsPositions.clear();
                }
                // add to selected one
                setSelected(position, true);
                selectedWordsPositions.add(position);
            }
        }
    };

    /**
     * Initialise view initial values
     */
    @Override
    public void prepareView(View view, Bundle savedInstanceState) {
        // get sentence item from the serializable argument
        item = (FindErrorsItem) getArguments().getSerializable("ItemKey");
        // call setup words in sentence
        setupWords();

        // Selection is restored only if the instruction had finished. A state saved before that
        // fits neither branch, so nothing is restored and the audio is not replayed.
        if (savedInstanceState != null && (playbackCompleted = savedInstanceState.getBoolean("KEY_PLAYBACK_COMPLETED", false))) {
            fakeView.setVisibility(View.GONE);
            restoreSelectionState(savedInstanceState);
            checkIfNextClickedIsNeeded();
        } else if (savedInstanceState == null) {
            playInstruction();
            fakeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Play item instructions audio prompt
     */
    private void playInstruction() {
        // With no prompt file, or with playInstruction off, completion is posted after 200 ms so
        // the normal completion path still runs.
        if (item.getAudioPromptFilepath() != null && playInstruction) {
            playAudioFile(item.getAudioPromptFilepath(), 1000L);
        } else {
            postAudioPlaybackCompleted(200L);
        }
    }

    /**
     * Restore selection if saved instance exists
     */
    private void restoreSelectionState(Bundle savedInstanceState) {
        // Never null here, because onSaveInstanceState always stores the list.
        selectedWordsPositions = savedInstanceState.getIntegerArrayList("KEY_SELECTED_WORDS_POSITIONS");
        int count = vSentenceContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = vSentenceContainer.getChildAt(i);
            if (v instanceof WordTextView) {
                WordTextView tv = (WordTextView) v;
                tv.setSelectable(!specialSigns.contains(tv.getText().toString()));
                // The visual selection is matched by position; the last saved position is the last selected view.
                if (selectedWordsPositions.contains(tv.getTag()))
                {
                    tv.select(false);
                    if (tv.getTag().equals(selectedWordsPositions.get(selectedWordsPositions.size() - 1))) {
                        tvSelected = tv;
                    }

                }
            }
        }
    }

    /**
     * Select or deselect view at given position
     */
    private void setSelected(int position, boolean selected) {
        // Out-of-range positions are skipped. tvSelected also follows deselections, and the last
        // call decides its value.
        if (position >= vSentenceContainer.getChildCount()) return;

        WordTextView wtv = (WordTextView) vSentenceContainer.getChildAt(position);
        if (selected) {
            wtv.select(true);
        } else {
            wtv.deselect();
        }
        tvSelected = wtv;
    }

    /**
     * Create all words (WordTextView) as child for sentence container
     */
    private void setupWords() {
        // split sentence into all possible words
        List<String> words = splitSentence(item.getSentenceText());
        addWords(words);
    }

    /**
     * Add word text view for each sentence word
     */
    private void addWords(List<String> words) {
        // left padding for words; special signs get none
        int specialSignsPaddingLeft = (int) getResources().getDimension(R.dimen.find_errors_text_padding);
        // Tags equal child indexes only while the container holds nothing else, and setSelected
        // depends on that.
        for (int i = 0; i < words.size(); i++) {
            String text = words.get(i);
            boolean isSpecialSign = specialSigns.contains(text);
            WordTextView tv = new WordTextView(getContext());
            tv.setTag(i); // tag for reference
            tv.setText(text);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.find_errors_text_size));
            tv.setTypeface(FontManager.getInstance().get("Textbook"));
            tv.setTextColor(Color.BLACK);
            tv.setOnClickListener(onWordClickListener);
            tv.setSelectable(!isSpecialSign);

            // Signs get no left padding, so they sit against the word before them.
            if (!isSpecialSign) tv.setPadding(specialSignsPaddingLeft, 0, 0, 0);

            vSentenceContainer.addView(tv);
        }
    }

    /**
     * Split sentence by words and special signs
     */
    private List<String> splitSentence(String sentence) {
        List<String> list = new ArrayList<>();
        char ch;
        String word = "";

        // Example: "Hi, you." gives ["Hi", ",", "you", "."]. Empty entries are not added.
        for (int i = 0; i < sentence.length(); i++) {
            ch = sentence.charAt(i);

            if (ch == ' ') {
                if (!TextUtils.isEmpty(word)) list.add(word);
                word = "";
            } else if (specialSigns.contains(String.valueOf(ch))) {
                if (!TextUtils.isEmpty(word)) list.add(word);
                list.add(String.valueOf(ch));
                word = "";
            } else {
                word += ch;
            }
        }

        // A trailing word is added only if it is non-empty, so text ending in a sign adds no empty
        // entry.
        if (!TextUtils.isEmpty(word)) {
            list.add(word);
        }

        return list;
    }

    @Override
    protected String getFinalTextForResponse() {
        // Empty when nothing has been selected.
        return tvSelected != null ? tvSelected.getText().toString() : "";
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_find_errors;
    }

    @Override
    protected Number getProperItemId() {
        return item.getItemId();
    }

    @Override
    protected boolean onPlaybackCompleted() {
        // Runs for every way the prompt ends, including the posted completion when no prompt plays.
        fakeView.setVisibility(View.GONE);
        playbackCompleted = true;
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("KEY_PLAYBACK_COMPLETED", playbackCompleted);
        // Copied into an ArrayList, which putIntegerArrayList requires.
        outState.putIntegerArrayList("KEY_SELECTED_WORDS_POSITIONS", new ArrayList<Integer>(selectedWordsPositions));
        // The word text is stored only when something is selected; restore falls back to "".
        if (tvSelected != null) {
            outState.putString("KEY_SELECTED_WORD_VALUE", tvSelected.getText().toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void performFinalizeQuestionActions(Response.CompletionReason completionReason) {
        fakeView.setVisibility(View.VISIBLE);
    }
}
