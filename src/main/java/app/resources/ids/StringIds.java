/*
 * Declares four int constants that hold string resource ids; nothing here computes or changes
 * them.
 */
package app.resources.ids;

/**
 * String resource identifiers.
 */
public final class StringIds {
    public static final int appNameRes = 2131951620;
    public static final int appTitleRes = 2131952155;
    public static final int appSummaryRes = 2131952167;
    public static final int appDescriptionRes = 2131952168;
}
