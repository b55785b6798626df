/*
 * Replaces the system soft keyboard in one activity with an in-window KeyboardView that types into
 * whichever EditText has focus. init saves the window's soft-input mode, adds the keyboard view at
 * the bottom of the content frame and wires focus and click listeners into every EditText of the
 * layout; attachToView does the same for any view tree passed to it. Focusing a field picks a
 * letters or numbers layout and shows the keyboard, then pans or shrinks the layout so the field
 * stays visible. One key listener edits the field's text directly, tracks a three-state shift key
 * and sends deletes, typing, undo and redo through UndoRedoHistory.
 */
package app.keyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.melvivik.tell.R;

import java.util.ArrayList;
import java.util.List;

public class SoftKeyboardManager {
  /**
   * Text ending in this turns on one-shot capitals, both after a character is typed and when a
   * letters layout is chosen.
   */
  private final String END_OF_SENTENCE = ". ";
  /**
   * Inserted by the Done key in multiline fields.
   */
  private static final String LINE_SEPARATOR = System.getProperty("line.separator");

  // Key codes used by the keyboard layouts
  private static final int KEYCODE_TOGGLE = Keyboard.KEYCODE_MODE_CHANGE;
  private static final int KEYCODE_HIDE = Keyboard.KEYCODE_CANCEL;
  private static final int KEYCODE_TOGGLE_NUMBERS = -98;
  private static final int KEYCODE_UNDO = -97;
  private static final int KEYCODE_REDO = -96;

  /**
   * Each getKeyboard call parses the XML into a new Keyboard. Shift state and key labels set on an
   * earlier one do not carry over, so setKeyboard reapplies both.
   */
  private enum KeyboardType {
    LETTERS(R.xml.keyboard_letters),
    NUMBERS(R.xml.keyboard_numbers),
    SYMBOLS(R.xml.keyboard_symbols);

    private int keyboardXml;

    KeyboardType(int keyboardXml) {
      this.keyboardXml = keyboardXml;
    }

    Keyboard getKeyboard(Context context) {
      return new Keyboard(context, keyboardXml);
    }
  }

  /**
   * Pairs the shift-key icon with the keyboard's shifted flag. CAPITAL and UPPERCASE both shift
   * letters; they differ only in that typing a character drops CAPITAL back to LOWERCASE.
   */
  private enum ShiftState {
    LOWERCASE(KeyboardDrawables.ic_keyboard_arrow_down_white_24dp, false),
    CAPITAL(KeyboardDrawables.ic_keyboard_arrow_up_white_24dp, true),
    UPPERCASE(KeyboardDrawables.ic_keyboard_capslock_white_24dp, true);

    private int drawableResource;
    private boolean shifted;

    ShiftState(int drawableResource, boolean shifted) {
      this.drawableResource = drawableResource;
      this.shifted = shifted;
    }

    int getDrawableResource() {
      return drawableResource;
    }

    boolean getShifted() {
      return shifted;
    }
  }

  /**
   * True while the double-press window after a shift press is open. Example: from LOWERCASE a
   * press gives CAPITAL and opens the window; a second press before the delay gives UPPERCASE,
   * while a press after it gives LOWERCASE.
   */
  private boolean canSwitchToUppercase = false;
  /**
   * Posted with the configured delay after a shift press to close the window.
   */
  private Runnable shiftToUppercase = new Runnable() {
    @Override
    public void run() {
      canSwitchToUppercase = false;
    }
  };

  private Activity activity;
  private AudioManager audioManager;
  private ViewGroup contentView;
  private KeyboardView keyboardView;
  /**
   * Bound to the looper of the thread that constructs the manager, which runs the delayed
   * window-closing task.
   */
  private Handler handler = new Handler();
  private Keyboard currentKeyboard;
  private KeyboardType currentKeyboardType;
  private ShiftState currentShiftState;
  private List<KeyboardVisibilityListener> listeners = new ArrayList<>();
  /**
   * Captured before init overwrites the window mode. Only its adjust bits are read later, to
   * choose between resizing and panning the layout.
   */
  private int originalSoftInputMode;
  /**
   * Set for each focused field in showKeyboard. It decides whether Done inserts a line break and
   * how the Done key is labelled.
   */
  private boolean isMultiline;
  /**
   * Shared by all attached fields and cleared whenever a field loses focus, so entries never carry
   * over from one focus to the next.
   */
  private UndoRedoHistory historyManager;

