/*
 * Contract for attaching the custom keyboard to views, hiding it and managing visibility
 * listeners.
 */
package app.keyboard;

import android.view.View;

public interface KeyboardController {
  void addKeyboardListener(KeyboardVisibilityListener listener);

  void attachKeyboard(View view);

  void hideKeyboard();

  void removeKeyboardListener(KeyboardVisibilityListener listener);
}
