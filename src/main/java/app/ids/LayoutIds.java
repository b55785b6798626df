/*
 * Holds one integer layout identifier as a compile-time constant.
 */
package app.ids;

public final class LayoutIds {
    public static final int layoutId = 2130969446;
}
