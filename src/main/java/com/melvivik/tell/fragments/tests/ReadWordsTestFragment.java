/*
 * Shows an item's words in a muted color, plays an audio prompt, then turns the words black and
 * starts recording the spoken reading. placeWords builds one TextView per word in
 * llWordsContainer. onPlaybackCompleted stamps the response start time, highlights the words and
 * begins recording after playback, not alongside it. wordsEnabled records whether highlighting has
 * happened and is saved, so a recreated fragment re-highlights without replaying the prompt.
 */
package com.melvivik.tell.fragments.tests;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.melvivik.tell.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import androidx.core.content.ContextCompat;
import app.font.FontManager;
import app.item.ReadWordsItem;
import app.item.TestItem;

public class ReadWordsTestFragment extends RecordingTestFragment {

    static final public String TAG = ReadWordsTestFragment.class.getSimpleName() + "Tag";

    @BindView(R.id.llWordsContainer)
    protected LinearLayout llWordsContainer;

    private ReadWordsItem item;

    private List<TextView> wordsViews;

    private boolean wordsEnabled;

    /**
     * wordsViews is created in placeWords, so this must run after it.
     */
    private void highlightWords() {

        for (TextView tmpTextView : wordsViews) {
            tmpTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        }
        wordsEnabled = true;
    }

    public static ReadWordsTestFragment newInstance(TestItem item, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
        ReadWordsTestFragment fragment = new ReadWordsTestFragment();
        BaseTestFragment.prepareArguments(item, numberOfItems, numberOfQuestions, isDryRun, playInstruction, fragment);
        return fragment;
    }

    private void placeWords() {

        // Splitting on a single space turns double spaces into empty entries: "cat  dog" gives
        // "cat", "", "dog", and each entry gets its own TextView.
        String wordSet[] = item.getWordSet().split(" ");
        wordsViews = new ArrayList<>(wordSet.length);
        Typeface font = FontManager.getInstance().get("Textbook");
        int colorDisabled = ContextCompat.getColor(getContext(), R.color.test_read_words_inactive);
        // getDimension returns pixels, so the size is applied below with COMPLEX_UNIT_PX to avoid
        // scaling it twice.
        float textSize = getResources().getDimension(R.dimen.test_read_words_text);
        TextView txvTmp;

        for (String tmpString : wordSet) {

            txvTmp = new TextView(getContext());
            // Weight 1 on each view makes the words share the container's space evenly.
            txvTmp.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            txvTmp.setGravity(Gravity.CENTER);
            txvTmp.setTypeface(font);
            txvTmp.setTextColor(colorDisabled);
            txvTmp.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            txvTmp.setText(tmpString);

            llWordsContainer.addView(txvTmp);
            wordsViews.add(txvTmp);
        }

        // Reset here because placeWords runs on every prepareView; prepareView reads the saved
        // flag afterwards.
        wordsEnabled = false;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_test_read_words;
    }

    /**
     * The argument is ignored, because the item holds a single id.
     */
    @Override
    protected Number getProperItemId(int currentTestItem) {
        return item.getItemId();
    }

    @Override
    protected boolean isRecordingConcurrent() {
        return false;
    }

    /**
     * The start time is taken when playback ends, and recording starts only after the words are
     * highlighted.
     */
    @Override
    protected boolean onPlaybackCompleted() {

        response.setStartDate(Calendar.getInstance().getTime());
        highlightWords();
        recordAudioResponse();
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putBoolean("TEXT_ENABLED", wordsEnabled);
    }

    @Override
    public void prepareView(View view, Bundle savedInstanceState) {

        item = (ReadWordsItem) getArguments().getSerializable("ItemKey");

        super.prepareView(view, savedInstanceState);

        placeWords();

        // A fresh start plays the prompt. A restore skips it and re-highlights only if the words
        // had already been enabled.
        if (savedInstanceState == null) {
            playAudioFile(item.getAudioPromptFilepath(), 1500L);

        } else {
            wordsEnabled = savedInstanceState.getBoolean("TEXT_ENABLED");
            if (wordsEnabled) {
                highlightWords();
            }
        }

        if (savedInstanceState != null) {
            checkIfNextClickedIsNeeded();
        }
    }

    protected Number getProperItemId() {
        throw new AbstractMethodError();
    }
}
