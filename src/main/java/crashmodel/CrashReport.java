package crashmodel;

public final class CrashReport {
    /**
     * The details a native crash leaves in a session's files.
     */
    public static final class Details {
    }
}
