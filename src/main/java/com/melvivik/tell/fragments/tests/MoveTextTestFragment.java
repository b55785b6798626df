/*
 * Runs a drag-and-drop sentence test: a parsed sentence is laid out as one word view per element
 * in a flow layout, and a single answer word can be dragged from its own container into a gap
 * between those words. Touching the answer word starts a platform drag with a 1x1 shadow. The drag
 * listener on the main container then moves the word itself by translation, widens a neighbouring
 * word to open a gap, and on a drop animates the word into that gap before inserting it into the
 * flow layout. Each change of the hovered insertion index records a snapshot of the composed
 * sentence in the response, and the final text is stored when the question completes. On a fresh
 * start dragging stays off until onPlaybackCompleted; the drag flag and the last index are carried
 * across recreation in the saved state bundle.
 */
package com.melvivik.tell.fragments.tests;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import butterknife.BindView;

import com.melvivik.tell.R;
import com.melvivik.tell.components.FlowWordView;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.test.responses.Response;

import app.font.DeviceUtils;
import app.font.FontManager;
import app.font.SoundPlayer;
import app.item.MoveTextItem;
import app.item.TestItem;
import com.evsara.mdt.test.responses.PlainTextResponse;
import response.TextState;
import sentence.ParsedSentence;
import sentence.SentenceParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apmem.tools.layouts.FlowLayout;

public class MoveTextTestFragment extends BaseTestFragment {

    public static final String TAG = MoveTextTestFragment.class.getSimpleName() + "Tag";

    /**
     * Holds the answer word before it is dragged, and takes it back, centred, after a drop that
     * fails.
     */
    @BindView(R.id.rlMoveWordContainer)
    protected ViewGroup wordContainer;

    /**
     * Receives every drag event. During a drag the answer word is re-parented here, aligned
     * top-left, so its translation equals coordinates relative to this container.
     */
    @BindView(R.id.rlTestMoveWordsContainer)
    protected ViewGroup mainContainer;

    /**
     * Its children are the views in flowWords, plus tvWord once it has been placed in the
     * sentence.
     */
    @BindView(R.id.flSentence)
    protected FlowLayout flSentence;

    /**
     * The single draggable answer word. It moves between wordContainer, mainContainer and
     * flSentence.
     */
    @BindView(R.id.tvWordMove)
    protected FlowWordView tvWord;
    /**
     * Given the same text and text size as tvWord in prepareSentence.
     */
    @BindView(R.id.tvWordMoveSpaceholder)
    protected TextView spaceholder;

    private MoveTextItem item;
    /**
     * Created in prepareResponse; every text snapshot and the final text are written into it.
     */
    private PlainTextResponse response;

    private boolean dragging = false;
    /**
     * Set in performFinalizeQuestionActions; animation callbacks check it so they do not re-enable
     * dragging after the question has ended.
     */
    private boolean finished = false;
    /**
     * Mirrors whether the touch listener is attached, and is saved so that dragging can be resumed
     * after recreation.
     */
    private boolean dragEnabled = false;

    /**
     * Insertion index last recorded as a text state. -1 means none, and a value equal to
     * flowWords.size() means after the last word.
     */
    private int lastPosition = -1;
    private int marginTop;
    /**
     * Twice the left/right margin dimension, so a 6px dimension gives a 12px gap before each
     * ordinary word.
     */
    private int margin;
    /**
     * Holds a pixel value from getDimension and is always applied with COMPLEX_UNIT_PX.
     */
    private float wordTextSizeSp;

    /**
     * The sentence words in order, without tvWord, so an index into this list is also an insertion
     * position for the answer word.
     */
    protected ArrayList<FlowWordView> flowWords = new ArrayList<>();

    public static MoveTextTestFragment newInstance(TestItem item, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
        MoveTextTestFragment fragment = new MoveTextTestFragment();
        prepareArguments(item, numberOfItems, numberOfQuestions, isDryRun, playInstruction, fragment);
        return fragment;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_test_move_words;
    }

    protected Number getProperItemId() {
        // Throws unless a subclass overrides it.
        throw new AbstractMethodError();
    }

    /**
     * Copies the item identifiers and starts with an empty list of text states. Because
     * prepareView calls this on every creation, snapshots taken before a recreation are not
     * carried over.
     */
    protected void prepareResponse() {
        response = new PlainTextResponse();
        response.setItemId(item.getItemId());
        response.setItemType(item.getTypeId());
        response.setGroupId(item.getGroupId());
        response.setTextStates(new ArrayList<TextState>());
    }

