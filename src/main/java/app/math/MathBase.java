/*
 * Static helpers for int and long values. max and min pass straight through to Math, clamp bounds
 * a value, and the range helpers build IntRange and IntPair objects.
 */
package app.math;

public class MathBase {
    public static int max(final int x, final int y) {
        return Math.max(x, y);
    }

    public static long max(final long x, final long y) {
        return Math.max(x, y);
    }

    public static int min(final int x, final int y) {
        return Math.min(x, y);
    }

    public static long min(final long x, final long y) {
        return Math.min(x, y);
    }

    /**
     * x limited to [lower, upper]; lower is checked first.
     */
    public static int clamp(final int x, final int lower, final int upper) {
        // Example: clamp(5, 10, 3) returns 10, because x is found to be below lower before it is
        // ever compared with upper.
        return x < lower ? lower : x > upper ? upper : x;
    }

    public static long clamp(final long x, final long lower, final long upper) {
        return x < lower ? lower : x > upper ? upper : x;
    }

    public static IntRange range(final int from, final int until) {
        return new IntRange(from, until);
    }

    /**
     * Moves both ends by shift, so the length stays the same; range(2, 5) shifted by 3 gives 5 to
     * 8.
     */
    public static IntRange shift(final IntRange range, final int shift) {
        return new IntRange(range.start + shift, range.end + shift);
    }

    public static IntPair range2(final int first, final int second) {
        return new IntPair(first, second);
    }
}
