/*
 * Callbacks told when the custom keyboard view is shown or hidden.
 */
package app.keyboard;

import android.inputmethodservice.KeyboardView;

public interface KeyboardVisibilityListener {
  void onKeyboardHidden(KeyboardView keyboardView);

  void onKeyboardShown(KeyboardView keyboardView);
}
