package app.keyboard;

import com.melvivik.tell.R;

/**
 * Keyboard layout XML resource IDs, one per KeyboardType.
 */
public final class KeyboardXml {
  public static final int keyboard_letters = R.xml.keyboard_letters;
  public static final int keyboard_numbers = R.xml.keyboard_numbers;
  public static final int keyboard_symbols = R.xml.keyboard_symbols;
}
