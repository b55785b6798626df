package q1;

public final class TaskExceptions {
    /**
     * Gives a failed task's exception to its failure listener, which never takes null.
     */
    public static Exception wrap(final Exception exception) {
        if (exception == null) {
            throw new NullPointerException("A failed task has no exception.");
        }
        return exception;
    }
}
