/*
 * Resource IDs of the three shift-key icons, one for each shift state.
 */
package app.keyboard;

public final class KeyboardDrawables {
  public static final int ic_keyboard_arrow_down_white_24dp = 0x7f0800b7;
  public static final int ic_keyboard_arrow_up_white_24dp = 0x7f0800b8;
  public static final int ic_keyboard_capslock_white_24dp = 0x7f0800ba;
}
