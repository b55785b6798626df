package app.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The outcome of an operation that finishes later. It completes once, through its
 * TaskCompletionSource; each listener is told when that happens, or at once when it is added after.
 */
public class Task<TResult> {
    private final Object lock = new Object();
    private final List<CompleteListener> listeners = new ArrayList<>();
    private boolean complete;
    private boolean successful;
    private boolean canceled;
    private TResult result;
    private Exception exception;

    Task() {
    }

    public boolean isSuccessful() {
        synchronized (lock) {
            return successful;
        }
    }

    public boolean isCanceled() {
        synchronized (lock) {
            return canceled;
        }
    }

    /**
     * Null unless the task succeeded.
     */
    public TResult getResult() {
        synchronized (lock) {
            return result;
        }
    }

    /**
     * Null unless the task failed.
     */
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    public Task<TResult> addOnSuccessListener(final Executor executor, final SuccessListener<? super TResult> listener) {
        addListener(new SuccessDispatcher(executor, listener));
        return this;
    }

    public Task<TResult> addOnFailureListener(final Executor executor, final FailureListener listener) {
        addListener(new FailureDispatcher(executor, listener));
        return this;
    }

    public Task<TResult> addOnCanceledListener(final Executor executor, final CanceledListener listener) {
        addListener(new CanceledDispatcher(executor, listener));
        return this;
    }

    public Task<TResult> addOnCompleteListener(final Executor executor, final TaskListener<TResult> listener) {
        addListener(new CompleteDispatcher(executor, listener));
        return this;
    }

    /**
     * When this task completes, source makes the next task on the executor; the returned task takes
     * that task's outcome.
     */
    public <TContinuationResult> Task<TContinuationResult> continueWithTask(final Executor executor, final TaskSource<TResult, TContinuationResult> source) {
        final TaskCompletionSource<TContinuationResult> completionSource = new TaskCompletionSource<>();
        addListener(new ForwardingContinuation<TResult, TContinuationResult>(executor, source, completionSource));
        return completionSource;
    }

    private void addListener(final CompleteListener listener) {
        synchronized (lock) {
            if (!complete) {
                listeners.add(listener);
                return;
            }
        }
        listener.onComplete(this);
    }

    /**
     * Allowed only once. The listeners are told outside the lock.
     */
    final void complete(final boolean successful, final TResult result, final Exception exception, final boolean canceled) {
        final List<CompleteListener> toNotify;
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("Task is already complete.");
            }
            this.complete = true;
            this.successful = successful;
            this.result = result;
            this.exception = exception;
            this.canceled = canceled;
            toNotify = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (CompleteListener listener : toNotify) {
            listener.onComplete(this);
        }
    }
}
