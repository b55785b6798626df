/*
 * Implements each of the eight KeyboardView listener callbacks shown with an empty body. A
 * subclass then overrides only the few callbacks it handles, and a call to any other callback does
 * nothing.
 */
package app.keyboard;

import android.inputmethodservice.KeyboardView;

/**
 * KeyboardView listener that ignores every action; subclasses override the ones they handle.
 */
public abstract class KeyboardActionAdapter implements KeyboardView.OnKeyboardActionListener {
  @Override
  public void onPress(int primaryCode) {
  }

  @Override
  public void onRelease(int primaryCode) {
  }

  @Override
  public void onKey(int primaryCode, int[] keyCodes) {
  }

  @Override
  public void onText(CharSequence text) {
  }

  @Override
  public void swipeLeft() {
  }

  @Override
  public void swipeRight() {
  }

  @Override
  public void swipeDown() {
  }

  @Override
  public void swipeUp() {
  }
}
