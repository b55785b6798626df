/*
 * Holds two fixed int arrays and eight int constants; the values of ATTR_FIRST to ATTR_FIFTH fall
 * within STYLEABLE_MAIN's indexes 0 to 6, and those of ATTR_SIXTH to ATTR_EIGHTH within
 * STYLEABLE_SECONDARY's indexes 0 to 2.
 */
package app.attrs;

public final class StyleableAttrs {
    public static final int ATTR_FIRST = 0;
    public static final int ATTR_SECOND = 1;
    public static final int ATTR_THIRD = 2;
    public static final int ATTR_FOURTH = 4;
    public static final int ATTR_FIFTH = 6;
    public static final int ATTR_SIXTH = 0;
    public static final int ATTR_SEVENTH = 1;
    public static final int ATTR_EIGHTH = 2;
    public static final int[] STYLEABLE_MAIN = new int[]{16842927, 16842948, 2130968912, 2130969141, 2130969160, 2130969242, 2130969731};
    public static final int[] STYLEABLE_SECONDARY = new int[]{16842931, 2130969230, 2130969235};
}
