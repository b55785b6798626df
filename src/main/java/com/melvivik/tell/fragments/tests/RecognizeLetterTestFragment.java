/*
 * Letter-recognition test screen. It builds one text view per space-separated letter of the item
 * and plays the audio prompt after 1200 ms. When playback ends it turns the letters black, stamps
 * the response start time and records the spoken answer. Whether the letters are highlighted is
 * saved, so a recreated fragment restores the colouring and resumes any Next handling that had
 * started.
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

import app.font.FontManager;
import app.item.RecognizeLetterItem;
import app.item.TestItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecognizeLetterTestFragment extends RecordingTestFragment {

	public static final String TAG = RecognizeLetterTestFragment.class.getSimpleName() + "Tag";

	private static final String LETTERS_HIGHLIGHTED = "LETTERS_HIGHLIGHTED";
	@BindView(R.id.llWordsContainer)
	protected LinearLayout llWordsContainer;
	private List<TextView> letterViews;
	private boolean lettersHighlighted = false;
	/**
	 * Hides the base item field behind the item's concrete type; it is read from the same argument
	 * in prepareView.
	 */
	private RecognizeLetterItem item;

	public RecognizeLetterTestFragment() {
	}

	public static RecognizeLetterTestFragment newInstance(TestItem item, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
		RecognizeLetterTestFragment instance = new RecognizeLetterTestFragment();
		prepareArguments(item, numberOfItems, numberOfQuestions, isDryRun, playInstruction, instance);
		return instance;
	}

	@Override
	protected Number getProperItemId(int questionNumber) {
		return item.getItemId();
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_test_recognize_letters;
	}

	@Override
	protected boolean onPlaybackCompleted() {
		response.setStartDate(Calendar.getInstance().getTime());
		highlightLetters();
		recordAudioResponse();
		return true;
	}

	private void highlightLetters() {
		for (TextView letterView : letterViews) {
			// Each letter view is set to the black color resource, replacing the inactive color
			// given in placeLetters.
			int textColor = androidx.core.content.ContextCompat.getColor(getContext(), R.color.black);
			letterView.setTextColor(textColor);
		}

		lettersHighlighted = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(LETTERS_HIGHLIGHTED, lettersHighlighted);
	}

	@Override
	public void prepareView(View view, Bundle savedInstanceState) {
		// Read before super.prepareView, because that call builds the first response through
		// getProperItemId, which reads this field.
		item = (RecognizeLetterItem) getArguments().getSerializable("ItemKey");

		super.prepareView(view, savedInstanceState);
		placeLetters();
		// A fresh start queues the prompt; on restore the pending audio is handled by onResume,
		// and only highlighting and Next handling are restored here.
		if (savedInstanceState == null) {
			playAudioFile(item.getAudioPromptFilepath(), 1200);
		} else {
			if (savedInstanceState.getBoolean(LETTERS_HIGHLIGHTED)) {
				highlightLetters();
				checkIfNextClickedIsNeeded();
			}
		}
	}

	private void placeLetters() {
		// Splits on single spaces: "a b c" gives three views, each with weight 1, so they share
		// the container width equally.
		String[] letters = item.getLetter().split(" ");
		letterViews = new ArrayList<>(letters.length);
		Typeface font = FontManager.getInstance().get("Textbook");
		int initialColor = androidx.core.content.ContextCompat.getColor(getContext(), R.color.test_read_words_inactive);
		final float textSize = getResources().getDimension(R.dimen.test_recognize_letters_text);

		for (String letter : letters) {
			TextView text = new TextView(getContext());
			text.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
			text.setGravity(Gravity.CENTER);
			text.setTypeface(font);
			text.setTextColor(initialColor);
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			text.setText(letter);
			llWordsContainer.addView(text);
			letterViews.add(text);
		}
	}

	// Items are identified per question; see getProperItemId(int).
	protected Number getProperItemId() {
		throw new AbstractMethodError();
	}
}