    @Override
    public void prepareView(View v, final Bundle savedInstanceState) {
        item = (MoveTextItem) getArguments().getSerializable("ItemKey");
        // Fresh start only: the prompt is played with a 1500 ms delay, or playback completion is
        // posted after 200 ms. Dragging stays off until onPlaybackCompleted runs.
        if (savedInstanceState == null) {
            if (playInstruction) {
                playAudioFile(item.getAudioPromptFilepath(), 1500);
            } else {
                postAudioPlaybackCompleted(200);
            }
            enableDrag(false);
        }
        // Sizes must be set before prepareSentence, because createWordView reads margin, marginTop
        // and wordTextSizeSp.
        margin = (int) getResources().getDimension(R.dimen.test_move_words_margin_lr) * 2;
        if (DeviceUtils.isLargeDisplay(getContext())) {
            wordTextSizeSp = getResources().getDimension(R.dimen.test_move_words_text);
            marginTop = (int) getResources().getDimension(R.dimen.test_move_words_margin_top_bottom);
        } else {
            wordTextSizeSp = getResources().getDimension(R.dimen.test_move_words_text_small);
            marginTop = (int) getResources().getDimension(R.dimen.test_move_words_margin_top_bottom_small);
        }
        prepareSentence(item.getSentenceText());
        mainContainer.setOnDragListener(wordDragManager);
        prepareResponse();

        // reposition needs measured widths, so it waits for the first layout pass and then removes
        // the listener so that it runs only once.
        flSentence.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                reposition();
                flSentence.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // On restore, checkIfNextClickedIsNeeded runs here after layout and also directly
                // at the end of prepareView.
                if (savedInstanceState != null) {
                    checkIfNextClickedIsNeeded();
                }
            }

        });

        // Restores a drag that was enabled and puts the answer word back at its saved index, if it
        // had one.
        if (savedInstanceState != null && savedInstanceState.getBoolean("DRAG_ENABLED")) {
            enableDrag(true);
            lastPosition = savedInstanceState.getInt("LAST_POSITION");
            if (lastPosition != -1) {
                restoreView(lastPosition);
            }
        }
        if (savedInstanceState != null) {
            checkIfNextClickedIsNeeded();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("DRAG_ENABLED", dragEnabled);
        outState.putInt("LAST_POSITION", lastPosition);
    }

    /**
     * Attaching the touch listener is the only way a drag can start, so removing it blocks new
     * drags.
     */
    private void enableDrag(boolean enabled) {
        if (enabled) {
            tvWord.setOnTouchListener(touchDragListener);
        } else {
            tvWord.setOnTouchListener(null);
        }
        dragEnabled = enabled;
    }

    /**
     * Parses the sentence with Locale.US. The first answer option becomes tvWord's text, and each
     * text element becomes a FlowWordView appended to both flSentence and flowWords.
     */
    private void prepareSentence(String sentence) {
        flSentence.removeAllViews();
        flowWords.clear();
        sentence = sentence.trim();
        SentenceParser sentenceParser = new SentenceParser();
        ParsedSentence parsedSentence = sentenceParser.prepareSentence(sentence, Locale.US);

        List<ParsedSentence.ParsedElement> textElements = parsedSentence.getTextElements();

        List<ParsedSentence.ParsedElement> answerOptions = parsedSentence.getAnswerOptions();
        // Only the first answer option is used; more than one is logged as an error.
        if (answerOptions.size() > 1) {
            Logger.log(Logger.error, "Somehow got more than one answer option. This shouldn't happen. Look into logic here." );
        }

        ParsedSentence.ParsedElement answer = answerOptions.get(0);
        String answerString = answer.getWord();
        tvWord.setText(answerString);
        tvWord.setCapitalizable(answer.isCapitalizable());
        spaceholder.setText(answerString);

        tvWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, wordTextSizeSp);
        spaceholder.setTextSize(TypedValue.COMPLEX_UNIT_PX, wordTextSizeSp);

        int textElementsCount = textElements.size();
        for (int i = 0; i < textElementsCount; i++) {
            ParsedSentence.ParsedElement element = textElements.get(i);
            String txt = element.getWord();
            txt = txt.trim();
            boolean specialChar = element.isSpecialWord();
            boolean capitalizable = element.isCapitalizable();

            // The first element and special elements get no left margin, and the first element is
            // capitalized. setHasNext is false only for the last element.
            FlowWordView textView = createWordView(i == 0, specialChar, wordTextSizeSp);
            textView.setCapitalizable(capitalizable);
            textView.setText(txt);
            textView.setIsSpecialChar(specialChar);
            textView.setHasNext(i + 1 < textElementsCount);

            if (i == 0) {
                textView.capitalize();
            }

            flSentence.addView(textView);
            flowWords.add(textView);
        }
    }

    private FlowWordView createWordView(boolean isFirst, boolean isSpecialChar, float wordTextSizeSp) {
        FlowWordView tv = new FlowWordView(getContext());
        tv.setId(View.generateViewId());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, wordTextSizeSp);
        tv.setTypeface(FontManager.getInstance().get("Textbook"));
        tv.setTextColor(Color.BLACK);

        // For elements "The", "cat", "." where "." is special, only "cat" gets a left margin equal
        // to margin; all three get marginTop above them.
        boolean useLeftMargin = !isFirst && !isSpecialChar;
        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(useLeftMargin ? margin : 0, marginTop, 0, 0);

        tv.setLayoutParams(layoutParams);
        return tv;
    }

    /**
     * Keeps per-drag state: lastValidPosition is the index where the gap is currently open,
     * droppedPosition is the index chosen at drop, and lastExpandedView is the word widened to
     * make the gap.
     */
    private class WordDragManager implements View.OnDragListener {
        private int lastValidPosition = -1;
        private int droppedPosition = -1;
        public FlowWordView lastExpandedView;

        private WordDragManager() {
        }

        private int[] dragTouchPos = new int[2];

        @Override
        public boolean onDrag(View v, DragEvent event) {
            // Ignores events once the fragment is detached or its views are gone.
            if (getActivity() == null || mainContainer == null) return false;
            int mainLocation[] = new int[2];
            int sentenceLocation[] = new int[2];
            mainContainer.getLocationOnScreen(mainLocation);
            flSentence.getLocationOnScreen(sentenceLocation);

            // Converts event coordinates, which are relative to mainContainer, into flSentence
            // coordinates for checkPosition. For example, main at (0,100) and sentence at (20,300)
            // give a shift of (20,200), so an event at (120,250) becomes (100,50).
            int shift_x = sentenceLocation[0] - mainLocation[0];
            int shift_y = sentenceLocation[1] - mainLocation[1];

            float x = event.getX() - shift_x;
            float y = event.getY() - shift_y;

            switch ( event.getAction() ) {
                // If tvWord already sits in the sentence, a gap is opened at its index without
                // animation before the word is removed. The word is then re-parented to
                // mainContainer at top-left, so that translation places it directly.
                case DragEvent.ACTION_DRAG_STARTED:
                    Logger.log(Logger.debug, "ACTION_DRAG_STARTED {}", event);
                    dragging = true;
                    playDragDropSound(true);
                    lastValidPosition = -1;
                    int size = flSentence.getChildCount();
                    for (int i = 0; i < size; i++) {
                        View child = flSentence.getChildAt(i);
                        if (child == tvWord) {
                            lastValidPosition = i;
                            break;
                        }
                    }
                    if (lastValidPosition != -1) {
                        expandFlowWord(lastValidPosition, false);
                    }
                    ViewGroup wordParent = (ViewGroup)tvWord.getParent();
                    wordParent.removeView(tvWord);

                    RelativeLayout.LayoutParams tvWordParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tvWordParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    tvWordParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    mainContainer.addView(tvWord, tvWordParams);

                    int[] tvWordLocation = new int[2];
                    tvWord.getLocationOnScreen(tvWordLocation);
                    dragTouchPos[0] = (int)event.getX() - tvWordLocation[0] + 25;
                    dragTouchPos[1] = (int)event.getY() - tvWordLocation[1] + 25;
                    // Adds 25px padding and a gray shadow while dragging. Translating by the event
                    // point minus 25 puts the padded text's corner under the touch point.
                    tvWord.setPadding(25, 25,25,25);
                    tvWord.setShadowLayer(25, 0,0, Color.GRAY);
                    setViewTranslation(tvWord, event.getX() - 25, event.getY() - 25);

                    return true;

                case DragEvent.ACTION_DRAG_LOCATION:
                    Logger.log(Logger.debug, "ACTION_DRAG_LOCATION {}", event);

                    // Records a snapshot whenever the hovered index changes. That includes -1, for
                    // which createCompleteText yields an empty string.
                    int possibleValidPosition = checkPosition(x, y, lastValidPosition);
                    if (lastPosition != possibleValidPosition) {
                        lastPosition = possibleValidPosition;
                        addTextState();
                    }

                    // Applies a new valid index only. Leaving index 0 lowercases the answer and
                    // recapitalizes the first sentence word, while entering 0 does the reverse.
                    // All words are then collapsed and the gap is reopened at the new index. For
                    // -1 the old gap stays, but the layout is still recomputed.
                    if (possibleValidPosition != lastValidPosition) {
                        if (possibleValidPosition != -1) {
                            if (lastValidPosition == 0) {
                                tvWord.uncapitalize();
                                flowWords.get(0).capitalize();
                            } else if (possibleValidPosition == 0) {
                                tvWord.capitalize();
                                flowWords.get(0).uncapitalize();
                            }
                            collapseFlowWords(true);
                            expandFlowWord(possibleValidPosition, true);
                            lastValidPosition = possibleValidPosition;
                        }
                        reposition();
                    }
                    // Centres the word on the pointer using its measured size.
                    setViewTranslation(tvWord, event.getX() - tvWord.getMeasuredWidth() / 2, event.getY() - tvWord.getMeasuredHeight() / 2);
                    return true;
                case DragEvent.ACTION_DRAG_ENTERED:
                    Logger.log(Logger.debug, "ACTION_DRAG_ENTERED {}", event);

                    return true;
                case DragEvent.ACTION_DRAG_EXITED:
                    Logger.log(Logger.debug, "ACTION_DRAG_EXITED {}", event);
                    return true;
                // A drop disables dragging. Returning false makes getResult false in the following
                // ACTION_DRAG_ENDED event, which sends the word back.
                case DragEvent.ACTION_DROP:
                    Logger.log(Logger.debug, "ACTION_DRAG_ENDED {}", event);
                    dragging = false;
                    enableDrag(false);

                    if (x < 0 || y < 0) {
                        return false;
                    }
                    int possiblePosition = checkPosition(x, y, lastValidPosition);
                    // If the pointer is over no valid spot, the drop falls back to the gap that is
                    // already open; with no gap either, the drop fails.
                    droppedPosition = possiblePosition == -1 ? lastValidPosition : possiblePosition;
                    if (droppedPosition == -1) return false;

                    // Re-expands the gap word in its current direction to the full, unfitted word
                    // width before the settling animation moves the word beside it.
                    if (lastExpandedView != null) {
                        Boolean direction = lastExpandedView.getExpandDirection();
                        if (direction != null) {
                            lastExpandedView.expand(direction, getExpandSize(lastExpandedView, false), true);
                        }
                    }
                    startSettlingAnimation(lastExpandedView);
                    return true;
                // Removes the drag shadow. When the drop failed, the word is animated back to the
                // centre of wordContainer.
                case DragEvent.ACTION_DRAG_ENDED:
                    Logger.log(Logger.debug, "ACTION_DRAG_ENDED {}", event);
                    dragging = false;
                    playDragDropSound(false);
                    tvWord.setShadowLayer(0, 0, 0,Color.TRANSPARENT);

                    boolean result = event.getResult();
                    if (!result) {
                        enableDrag(false);
                        droppedPosition = -1;
                        lastExpandedView = null;
                        int[] originLocation = new int[2];
                        wordContainer.getLocationOnScreen(originLocation);
                        // Converts wordContainer's origin to mainContainer coordinates. With the
                        // origin at (40,600), a 200x80 container and a 100x40 word, the target is
                        // (40+100-50, 600+40-20) = (90,620).
                        originLocation[0] -= mainLocation[0];
                        originLocation[1] -= mainLocation[1];

                        Rect originDraw = new Rect();
                        Rect dragDraw = new Rect();

                        wordContainer.getDrawingRect(originDraw);
                        tvWord.getDrawingRect(dragDraw);

                        final int wordTargetX = originLocation[0] + originDraw.centerX() - dragDraw.centerX();
                        final int wordTargetY = originLocation[1] + originDraw.centerY() - dragDraw.centerY();

                        tvWord.animate().translationX(wordTargetX).translationY(wordTargetY).setListener(
                                new Animator.AnimatorListener() {

                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Moves the word back into wordContainer, centred, with
                                        // its drag padding and translation cleared. Dragging is
                                        // re-enabled unless the question has finished.
                                        if (getActivity() == null || tvWord == null) return;

                                        ViewGroup tvParent = (ViewGroup) tvWord.getParent();
                                        tvParent.removeView(tvWord);

                                        resetTvWord();

                                        RelativeLayout.LayoutParams dparam = new RelativeLayout.LayoutParams(
                                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                                        );
                                        dparam.addRule(RelativeLayout.CENTER_IN_PARENT);
                                        wordContainer.addView(tvWord, dparam);
                                        enableDrag(!finished);
                                        reposition();
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                        reposition();
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                }
                        ).start();
                    }

                    // Fixes capitalization for the final index. For a failed drop droppedPosition
                    // is -1, so leaving index 0 restores the first word's capital.
                    if (droppedPosition != lastValidPosition) {
                        if (lastValidPosition == 0) {
                            tvWord.uncapitalize();
                            flowWords.get(0).capitalize();
                        } else if (droppedPosition == 0) {
                            tvWord.capitalize();
                            flowWords.get(0).uncapitalize();
                        }
                    }
                    // A failed drop sets lastPosition to -1 and records an empty snapshot.
                    if (droppedPosition != lastPosition) {
                        lastPosition = droppedPosition;
                        addTextState();
                    }
                    // Collapses every gap except the one the settling animation is still moving
                    // toward; after a failed drop it is null, so all gaps collapse.
                    collapseFlowWords(true, lastExpandedView);

                    return true;
                default:
                    break;
            }
            return true;
        }

        /**
         * Moves the word's translation from where it was at creation toward a target beside
         * expandedView. The target is recomputed on each frame because that view may still be
         * changing width. If the view is still animating at the end, the animation restarts from
         * the new position; otherwise the word is inserted into the sentence.
         */
        private void startSettlingAnimation(final FlowWordView expandedView) {
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                private int[] expandedWordPos = new int[2];
                private int[] mainPos = new int[2];
                private final int startedX, startedY;
                private boolean ending = false;

                {
                    // The start point is captured once, when the animator listener is created.
                    startedX = (int) tvWord.getTranslationX();
                    startedY = (int) tvWord.getTranslationY();
                }

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // After the activity is gone the animator is ended once, and any later updates
                    // are ignored.
                    if (ending) return;
                    if(getActivity() == null){
                        ending = true;
                        animation.end();
                        return;
                    }

                    expandedView.getLocationOnScreen(expandedWordPos);
                    mainContainer.getLocationOnScreen(mainPos);

                    // If the word is expanded to the right, the target is right of it: x 100,
                    // width 200, margin 16 and padding 25 give 100+200+16-25 = 291. If expanded to
                    // the left: x 300, margin 16, word width 120 and padding 25 give 300-16-120+25
                    // = 189. Special elements skip the margin.
                    int expandedPos = expandedView.isExpanded(true)
                            ? expandedWordPos[0] - mainPos[0] + expandedView.getWidth() + MoveTextTestFragment.this.margin - tvWord.getPaddingLeft()
                            : expandedWordPos[0] - mainPos[0] - (expandedView.isSpecialChar() ? 0 : MoveTextTestFragment.this.margin) - tvWord.getWidth() + tvWord.getPaddingRight();

                    float progress = (float)animation.getAnimatedValue();
                    float x = progress * (expandedPos - startedX);
                    // Aligns the top of the padded word's text with the top of the expanded word.
                    float y = progress * (expandedWordPos[1] - mainPos[1] - tvWord.getPaddingTop() - startedY);
                    tvWord.setTranslationX(startedX + x);
                    tvWord.setTranslationY(startedY + y);
                }
            });

            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (getActivity() == null || tvWord == null) return;

                    if (expandedView.isAnimating()) {
                        startSettlingAnimation(expandedView);
                    } else {
                        expandedView.setOnAnimationEndListener(null);
                        // The word is inserted before the gap collapses, so the two changes happen
                        // together before reposition.
                        putAnswerWord(droppedPosition);
                        expandedView.collapse(false);
                        enableDrag(!finished);
                        reposition();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }

        /**
         * Undoes the translation, padding and shadow that were applied when the drag started.
         */
        private void resetTvWord() {
            tvWord.setTranslationX(0);
            tvWord.setTranslationY(0);
            tvWord.setPadding(0, 0, 0, 0);
            tvWord.setShadowLayer(0, 0,0, Color.TRANSPARENT);
        }

        /**
         * Detaches tvWord from any parent and inserts it into flSentence at the given index, which
         * equals the flowWords index because the word was removed first. At index 0 it gets a
         * right margin instead of a left one, because the following first word has no left margin.
         */
        private void putAnswerWord(int position) {
            ViewGroup tvParent = (ViewGroup) tvWord.getParent();
            tvParent.removeView(tvWord);

            resetTvWord();

            FlowLayout.LayoutParams dparam = new FlowLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            dparam.setMargins(position == 0 ? 0 : margin, marginTop, position == 0 ? margin : 0, 0);
            flSentence.addView(tvWord, position, dparam);
        }

        /**
         * Past the end, the last word is widened rightward to fit its line. Otherwise the left
         * neighbour is widened rightward if reposition allowed it and at least a third of the word
         * fits, so a word 150 wide needs 50. Failing that, the word at the position is widened
         * leftward.
         */
        public void expandFlowWord(int position, boolean withAnimation) {
            if (position >= flowWords.size()) {
                FlowWordView view = flowWords.get(flowWords.size() - 1);
                lastExpandedView = view;
                view.expand(true, getExpandSize(view, true), withAnimation);
            } else {
                if (position > 0) {
                    FlowWordView leftWord = flowWords.get(position - 1);
                    if (leftWord.isHandleExpandRight()) {
                        // The neighbour's size is fitted to its line only when animated; at drag
                        // start the full width is used.
                        int size = getExpandSize(leftWord, withAnimation);
                        if (size >= tvWord.getWidth() / 3) {
                            lastExpandedView = leftWord;
                            leftWord.expand(true, size, withAnimation);
                            return;
                        }
                    }
                }
                FlowWordView view = flowWords.get(position);
                lastExpandedView = view;
                view.expand(false, getExpandSize(view, true), withAnimation);
            }
        }

        private void collapseFlowWords(boolean withAnimation) {
            collapseFlowWords(withAnimation, null);
        }

        /**
         * Passing null collapses every word.
         */
        private void collapseFlowWords(boolean withAnimation, FlowWordView exclude) {
            int size = flowWords.size();
            for (int i = 0; i < size; i++) {
                FlowWordView view = flowWords.get(i);
                if (view != exclude) {
                    view.collapse(withAnimation);
                }
            }
        }

        /**
         * Width of the answer text without padding, plus the horizontal margins of whichever
         * layout params it currently has. Width 170 with 25 padding on each side and margins 16+0
         * gives 136. When fitted, the result is capped by the space left on the view's line.
         */
        private int getExpandSize(FlowWordView view, boolean fitInLine) {
            float margin = 0;
            if (tvWord.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvWord.getLayoutParams();
                margin = params.leftMargin + params.rightMargin;
            } else if (tvWord.getLayoutParams() instanceof FlowLayout.LayoutParams) {
                ViewGroup.MarginLayoutParams params = (FlowLayout.LayoutParams) tvWord.getLayoutParams();
                margin = params.leftMargin + params.rightMargin;
            }
            int wordWidth = tvWord.getWidth() - tvWord.getPaddingLeft() - tvWord.getPaddingRight() + (int) margin;
            return fitInLine ? Math.min(getLineAvailableSpace(view), wordWidth) : wordWidth;
        }

        /**
         * Simulates line wrapping with clean widths and returns the room left on the line holding
         * the view. With width 500, widths 200, 200 and 150 and the view second, the sum goes 200,
         * 400, then 550 overflows after the view was seen, so the result is 100.
         */
        private int getLineAvailableSpace(FlowWordView view) {
            int sentenceWidth = flSentence.getWidth() - flSentence.getPaddingStart() - flSentence.getPaddingEnd();
            int size = flSentence.getChildCount();
            int suma = 0;
            int viewPosition = -1;
            for (int i = 0; i < size; i++) {
                FlowWordView child = (FlowWordView) flSentence.getChildAt(i);
                int childCleanWidth = child.getCleanFullWidth();
                if (suma + childCleanWidth > sentenceWidth) {
                    if (viewPosition >= 0) {
                        break;
                    } else {
                        suma = childCleanWidth;
                    }
                } else {
                    suma += childCleanWidth;
                }
                if (child == view) {
                    viewPosition = i;
                }
            }
            return sentenceWidth - suma;
        }

        /**
         * @param x x coordinate
         * @param y y coordinate
         * @param lastValidPosition we were here already
         * @return -1 is you cannot drop here in other case word index
         */
        private int checkPosition(float x, float y, int lastValidPosition) {
            // Returns -1 for points left of or above flSentence.
            if (x < 0 || y < 0) return -1;
            int size = flowWords.size();
            int line = 0;
            int lineId = 0;
            // Line changes are detected whenever a word's hit-rect top differs from the previous
            // one.
            for (int i = 0; i < size; i++) {
                FlowWordView view = flowWords.get(i);
                Rect hitRect = new Rect();
                view.getHitRect(hitRect);
                if (i == 0) {
                    line = hitRect.top;
                } else {
                    if (line != hitRect.top) {
                        line = hitRect.top;
                        lineId++;
                    }
                }
                int cy = hitRect.centerY();
                int h = hitRect.top;
                // vertical tolerance around the word's hit rect
                int gap = (int) ((cy - h) * 0.5);
                if (h - gap < y && hitRect.bottom + gap > y) {
                    // The one-pixel shift biased by lastValidPosition adds a little hysteresis at
                    // the midpoint, so the index does not flicker.
                    if (x < hitRect.centerX() + (lastValidPosition > i ? -1 : 1)) {
                        return i;
                    } else {
                        if (i == size - 1) {
                            if (view.isSpecialChar()) {
                                return i; // after a "." or ","
                            } else {
                                return size;
                            }
                        }
                    }
                } else if (lineId > 0) {
                    if (h > y) {
                        return i;
                    }
                }

            }
            return -1;
        }


        /**
         * One sound when a drag starts, a different one when it ends.
         */
        private void playDragDropSound(boolean dragStartSound) {
            String soundFileName;
            if (dragStartSound) {
                soundFileName = "Sounds/plonk_03_a.mp3";
            } else {
                soundFileName = "Sounds/plonk_03_b.mp3";
            }
            SoundPlayer.getInstance().playSound(getContext(), soundFileName);
        }
    }

    /**
     * Walks adjacent children of flSentence and keeps running line widths based on target and
     * clean widths. The last child is not inspected itself.
     */
    private void reposition() {

        int widthWithoutMargins = flSentence.getWidth() - flSentence.getPaddingStart() - flSentence.getPaddingEnd();
        int wordTvMarginedWidth = tvWord.getWidth() + margin;

        int childCount = flSentence.getChildCount() - 1;
        int lineWidth = 0;
        int cleanLineWidth = 0;
        for (int i = 0; i < childCount; i++) {
            FlowWordView curInspected = (FlowWordView) flSentence.getChildAt(i);
            FlowWordView nextInspected = (FlowWordView) flSentence.getChildAt(i + 1);

            int inspectedWidth = curInspected.getTargetFullWidth();
            lineWidth += inspectedWidth;

            int inspectedCleanWidth = curInspected.getCleanFullWidth();
            cleanLineWidth += inspectedCleanWidth;

            boolean breakBefore = false;

            // Keeps a word together with the special element after it. With width 500, a line at
            // 450 and a following "." 60 wide, 510 overflows, so the word is marked to start a new
            // line.
            if (!curInspected.isSpecialChar()) {
                if (nextInspected.isSpecialChar()) {
                    int nextWidth = nextInspected.getTargetFullWidth();
                    if (lineWidth + nextWidth > widthWithoutMargins) {
                        breakBefore = true;
                        lineWidth = inspectedWidth;
                    }
                }
            }
            if (lineWidth > widthWithoutMargins) {
                lineWidth = inspectedWidth;
            }
            if (cleanLineWidth > widthWithoutMargins) {
                cleanLineWidth = inspectedCleanWidth;
            }
            // A word may take the gap on its right if it is already expanded, or if the answer
            // word plus margin still fits on its line by either width measure.
            boolean handleExpandRight = curInspected.isExpanded() || lineWidth + wordTvMarginedWidth < widthWithoutMargins || cleanLineWidth + wordTvMarginedWidth < widthWithoutMargins;
            curInspected.setHandleExpandRight(handleExpandRight);
            FlowLayout.LayoutParams dparam = (FlowLayout.LayoutParams) curInspected.getLayoutParams();
            // Layout params are written back only when the new-line flag actually changes.
            if (dparam.isNewLine() != breakBefore) {
                dparam.setNewLine(breakBefore);
                curInspected.setLayoutParams(dparam);
            }
        }
    }

    private void addTextState() {
        response.getTextStates().add(new TextState(createCompleteText()));
    }

    /**
     * Rebuilds the sentence with tvWord at lastPosition. For "The","cat","sat" with answer "big",
     * index 1 gives "The big cat sat" and index 3 gives "The cat sat big"; -1 gives "". Special
     * elements are appended without a leading space.
     */
    private String createCompleteText() {

        StringBuilder sb = new StringBuilder();

        if (lastPosition != -1) {
            int size = flowWords.size();
            for (int i = 0; i < size; i++) {
                FlowWordView view = flowWords.get(i);
                if (lastPosition == i) {
                    if (i > 0) {
                        sb.append(" ");
                    }
                    sb.append(tvWord.getText());
                    if (i == 0) {
                        sb.append(" ");
                    }
                }
                if (i > 0 && !view.isSpecialChar()) {
                    sb.append(" ");
                }
                sb.append(view.getText());
            }

            if (lastPosition >= size) {
                sb.append(" ");
                sb.append(tvWord.getText());
            }
        }
        return sb.toString();
    }

    /**
     * Dry runs keep no response. Otherwise the end date, the reason and the final composed text
     * are set and the response is added to responses.
     */
    @Override
    protected void addResponse(Response.CompletionReason completionReason) {
        if (isDryRun) {
            Logger.log(Logger.debug, "dry-run test, text response not remembered!");
            return;
        }
        Logger.log(Logger.info, "Adding text response!");
        response.setEndDate(new Date());
        response.setCompletionReason(completionReason);
        response.setFinalText(createCompleteText());
        responses.add(response);
    }

    /**
     * Setting finished stops pending animation callbacks from re-enabling the drag, and any
     * platform drag in progress is cancelled.
     */
    @Override
    protected void performFinalizeQuestionActions(Response.CompletionReason completionReason) {
        super.performFinalizeQuestionActions(completionReason);
        finished = true;
        enableDrag(false);
        stopDrag();
    }

    private void setViewTranslation(View view, float x, float y) {
        view.setTranslationX(x);
        view.setTranslationY(y);
        Logger.log(Logger.debug, "setViewTranslation {},{}", x, y);
    }

    private void stopDrag() {
        ViewCompat.cancelDragAndDrop(tvWord);
    }

    /**
     * The start date is taken at the moment dragging first becomes possible.
     */
    @Override
    protected boolean onPlaybackCompleted() {
        enableDrag(true);
        response.setStartDate(Calendar.getInstance().getTime());
        return true;
    }

    /**
     * Created with the fragment and attached to mainContainer in prepareView; restoreView also
     * uses it directly.
     */
    public WordDragManager  wordDragManager = new WordDragManager();

    /**
     * On touch down, starts a platform drag whose shadow is 1x1 at (0,0). The visible feedback is
     * tvWord itself, which the drag listener moves. Other touch actions are not consumed.
     */
    private View.OnTouchListener touchDragListener = (view, e) -> {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewCompat.startDragAndDrop(view, null, new View.DragShadowBuilder() {
                    @Override
                    public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
                        shadowSize.set(1, 1);
                        shadowTouchPoint.set(0, 0);
                    }
                }, null, 0);
                return true;
        }
        return false;
    };

    /**
     * Puts the word at the saved index and sets capitalization as a drop there would, then records
     * a snapshot so that the new response starts from that state.
     */
    protected void restoreView(int position) {
        wordDragManager.putAnswerWord(position);
        if (position == 0) {
            tvWord.capitalize();
            flowWords.get(0).uncapitalize();
        } else {
            tvWord.uncapitalize();
            flowWords.get(0).capitalize();
        }
        addTextState();
        reposition();
    }
}
