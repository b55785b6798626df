/*
 * Runs a read-aloud task over two question indices. The passage text stays in the inactive colour
 * until a prompt finishes, turns black while the spoken answer is recorded, and returns to the
 * inactive colour once the response is added. Question 1 gets its own prompt and time limit, and
 * answer item ids are looked up per question index. Whether the text is enabled is saved across
 * recreation.
 */
package com.melvivik.tell.fragments.tests;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.melvivik.tell.R;
import com.evsara.mdt.test.responses.Response;

import java.util.Calendar;

import app.item.ReadAloudItem;
import app.item.TestItem;

public class ReadAloudTestFragment extends RecordingTestFragment {

    public static final String TAG = ReadAloudTestFragment.class.getSimpleName() + "Tag";

    public static ReadAloudTestFragment newInstance(TestItem item, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
        ReadAloudTestFragment fragment = new ReadAloudTestFragment();
        BaseTestFragment.prepareArguments(item, numberOfItems, numberOfQuestions, isDryRun, playInstruction, fragment);
        return fragment;
    }

    private ReadAloudItem item;

    private boolean textEnabled;

    @BindView(R.id.tvReadAloud)
    protected TextView tvReadAloud;

    @Override
    protected void addResponse(Response.CompletionReason completionReason) {
        // Base response handling runs first; only then is the text disabled and recoloured.
        super.addResponse(completionReason);
        textEnabled = false;
        tvReadAloud.setTextColor(ContextCompat.getColor(getContext(), R.color.test_read_words_inactive));
    }

    @Override
    protected int getAnswerDuration() {
        // Question 1 uses getCompQTimeout. Every other index, including 0, uses the maximum
        // duration, truncated by intValue.
        if(currentQuestion != 1) {
            return item.getMaxDuration().intValue();
        } else {
            return item.getCompQTimeout().intValue();
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_test_read_aloud;
    }

    @Override
    protected Number getProperItemId(int currentQuestion) {
        // The lookup is by question index, so getAnsitemIDs must hold an id for each index
        // reached, 0 and 1 here.
        return item.getAnsitemIDs().get(currentQuestion);
    }

    @Override
    protected boolean isRecordingConcurrent() {
        return false;
    }

    @Override
    protected boolean onPlaybackCompleted() {
        // The flag is set before recording starts, so a state save during recording keeps the text
        // black on restore.
        textEnabled = true;
        response.setStartDate(Calendar.getInstance().getTime());
        tvReadAloud.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        recordAudioResponse();
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("TEXT_ENABLED", textEnabled);
    }

    @Override
    protected void performNextQuestionActions() {
        // Only question 1 triggers a new prompt. For any other index nothing is played, and the
        // base next-question actions are not called.
        if(currentQuestion == 1) {
            playAudioFile(item.getAudioPrompt2Filepath(), 1500);
        }
    }

    @Override
    public void prepareView(View rootView, Bundle savedInstanceState) {
        item = (ReadAloudItem) getArguments().getSerializable("ItemKey");
        super.prepareView(rootView, savedInstanceState);
        tvReadAloud.setText(item.getPassageText());
        if(savedInstanceState == null) {
            playAudioFile(item.getAudioPrompt1Filepath(), 1500);
        } else {
            // The assignment inside the condition restores textEnabled and tests it in one step.
            // When it is false, the text keeps whatever colour the layout gives it.
            if((textEnabled = savedInstanceState.getBoolean("TEXT_ENABLED"))) {
                tvReadAloud.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            }
        }
        if(savedInstanceState != null) {
            checkIfNextClickedIsNeeded();
        }
    }

    // Items are identified per question through getProperItemId(int).
    protected Number getProperItemId() {
        throw new AbstractMethodError();
    }
}
