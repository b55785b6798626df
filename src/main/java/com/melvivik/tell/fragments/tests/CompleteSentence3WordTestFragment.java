/*
 * Runs a three-blank sentence-completion test: it plays instruction audio and a looping video in
 * sequence, then slides in a sentence in which each blank is a vertical bank of words, and tapping
 * a bank word fills that blank. currentStep drives the sequence: each completed playback reaches
 * onPlaybackCompleted, which calls performCurrentStep to start the next media and advance the
 * step. At step 4 the banks accept clicks and the response start time is stamped. The step, the
 * three answer texts and the child video fragment are saved in onSaveInstanceState, and
 * prepareView rebuilds the views before reapplying them. getFinalTextForResponse merges the chosen
 * words back into the sentence text.
 */
package com.melvivik.tell.fragments.tests;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.tests.VideoPlayerFragment.VideoProvider;
import app.font.FontManager;
import app.font.SoundPlayer;
import app.item.TestItem;
import app.item.CompleteSentence3WordItem;
import app.questions.TextResponseTest;
import com.evsara.mdt.media.MediaManager;
import com.evsara.mdt.test.responses.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CompleteSentence3WordTestFragment extends TextResponseTest implements VideoProvider, View.OnClickListener {
    public final static String TAG = CompleteSentence3WordTestFragment.class.getSimpleName() + "Tag";

    // Constants
    private final static String STATE_CURRENT_STEP = "STATE_CURRENT_STEP";
    /**
     * Holds the three answer label texts as a String array, indexed in blank order.
     */
    private final static String STATE_ANSWER_TEXTS = "STATE_ANSWER_TEXTS";
    /**
     * The child video fragment is stored under this key through the child fragment manager rather
     * than as a plain value.
     */
    private final static String STATE_VIDEO_FRAG = "STATE_VIDEO_FRAG";

    /**
     * Both views are assigned by the generated binding class before prepareView runs.
     */
    @BindView(R.id.vVideoContainer) ViewGroup vVideoContainer;
    @BindView(R.id.llWordsContainer) LinearLayout llWordsContainer;

    /**
     * Horizontal margin around each word bank, and horizontal padding of plain sentence words.
     */
    private int wordSpacing;
    /**
     * Horizontal padding of selectable labels inside a bank.
     */
    private int spacingH;
    /**
     * Vertical padding of every label.
     */
    private int spacingV;
    /**
     * Inner padding of each bank, also added to the top padding of plain words so they line up
     * with the padded answer labels.
     */
    private int bankPadding;
    /**
     * Number of sequence steps already started, from 0 to 4; 4 means the sentence is on screen.
     */
    private int currentStep = 0;

    private CompleteSentence3WordItem item;
    /**
     * Created lazily by playVideoFile and carried across recreation through the saved state.
     */
    protected VideoPlayerFragment videoFragment;
    /**
     * Answer label of each blank; it stays INVISIBLE while the blank is empty.
     */
    private TextView ansText1;
    private TextView ansText2;
    private TextView ansText3;
    /**
     * Labels of each bank, in the order of the comma-separated word set.
     */
    private List<TextView> wordSet1Labels;
    private List<TextView> wordSet2Labels;
    private List<TextView> wordSet3Labels;

    /**
     * Answer texts read back from saved state; they are saved again if the answer labels do not
     * exist yet.
     */
    private String[] answers;

    /**
     * prepareView reads the item back under "ItemKey" and casts it to CompleteSentence3WordItem,
     * so itemToShow must be of that type.
     */
    public static CompleteSentence3WordTestFragment newInstance(final TestItem itemToShow, int numberOfItems, int numberOfQuestions, final boolean isDryRun, final boolean playInstruction) {
        CompleteSentence3WordTestFragment fragment = new CompleteSentence3WordTestFragment();
        BaseTestFragment.prepareArguments(itemToShow, numberOfItems, numberOfQuestions, isDryRun, playInstruction, fragment);
        return fragment;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_test_complete_sentences_3word;
    }

    @Override
    public void prepareView(View v, Bundle savedInstanceState) {
        item = (CompleteSentence3WordItem) getArguments().getSerializable("ItemKey");
        // getDimension returns pixels as a float; the cast truncates them.
        wordSpacing = (int) getResources().getDimension(R.dimen.test_complete_sentence_3_word_spacing_horizontal);
        spacingH = (int) getResources().getDimension(R.dimen.test_complete_sentence_3_bank_spacing_horizontal);
        spacingV = (int) getResources().getDimension(R.dimen.test_complete_sentence_3_bank_spacing_vertical);
        bankPadding = (int) getResources().getDimension(R.dimen.test_complete_sentence_3_bank_padding);

        // On a fresh start, performCurrentStep plays the first instruction audio and moves the
        // step to 1.
        if (savedInstanceState == null) {
            currentStep = 0;
            performCurrentStep();
        } else {
            currentStep = savedInstanceState.getInt(STATE_CURRENT_STEP);
            videoFragment = ((VideoPlayerFragment) getChildFragmentManager().getFragment(savedInstanceState, STATE_VIDEO_FRAG));
            if (videoFragment != null) {
                videoFragment.restoreVideo();
            }
            // A restored fragment at step 4 or later has already finished its sequence.
            if (currentStep >= 4) {
                checkIfNextClickedIsNeeded();
            }
        }
        // This must run on every call and before the restore below, because it creates the answer
        // labels and word lists that restoreSelection and enableSentenceInteractions use.
        setupSentence();
        if (savedInstanceState != null) {
            answers = savedInstanceState.getStringArray(STATE_ANSWER_TEXTS);
            if (answers != null) {
                // Index 0 belongs to the first blank, 1 to the second and 2 to the third.
                restoreSelection(answers[0], ansText1, wordSet1Labels);
                restoreSelection(answers[1], ansText2, wordSet2Labels);
                restoreSelection(answers[2], ansText3, wordSet3Labels);
            }
        }

        // From step 4 on, the sentence has already been shown, so it is placed at once without
        // animation.
        if (currentStep >= 4) {
            presentSentenceAndWordBank(false);
        }
        // On a fresh start clicks stay off until performCurrentStep reaches step 4.
        enableSentenceInteractions(currentStep >= 4);
    }

    /**
     * Answer labels and bank words share one WordBankTag per blank. Every bank word of that blank
     * is first made visible again, which returns any earlier choice to the bank. For a bank
     * holding "cat, dog": tapping cat fills the blank with "cat" and hides cat; tapping dog then
     * shows cat again, fills in "dog" and hides dog; tapping the answer label clears it and leaves
     * both words visible.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof WordBankTag) {
            WordBankTag tag = (WordBankTag) v.getTag();
            SoundPlayer.getInstance().playClickSound(getContext());
            for (TextView label : tag.words) {
                label.setVisibility(View.VISIBLE);
            }
            if (tag.ansText == v) {
                tag.ansText.setText("");
                tag.ansText.setVisibility(View.INVISIBLE);
            } else {
                tag.ansText.setText(((TextView) v).getText());
                tag.ansText.setVisibility(View.VISIBLE);
                v.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected Number getProperItemId() {
        return item.getItemId();
    }

    @Override
    protected String getFinalTextForResponse() {
        // Arrays.asList gives a fixed-size list backed by the array, so set works here but add or
        // remove would throw.
        List<String> textItems = Arrays.asList(item.getSentenceText().split("\\s"));
        List<String> answerTexts = new ArrayList<>();
        answerTexts.add(ansText1.getText().toString());
        answerTexts.add(ansText2.getText().toString());
        answerTexts.add(ansText3.getText().toString());

        // Each token containing "_" takes the next answer in order, and other words get a trailing
        // space. For example, "The __ sat on the __." with answers "cat" and "mat" becomes "The
        // cat sat on the mat ." because the punctuation after a blank is kept but separated by a
        // space.
        for (String t : textItems) {
            if (t.contains("_")) {
                if (t.length() > 1 && !t.contains("__,") && !t.contains("__;") && !t.contains("__!") && !t.contains("__?") && !t.contains("__.")) {
                    // Once all three answers are used, later blank tokens keep their original
                    // text.
                    if (!answerTexts.isEmpty()) {
                        textItems.set(textItems.indexOf(t), answerTexts.get(0) + " ");
                        answerTexts.remove(0);
                    }
                } else {
                    String punct = t.substring(t.lastIndexOf("_") + 1);
                    if (!answerTexts.isEmpty()) {
                        textItems.set(textItems.indexOf(t), answerTexts.get(0) + " " + punct + " ");
                        answerTexts.remove(0);
                    }
                }
            } else {
                textItems.set(textItems.indexOf(t), t + " ");
            }
        }

        StringBuilder builder = new StringBuilder();
        for (String string : textItems) {
            builder.append(string);
        }
        // trim removes the space that follows the last token.
        return builder.toString().trim();
    }

    @Override
    public void finalizeQuestion(Response.CompletionReason reason) {
        // Clicks are detached first, so the chosen words cannot change during or after
        // finalization.
        enableSentenceInteractions(false);
        super.finalizeQuestion(reason);
    }

    @Override
    public ViewGroup getVideoContainer() {
        return vVideoContainer;
    }

    @Override
    public MediaPlayer.OnCompletionListener getVideoPlayerDelegates() {
        return this;
    }

    @Override
    public ProgressBar getVideoProgressBar() {
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CURRENT_STEP, currentStep);
        // The answer labels are null only before setupSentence has run.
        if (ansText1 != null && ansText2 != null && ansText3 != null) {
            outState.putStringArray(STATE_ANSWER_TEXTS, new String[]{ansText1.getText().toString(), ansText2.getText().toString(), ansText3.getText().toString()});
        } else {
            outState.putStringArray(STATE_ANSWER_TEXTS, answers);
        }
        if (videoFragment != null) {
            getChildFragmentManager().putFragment(outState, STATE_VIDEO_FRAG, videoFragment);
        }
    }

    @Override
    protected boolean onPlaybackCompleted() {
        // Media callbacks are cleared before the next step starts its playback. The return value
        // is true only when the sequence reaches step 4.
        MediaManager.getInstance().setPlayerCallback(null);
        MediaManager.getInstance().setMovieCallback(null);
        return performCurrentStep();
    }

    @Override
    public void onVideoRestored() {
        checkIfNextClickedIsNeeded();
    }

    /**
     * Each call starts one step and returns. The sequence is: step 0 plays the first instructions,
     * step 1 plays the looping video, step 2 plays the second instructions, and step 3 plays the
     * third instructions while animating the sentence in. Step 4 enables clicks, stamps the
     * response start date and returns true. Any other value returns false without doing anything.
     */
    private boolean performCurrentStep() {
        switch (currentStep) {
            case 0:
                currentStep = 1;
                playAudioFile(item.getAudioInstructions1Filepath());
                break;
            case 1:
                currentStep = 2;
                playVideoFile(item.getVideoFilepath(), true);
                if (videoFragment != null) {
                    // This resumes a video fragment that already existed, for example one restored
                    // from saved state.
                    videoFragment.resumeVideo();
                }
                break;
            case 2:
                currentStep = 3;
                playAudioFile(item.getAudioInstructions2Filepath(), 200);
                break;
            case 3:
                currentStep = 4;
                playAudioFile(item.getAudioInstructions3Filepath(), 200);
                presentSentenceAndWordBank(true);
                break;
            case 4:
                currentStep = 4;
                enableSentenceInteractions(true);
                response.setStartDate(Calendar.getInstance().getTime());
                return true;
            default:
                return false;
        }
        return false;
    }

    protected void playVideoFile(String videoFilepath, boolean shouldLoop) {
        if (videoFragment == null) {
            videoFragment = new VideoPlayerFragment();
            // executePendingTransactions makes the add take effect at once, before playVideoFile
            // is called on the new fragment.
            getChildFragmentManager().beginTransaction().add(0, videoFragment).commit();
            getChildFragmentManager().executePendingTransactions();
        }
        videoFragment.playVideoFile(videoFilepath, this, false, false, shouldLoop);
    }

    /**
     * Adds a label for each plain word and a vertical bank for each "_" marker to
     * llWordsContainer, then tags the labels so onClick can find their blank. The first three
     * markers get the answer labels and word sets 1 to 3, in that order.
     */
    private void setupSentence() {
        final ArrayList<String> textElements = cleanAndExtractWordsFromText(item.getSentenceText());

        ansText1 = createSelectedLabel();
        ansText2 = createSelectedLabel();
        ansText3 = createSelectedLabel();

        int answerCount = 0;
        final ArrayList<TextView> normalWords = new ArrayList<>();

        // matches() requires the whole token to be one of these marks, so only standalone
        // punctuation loses its left padding and sits against the preceding word.
        Pattern patternCouldStartSentence = Pattern.compile("[\\?\\!\\,\\;\\.]");

        for (String word : textElements) {
            if ("_".equals(word)) {
                LinearLayout wordBankContainer = createWordBank();
                TextView ansText = null;
                // A marker after the third adds an empty bank container.
                switch (answerCount) {
                    case 0:
                        ansText = ansText1;
                        wordBankContainer.addView(ansText);
                        wordBankContainer.addView(createDivider());
                        wordSet1Labels = addWordsToBank(wordBankContainer, item.getWordSet1());
                        break;
                    case 1:
                        ansText = ansText2;
                        wordBankContainer.addView(ansText);
                        wordBankContainer.addView(createDivider());
                        wordSet2Labels = addWordsToBank(wordBankContainer, item.getWordSet2());
                        break;
                    case 2:
                        ansText = ansText3;
                        wordBankContainer.addView(ansText);
                        wordBankContainer.addView(createDivider());
                        wordSet3Labels = addWordsToBank(wordBankContainer, item.getWordSet3());
                        break;
                }
                llWordsContainer.addView(wordBankContainer);
                answerCount++;
            } else {
                TextView lbl = createLabel(false);
                lbl.setText(word);
                Matcher matcherMustStartSentence = patternCouldStartSentence.matcher(word);
                if (matcherMustStartSentence.matches()) {
                    lbl.setPadding(0, lbl.getPaddingTop() + bankPadding, lbl.getPaddingRight(), lbl.getPaddingBottom());
                } else {
                    lbl.setPadding(lbl.getPaddingLeft(), lbl.getPaddingTop() + bankPadding, lbl.getPaddingRight(), lbl.getPaddingBottom());
                }
                normalWords.add(lbl);
                llWordsContainer.addView(lbl);
            }
        }

        // After layout, every plain word is given a minimum height of the answer label height plus
        // bankPadding, so plain words and banks share a bottom line. The first pass also
        // invalidates ansText1 and keeps listening; the second pass repeats the sizing and then
        // removes the listener.
        llWordsContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean first = true;

            @Override
            public void onGlobalLayout() {
                int labelHeight = ansText1.getMeasuredHeight();
                for (TextView txt : normalWords) {
                    txt.setMinimumHeight(labelHeight + bankPadding);
                }
                if (first) {
                    first = false;
                    ansText1.postInvalidate();
                } else {
                    llWordsContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        // An answer label and the bank words of its blank get tags with the same answer label and
        // list.
        ansText1.setTag(new WordBankTag(ansText1, wordSet1Labels));
        ansText2.setTag(new WordBankTag(ansText2, wordSet2Labels));
        ansText3.setTag(new WordBankTag(ansText3, wordSet3Labels));
        for (TextView tv : wordSet1Labels) {
            tv.setTag(new WordBankTag(ansText1, wordSet1Labels));
        }
        for (TextView tv : wordSet2Labels) {
            tv.setTag(new WordBankTag(ansText2, wordSet2Labels));
        }
        for (TextView tv : wordSet3Labels) {
            tv.setTag(new WordBankTag(ansText3, wordSet3Labels));
        }
    }

    // Splits the sentence into words, punctuation marks and "_" markers for the blanks
    private ArrayList<String> cleanAndExtractWordsFromText(String sentences) {
        // Keeps two token lists: whitespace tokens and a split on whitespace or punctuation other
        // than _ ' : " ( ) -. Walking the first list with index i rewrites the second. For "The __
        // sat on the __." the second list is [The, __, sat, on, the, __]. "__" becomes "_", and
        // the last token "__." becomes "_" followed by ".", which gives [The, _, sat, on, the, _,
        // .].
        List<String> textItemsOriginal = Arrays.asList(sentences.split("\\s"));
        ArrayList<String> textItems = new ArrayList<>(Arrays.asList(Pattern.compile("[\\s\\p{Punct}&&[^_':\\\"()\\-]]").split(sentences)));
        String last = textItemsOriginal.get(textItemsOriginal.size() - 1);
        Pattern pattern = Pattern.compile("[\\p{Punct}&&[^_':\\\"()\\-]]");
        int i = 0;

        for (String t : textItemsOriginal) {
            Matcher matcher = pattern.matcher(t);
            // Handles a word with attached punctuation that is not a blank, such as "cat,".
            // regionStart() is 0 because no region is set, so the whole token replaces the split
            // piece. The extra i++ skips the empty piece left by the comma and space, which is
            // removed later.
            if (matcher.find() && t.length() > 1 && !t.contains("__,") && !t.contains("__;") && !t.contains("__!") && !t.contains("__?") && !t.contains("__.")) {
                int index = i;
                if (i <= textItems.size() - 1) {
                    textItems.remove(i);
                } else {
                    if (i + 1 < textItems.size()) {
                        index = i + 1;
                        textItems.remove(index);
                    }
                }
                textItems.add(index, t.substring(matcher.regionStart()));
                i++;
            } else if (t != last) {
                // A blank followed by a comma or other mark, such as "__,", becomes "_" plus the
                // mark. The mark takes the place of the empty piece after it.
                if (t.contains("__,") || t.contains("__;") || t.contains("__!") || t.contains("__?") || t.contains("__.")) {
                    textItems.remove(i);
                    textItems.add(i, "_");
                    i++;
                    if (i < textItems.size()) {
                        textItems.remove(i);
                    }
                    textItems.add(i, t.substring(t.length() - 1));
                } else if (t.contains("__")) {
                    textItems.remove(i);
                    textItems.add(i, "_");
                }
            } else {
                // A final blank ends only with ?, ! or ., and its mark is appended after the "_".
                if (t.contains("__?") || t.contains("__!") || t.contains("__.")) {
                    textItems.remove(i);
                    textItems.add(i, "_");
                    i++;
                    textItems.add(i, t.substring(t.length() - 1));
                }
            }
            i++;
        }
        // Removes the empty pieces produced by adjacent delimiters.
        textItems.removeAll(Arrays.asList(null, ""));
        return textItems;
    }

    /**
     * Adds one selectable label per trimmed word of the comma-separated set and measures each one
     * without limits. The bank is then sized to the widest label times 1.25 plus its horizontal
     * padding; for example, a widest label of 80 px gives 100 px plus twice bankPadding.
     */
    private List<TextView> addWordsToBank(LinearLayout wordBankContainer, String wordStringSet) {
        List<TextView> wordsList = new ArrayList<>();
        String[] words = wordStringSet.split(",");
        int maxWidth = 0;
        for (String word : words) {
            final TextView lbl = createLabel(true);
            lbl.setText(word.trim());
            wordsList.add(lbl);
            wordBankContainer.addView(lbl);
            final int widthSpecs = View.MeasureSpec.makeMeasureSpec(llWordsContainer.getLayoutParams().width, View.MeasureSpec.UNSPECIFIED);
            final int heightSpecs = View.MeasureSpec.makeMeasureSpec(llWordsContainer.getLayoutParams().height, View.MeasureSpec.UNSPECIFIED);
            lbl.measure(widthSpecs, heightSpecs);
            int measuredWidth = lbl.getMeasuredWidth();
            if (measuredWidth > maxWidth) {
                maxWidth = measuredWidth;
            }
        }
        // These are the LinearLayout params set by createWordBank, so they are never null here.
        ViewGroup.LayoutParams params = wordBankContainer.getLayoutParams();
        int widthRel = (int) (maxWidth * 1.25);
        params.width = widthRel + wordBankContainer.getPaddingLeft() + wordBankContainer.getPaddingRight();
        wordBankContainer.setLayoutParams(params);
        return wordsList;
    }

    /**
     * Only the first matching bank word is used. If no word matches, the blank is left as it was.
     */
    private void restoreSelection(String answer, TextView ansText, List<TextView> wordList) {
        for (TextView txt : wordList) {
            if (txt.getText().equals(answer)) {
                ansText.setText(txt.getText());
                ansText.setVisibility(View.VISIBLE);
                txt.setVisibility(View.INVISIBLE);
                break;
            }
        }
    }

    private LinearLayout createWordBank() {
        LinearLayout wordBankContainer = new LinearLayout(getContext());
        wordBankContainer.setOrientation(LinearLayout.VERTICAL);
        wordBankContainer.setBackgroundResource(R.drawable.word_bank);
        wordBankContainer.setPadding(bankPadding, bankPadding, bankPadding, bankPadding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(wordSpacing, 0, wordSpacing, 0);
        wordBankContainer.setLayoutParams(params);
        return wordBankContainer;
    }

    /**
     * The label starts INVISIBLE, so an empty blank shows only the bank frame.
     */
    private TextView createSelectedLabel() {
        TextView lbl = createLabel(true);
        lbl.setTextColor(getResources().getColor(R.color.selected_text_blue));
        lbl.setTypeface(FontManager.getInstance().get("HelveticaTextbookBold"));
        lbl.setVisibility(View.INVISIBLE);
        return lbl;
    }

    /**
     * Selectable labels fill the bank width and use spacingH as padding, while plain words wrap
     * their text and use wordSpacing. System click sounds are off because onClick plays its own
     * sound.
     */
    private TextView createLabel(boolean selectable) {
        TextView lbl = new TextView(getContext());
        lbl.setId(View.generateViewId());
        lbl.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.test_complete_sentence_3_text));
        lbl.setTypeface(FontManager.getInstance().get("Textbook"));
        lbl.setTextColor(Color.BLACK);
        lbl.setMaxLines(1);
        lbl.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lbl.setSoundEffectsEnabled(false);

        int hPadding = selectable ? spacingH : wordSpacing;
        int vPadding = spacingV;
        lbl.setPadding(hPadding, vPadding, hPadding, vPadding);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (selectable) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        params.gravity = Gravity.CENTER_HORIZONTAL;
        lbl.setLayoutParams(params);
        return lbl;
    }

    private View createDivider() {
        View line = new View(getContext());
        // Separates the answer label from the bank words below it.
        line.setBackgroundColor(Color.rgb(183, 183, 183));
        LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.test_word_bank_border));
        line.setLayoutParams(lineParam);
        return line;
    }

    /**
     * If the container has not been laid out yet, it is measured directly to get its height. With
     * a height of 300, the animated path moves the sentence up from +300 to 0 over 500 ms, while
     * the video container rises to -150; the other path places both at their final positions.
     */
    private void presentSentenceAndWordBank(boolean animate) {
        int wordsLabelHeight = llWordsContainer.getMeasuredHeight();
        if (wordsLabelHeight == 0) {
            final int widthSpecs = View.MeasureSpec.makeMeasureSpec(llWordsContainer.getLayoutParams().width, View.MeasureSpec.UNSPECIFIED);
            final int heightSpecs = View.MeasureSpec.makeMeasureSpec(llWordsContainer.getLayoutParams().height, View.MeasureSpec.UNSPECIFIED);
            llWordsContainer.measure(widthSpecs, heightSpecs);
            wordsLabelHeight = llWordsContainer.getMeasuredHeight();
        }
        int moveDelta = wordsLabelHeight / 2;
        if (animate) {
            llWordsContainer.setTranslationY(wordsLabelHeight);
            llWordsContainer.setVisibility(View.VISIBLE);
            llWordsContainer.animate().translationY(0).setDuration(500).start();
            vVideoContainer.animate().translationY(-moveDelta).setDuration(500).start();
        } else {
            llWordsContainer.setVisibility(View.VISIBLE);
            vVideoContainer.setTranslationY(-moveDelta);
        }
    }

    /**
     * Needs setupSentence to have run first, because it touches all three answer labels and all
     * three word lists.
     */
    private void enableSentenceInteractions(boolean enabled) {
        if (enabled) {
            ansText1.setOnClickListener(this);
            ansText2.setOnClickListener(this);
            ansText3.setOnClickListener(this);
            for (TextView tv : wordSet1Labels) {
                tv.setOnClickListener(this);
            }
            for (TextView tv : wordSet2Labels) {
                tv.setOnClickListener(this);
            }
            for (TextView tv : wordSet3Labels) {
                tv.setOnClickListener(this);
            }
        } else {
            ansText1.setOnClickListener(null);
            ansText2.setOnClickListener(null);
            ansText3.setOnClickListener(null);
            for (TextView tv : wordSet1Labels) {
                tv.setOnClickListener(null);
            }
            for (TextView tv : wordSet2Labels) {
                tv.setOnClickListener(null);
            }
            for (TextView tv : wordSet3Labels) {
                tv.setOnClickListener(null);
            }
        }
    }

    /**
     * Links a clicked label to its blank's answer label and to that blank's bank words.
     */
    private static class WordBankTag {
        TextView ansText;
        List<TextView> words;

        public WordBankTag(TextView ansText, List<TextView> words) {
            this.ansText = ansText;
            this.words = words;
        }
    }
}
