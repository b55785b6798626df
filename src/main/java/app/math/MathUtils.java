/*
 * Exposes the int and long max, min and clamp helpers and the IntRange and IntPair builders of
 * MathBase as static methods. Each one passes its arguments unchanged to the MathBase method of
 * the same name and returns that result, so ranges and edge cases are whatever MathBase defines.
 */
package app.math;

public final class MathUtils extends MathBase {
    public static int max(final int x, final int y) {
        return MathBase.max(x, y);
    }

    public static long max(final long x, final long y) {
        return MathBase.max(x, y);
    }

    public static int min(final int x, final int y) {
        return  MathBase.min(x, y);
    }

    public static long min(final long x, final long y) {
        return MathBase.min(x, y);
    }

    public static int clamp(final int x, final int lower, final int upper) {
        return MathBase.clamp(x, lower, upper);
    }

    public static long clamp(final long x, final long lower, final long upper) {
        return MathBase.clamp(x, lower, upper);
    }

    public static IntRange range(final int from, final int until) {
        return MathBase.range(from, until);
    }

    public static IntRange shift(final IntRange range, final int shift) {
        return MathBase.shift(range, shift);
    }

    public static IntPair range2(final int shift, final int end) {
        return MathBase.range2(shift,  end);
    }
}
