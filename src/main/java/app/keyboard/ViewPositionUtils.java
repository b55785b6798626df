package app.keyboard;

import android.view.View;

/**
 * Screen position of a view, as {x, y}.
 */
public final class ViewPositionUtils {
  public static int[] getLocationOnScreen(View view) {
    int[] location = new int[2];
    view.getLocationOnScreen(location);
    return location;
  }
}
