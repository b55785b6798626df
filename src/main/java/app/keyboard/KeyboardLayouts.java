/*
 * Resource ID of the layout inflated as the keyboard view.
 */
package app.keyboard;

public final class KeyboardLayouts {
  public static final int view_keyboard = 0x7f0d00a9;
}
