package app.math;

/**
 * The ints from start up to, not including, end.
 */
public final class IntRange {
    public final int start;
    public final int end;

    public IntRange(final int start, final int end) {
        this.start = start;
        this.end = end;
    }
}
