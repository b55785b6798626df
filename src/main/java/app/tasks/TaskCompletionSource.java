package app.tasks;

/**
 * The task whose outcome its maker sets, once, with one of the three setters.
 */
public class TaskCompletionSource<TResult> extends Task<TResult> {
    public void setResult(final TResult result) {
        complete(true, result, null, false);
    }

    public void setException(final Exception exception) {
        complete(false, null, exception, false);
    }

    public void setCanceled() {
        complete(false, null, null, true);
    }
}