  /**
   * Applies each key press to the text of the window's focused EditText at its current selection.
   * Presses are ignored while focus is not on an EditText.
   */
  private KeyboardView.OnKeyboardActionListener onKeyboardActionListener =
      new KeyboardActionAdapter() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
          EditText focusedEditText = getFocusedEditText();

          if (focusedEditText == null) {
            return;
          }

          Editable editable = focusedEditText.getText();
          int cursorStart = focusedEditText.getSelectionStart();
          int cursorEnd = focusedEditText.getSelectionEnd();

          switch (primaryCode) {
            case Keyboard.KEYCODE_DELETE:
              audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
              // A collapsed caret removes the one character before it and records the text in the
              // history first. A selection is removed whole and is not recorded. At position 0
              // with no selection nothing changes.
              if (cursorStart > 0 && cursorStart == cursorEnd) {
                historyManager.onDelete(editable.toString());
                editable.delete(cursorStart - 1, cursorStart);
              } else if (cursorStart != cursorEnd) {
                editable.delete(cursorStart, cursorEnd);
              }
              if (cursorStart > 0) {
                // After a selection is deleted the caret stays at its start.
                focusedEditText.setSelection(cursorStart == cursorEnd ? cursorStart - 1 : cursorStart);
              }
              break;

            case Keyboard.KEYCODE_SHIFT:
              audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
              // LOWERCASE goes to CAPITAL. CAPITAL goes to UPPERCASE inside the window and to
              // LOWERCASE after it. UPPERCASE goes to LOWERCASE.
              if (currentShiftState != ShiftState.LOWERCASE
                  && (currentShiftState != ShiftState.CAPITAL || !canSwitchToUppercase)) {
                setShift(ShiftState.LOWERCASE);
                canSwitchToUppercase = false;
                // Dropping the pending task keeps a stale callback from closing the next window
                // early.
                handler.removeCallbacks(shiftToUppercase);
              } else {
                // Entering the window re-arms it: the flag is set and the closing task is posted
                // with the delay read from the integer resource.
                setShift(getNextShiftState());
                canSwitchToUppercase = true;
                handler.postDelayed(shiftToUppercase,
                    activity.getResources().getInteger(KeyboardIntegers.shift_to_uppercase_delay_ms));
              }
              break;

            case KEYCODE_TOGGLE:
              audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
              toggleKeyboard();
              break;

            case KEYCODE_TOGGLE_NUMBERS:
              audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
              toggleNumbersSymbols();
              break;

            case KEYCODE_HIDE:
              audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
              hideKeyboard();
              break;

            // The history returns the whole new text, which replaces the field's content. The
            // caret goes to the end unless the result is empty.
            case KEYCODE_REDO:
              audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
              String redoText = editable.toString();
              redoText = historyManager.onRedo(redoText);
              editable.replace(0, editable.length(), redoText);
              if (redoText.length() > 0) {
                focusedEditText.setSelection(editable.length());
              }

              break;

            case KEYCODE_UNDO:
              audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
              String originalText = editable.toString();
              String undoText = historyManager.onUndo(originalText);
              editable.replace(0, editable.length(), undoText);
              // An empty result leaves the selection where the replace put it. When undo lengthens
              // the text, the added tail is selected: 'ab' becoming 'abcd' selects 2 to 4. The end
              // is capped at the editable's length because input filters can keep it shorter than
              // the returned string. Otherwise the caret goes to the end.
              if (undoText.length() > 0) {
                if (undoText.length() > originalText.length()) {
                  int selectEnd =
                      (undoText.length() > editable.length() ? editable.length() : undoText.length());
                  focusedEditText.setSelection(originalText.length(), selectEnd);
                } else {
                  focusedEditText.setSelection(undoText.length());
                }
              }

              break;

            case Keyboard.KEYCODE_DONE:
              audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
              // Multiline fields get a line break at the selection end, and any selection is kept.
              // Single-line fields run their IME action: Next leaves the keyboard up, Done also
              // hides it, and any other action only hides it.
              if (isMultiline) {
                editable.insert(cursorEnd, LINE_SEPARATOR);
              } else {
                int imeOptions = focusedEditText.getImeOptions();
                if ((imeOptions & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {
                  focusedEditText.onEditorAction(EditorInfo.IME_ACTION_NEXT);
                } else if ((imeOptions & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                  focusedEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
                  hideKeyboard();
                } else {
                  hideKeyboard();
                }
              }
              break;

            // Any other code is treated as a character. onNewChar empties the stack that onRedo
            // reads, so a redo press after typing leaves the text unchanged.
            default:
              audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
              historyManager.onNewChar();

              // Measured before the insert. At the end the caret follows the text end; otherwise
              // it moves one past the insertion start. Example: 'ab' with the caret at 1, typing
              // 'x', gives 'axb' with the caret at 2.
              boolean atEndOfText = cursorStart == editable.length();
              char code = (char) primaryCode;
              String charString = Character.toString(code);

              // The keyboard's shifted flag, kept in step by setShift, decides capitals. The cast
              // keeps only the low 16 bits of the code.
              if (currentKeyboard.isShifted() && Character.isLetter(code)) {
                charString = charString.toUpperCase();
              }

              if (cursorStart == cursorEnd) {
                editable.insert(cursorStart, charString);
              } else {
                editable.replace(cursorStart, cursorEnd, charString);
              }

              focusedEditText.setSelection(atEndOfText ? editable.length() : cursorStart + 1);

              // CAPITAL lasts one character. The sentence check on the whole text runs afterwards,
              // so typing the space of '. ' re-arms capitals for the next letter.
              if (currentShiftState == ShiftState.CAPITAL) {
                setShift(ShiftState.LOWERCASE);
              }

              if (editable.toString().endsWith(END_OF_SENTENCE)) {
                setShift(ShiftState.CAPITAL);
              }
              break;
          }
        }
      };

  /**
   * Gaining focus shows the keyboard set up for that field; losing focus clears the undo and redo
   * history. The cast holds because only attachKeyboard installs this listener.
   */
  private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
      if (hasFocus) {
        showKeyboard((EditText) view);
      } else {
        historyManager.reset();
      }
    }
  };

  /**
   * A click on a field that already has focus causes no focus change, so this click is what brings
   * the keyboard back after it was hidden.
   */
  private View.OnClickListener onEditTextClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      if (!isKeyboardVisible()) {
        showKeyboard((EditText) view);
      }
    }
  };

  /**
   * init must still run before any attached field gains focus or a key is pressed, because the
   * listeners use the activity, keyboard view and content view that it assigns.
   */
  public SoftKeyboardManager() {
    currentKeyboardType = KeyboardType.LETTERS;
    // The keyboards start unshifted, so the first shift press gives CAPITAL.
    currentShiftState = ShiftState.LOWERCASE;
    historyManager = new UndoRedoHistory();
  }

  /**
   * Keeps the focused field above the keyboard. In adjust-resize mode the content height is cut by
   * the keyboard height only while it is still MATCH_PARENT, so repeated shows do not shrink it
   * twice; resetResize restores it.
   */
  private void adjustContentView(EditText editText) {
    if (isAdjustResizeSet()) {
      ViewGroup.LayoutParams contentViewLayoutParams = contentView.getLayoutParams();
      int unspecified = ViewGroup.LayoutParams.MATCH_PARENT;
      if (contentViewLayoutParams.height == unspecified) {
        contentViewLayoutParams.height = contentView.getHeight() - keyboardView.getHeight();
        contentView.setLayoutParams(contentViewLayoutParams);
      }
    } else {
      // Otherwise the content is panned. The field's Y is taken without the current translation,
      // plus a 10 px margin. Example: field at 1500 untranslated gives 1510; with the keyboard top
      // at 1200 the translation becomes -310.
      int[] editTextLocation = ViewPositionUtils.getLocationOnScreen(editText);
      int editTextY = editTextLocation[1] - (int) contentView.getTranslationY() + 10;
      int[] keyboardLocation = ViewPositionUtils.getLocationOnScreen(keyboardView);
      int keyboardY = keyboardLocation[1];
      if (keyboardY < editTextY) {
        contentView.setTranslationY(-(editTextY - keyboardY));
      } else {
        resetTranslation();
      }
    }
  }

  /**
   * Relabels the Done key, matched by its first code, on the fresh Keyboard: 'return' for
   * multiline fields and the label_done string otherwise.
   */
  private void adjustCurrentKeyboard() {
    for (Keyboard.Key key : currentKeyboard.getKeys()) {
      if (key.codes[0] == Keyboard.KEYCODE_DONE) {
        if (isMultiline) {
          key.label = "return";
        } else {
          key.label = activity.getString(KeyboardStrings.label_done);
        }
      }
    }
  }

  /**
   * Opens this keyboard on focus and on click, stops the system keyboard from showing on focus,
   * and adds the no-suggestions flag to the existing input type. Any focus or click listener set
   * on the field earlier is replaced, since a View keeps only one of each.
   */
  private void attachKeyboard(EditText editText) {
    editText.setOnFocusChangeListener(onFocusChangeListener);
    editText.setOnClickListener(onEditTextClickListener);
    editText.setShowSoftInputOnFocus(false);

    // Changing the input type resets the filters, so they are restored afterwards
    InputFilter[] filters = editText.getText().getFilters();
    int inputType =
        android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
    editText.setInputType(editText.getInputType() | inputType);

    editText.setTextIsSelectable(true);
    editText.getText().setFilters(filters);
  }

  /**
   * Walks the tree depth first and attaches to every EditText found; a nested group is searched
   * before later siblings.
   */
  private void attachKeyboardRecursively(ViewGroup parentView) {
    int childCount = parentView.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View view = parentView.getChildAt(i);
      if (view instanceof ViewGroup) {
        attachKeyboardRecursively((ViewGroup) view);
      } else if (view instanceof EditText) {
        attachKeyboard((EditText) view);
      }
    }
  }

  /**
   * Inflated without a parent because init adds it to the content frame with its own
   * bottom-aligned params. It starts GONE with key previews off.
   */
  @SuppressLint("InflateParams")
  private KeyboardView createKeyboardView() {
    KeyboardView keyboardView = (KeyboardView)
        LayoutInflater.from(activity).inflate(KeyboardLayouts.view_keyboard, null, false);
    keyboardView.setVisibility(View.GONE);
    keyboardView.setOnKeyboardActionListener(onKeyboardActionListener);
    keyboardView.setPreviewEnabled(false);
    keyboardView.setFocusable(true);
    keyboardView.setFocusableInTouchMode(true);
    return keyboardView;
  }

  /**
   * Returns null both when nothing in the window has focus and when the focused view is not an
   * EditText.
   */
  private EditText getFocusedEditText() {
    Window window = activity.getWindow();
    View focusedView = window.getCurrentFocus();
    if (!(focusedView instanceof EditText)) {
      return null;
    }
    return (EditText) focusedView;
  }

  /**
   * Cycles LOWERCASE to CAPITAL to UPPERCASE and back to LOWERCASE.
   */
  private ShiftState getNextShiftState() {
    switch (currentShiftState) {
      case LOWERCASE:
        return ShiftState.CAPITAL;
      case CAPITAL:
        return ShiftState.UPPERCASE;
      case UPPERCASE:
        return ShiftState.LOWERCASE;
    }
    return null;
  }

  /**
   * Undoes both layout adjustments, whichever mode is set, then hides and disables the view.
   * Listeners are told on a later pass of the view's queue.
   */
  private void hideKeyboard() {
    resetTranslation();
    resetResize();
    keyboardView.setVisibility(View.GONE);
    keyboardView.setEnabled(false);

    keyboardView.post(new Runnable() {
      @Override
      public void run() {
        notifyKeyboardVisibility(false);
      }
    });
  }

  /**
   * Reads the mode saved by init, not the window's current mode, which init replaced with a
   * state-only value.
   */
  private boolean isAdjustResizeSet() {
    return (originalSoftInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
        == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
  }

  /**
   * True when the focused field asks for sentence capitals; false when no EditText has focus.
   */
  private boolean isEditTextCapitalized() {
    TextView focusedEditText = getFocusedEditText();
    if (focusedEditText == null) {
      return false;
    }
    int flags = focusedEditText.getInputType() & android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
    int capSentences = android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
    return flags == capSentences;
  }

  /**
   * True for empty text and for text ending in END_OF_SENTENCE; this lets a new letters layout
   * start capitalised after '. '. False when no EditText has focus.
   */
  private boolean isEditTextEmpty() {
    EditText focusedEditText = getFocusedEditText();
    if (focusedEditText == null) {
      return false;
    }
    String text = focusedEditText.getText().toString();
    return text.isEmpty() || text.endsWith(END_OF_SENTENCE);
  }

  private boolean isKeyboardVisible() {
    return keyboardView.getVisibility() == View.VISIBLE;
  }

  /**
   * Calls every registered listener in the order they were added, passing the keyboard view.
   */
  private void notifyKeyboardVisibility(final boolean visible) {
    for (KeyboardVisibilityListener listener : listeners) {
      if (visible) {
        listener.onKeyboardShown(keyboardView);
      } else {
        listener.onKeyboardHidden(keyboardView);
      }
    }
  }

  /**
   * Always sets MATCH_PARENT, which also lets the next adjustContentView shrink the view again.
   */
  private void resetResize() {
    ViewGroup.LayoutParams contentViewLayoutParams = contentView.getLayoutParams();
    contentViewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
    contentView.setLayoutParams(contentViewLayoutParams);
  }

  private void resetTranslation() {
    contentView.setTranslationY(0.0f);
  }

  /**
   * Builds a fresh Keyboard and picks its starting shift: CAPITAL only on letters when the field
   * is empty or ends a sentence and asks for sentence capitals, LOWERCASE otherwise.
   * currentKeyboard must be assigned before setShift changes its keys, and labels are fixed before
   * the view receives the keyboard.
   */
  private void setKeyboard(KeyboardType keyboardType) {
    currentKeyboardType = keyboardType;
    currentKeyboard = currentKeyboardType.getKeyboard(activity);
    if (currentKeyboardType == KeyboardType.LETTERS
        && isEditTextEmpty()
        && isEditTextCapitalized()) {
      setShift(ShiftState.CAPITAL);
    } else {
      setShift(ShiftState.LOWERCASE);
    }
    adjustCurrentKeyboard();
    keyboardView.setKeyboard(currentKeyboard);
  }

  private void setListeners(View v) {
    if (v instanceof ViewGroup) {
      attachKeyboardRecursively((ViewGroup) v);
    } else if (v instanceof EditText) {
      attachKeyboard((EditText) v);
    }
  }

  /**
   * Also swaps the icon on each key whose first code is shift and redraws all keys. This keeps the
   * state, the shifted flag used for capitals and the picture in step.
   */
  private void setShift(ShiftState shiftState) {
    currentShiftState = shiftState;
    currentKeyboard.setShifted(shiftState.getShifted());
    for (Keyboard.Key key : currentKeyboard.getKeys()) {
      if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
        key.icon =
            ContextCompat.getDrawable(activity, currentShiftState.getDrawableResource());
      }
    }
    keyboardView.invalidateAllKeys();
  }

  /**
   * A field counts as multiline only when it has the multiline flag and allows more than one line.
   * The class is tested bitwise with text first: text gets letters, number gets numbers, and if
   * neither bit matches the previous layout stays.
   */
  private void showKeyboard(final EditText editText) {
    int inputType = editText.getInputType();
    int maxLines = TextViewCompat.getMaxLines(editText);
    if ((inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == InputType.TYPE_TEXT_FLAG_MULTI_LINE
        && maxLines > 1) {
      isMultiline = true;
    } else {
      isMultiline = false;
    }

    if ((inputType & InputType.TYPE_CLASS_TEXT) == InputType.TYPE_CLASS_TEXT) {
      setKeyboard(KeyboardType.LETTERS);
    } else if ((inputType & InputType.TYPE_CLASS_NUMBER) == InputType.TYPE_CLASS_NUMBER) {
      setKeyboard(KeyboardType.NUMBERS);
    }

    keyboardView.setVisibility(View.VISIBLE);
    keyboardView.setEnabled(true);

    // Posted so the layout adjustment runs after the view, just made visible, has been measured
    // and placed. The listener post that follows runs after it, in posting order.
    keyboardView.post(new Runnable() {
      @Override
      public void run() {
        adjustContentView(editText);
      }
    });

    keyboardView.post(new Runnable() {
      @Override
      public void run() {
        notifyKeyboardVisibility(true);
      }
    });
  }

  /**
   * Numbers and symbols both go back to letters, and letters go to numbers.
   */
  private void toggleKeyboard() {
    if (currentKeyboardType == KeyboardType.NUMBERS
        || currentKeyboardType == KeyboardType.SYMBOLS) {
      setKeyboard(KeyboardType.LETTERS);
    } else if (currentKeyboardType == KeyboardType.LETTERS) {
      setKeyboard(KeyboardType.NUMBERS);
    }
  }

  /**
   * Switches only between numbers and symbols; on the letters layout it has no effect.
   */
  private void toggleNumbersSymbols() {
    if (currentKeyboardType == KeyboardType.NUMBERS) {
      setKeyboard(KeyboardType.SYMBOLS);
    } else if (currentKeyboardType == KeyboardType.SYMBOLS) {
      setKeyboard(KeyboardType.NUMBERS);
    }
  }

  public void addListener(KeyboardVisibilityListener listener) {
    listeners.add(listener);
  }

  /**
   * Attaches to a single EditText or to every EditText under a ViewGroup; other views are ignored.
   */
  public void attachToView(View view) {
    setListeners(view);
  }

  /**
   * Saves the soft-input mode before replacing it with SOFT_INPUT_STATE_HIDDEN, which also drops
   * its adjust bits. The content view is the first child of the android.R.id.content frame. The
   * keyboard view is added to that frame, bottom-aligned at full width, so it overlays the layout
   * instead of sitting inside it.
   */
  public void init(Activity activity) {
    this.activity = activity;
    Window window = activity.getWindow();
    WindowManager.LayoutParams attributes = window.getAttributes();
    originalSoftInputMode = attributes.softInputMode;
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    ViewGroup androidContentView = (ViewGroup) activity.findViewById(android.R.id.content);
    contentView = (ViewGroup) androidContentView.getChildAt(0);
    keyboardView = createKeyboardView();
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        Gravity.BOTTOM);
    androidContentView.addView(keyboardView, layoutParams);
    setListeners(contentView);
    audioManager = (AudioManager) (activity.getSystemService(Context.AUDIO_SERVICE));
  }

  /**
   * Returns true when the press was used to hide the keyboard, and false when the caller should
   * handle back itself.
   */
  public boolean onBackPressed() {
    if (isKeyboardVisible()) {
      hideKeyboard();
      return true;
    }
    return false;
  }

  public void removeListener(KeyboardVisibilityListener listener) {
    listeners.remove(listener);
  }
}
