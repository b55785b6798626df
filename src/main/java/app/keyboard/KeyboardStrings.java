/*
 * Resource ID of the Done key's label in single-line fields.
 */
package app.keyboard;

public final class KeyboardStrings {
  public static final int label_done = 2131886181;
}
