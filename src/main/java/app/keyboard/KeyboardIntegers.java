/*
 * Resource ID of the integer used as the shift double-press delay.
 */
package app.keyboard;

public final class KeyboardIntegers {
  public static final int shift_to_uppercase_delay_ms = 0x7f0b0042;
}
