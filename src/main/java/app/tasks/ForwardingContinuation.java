/*
 * Chains one task's outcome into a TaskCompletionSource. onComplete posts a ForwardingRunnable for
 * the finished task to the executor. The success, failure and canceled callbacks copy the outcome
 * into completionSource as a result, an exception or a cancellation. The static accessors expose
 * taskSource and completionSource to other classes in the package.
 */
package app.tasks;

import java.util.concurrent.Executor;

final class ForwardingContinuation<TResult, TContinuationResult>
implements SuccessListener<TContinuationResult>,
FailureListener,
CanceledListener,
CompleteListener {
    private final Executor executor;
    private final TaskSource taskSource;
    private final TaskCompletionSource completionSource;

    public ForwardingContinuation(final Executor executor, final TaskSource taskSource, final TaskCompletionSource completionSource) {
        this.executor = executor;
        this.taskSource = taskSource;
        this.completionSource = completionSource;
    }

    static TaskSource getTaskSource(final ForwardingContinuation continuation) {
        return continuation.taskSource;
    }

    static TaskCompletionSource getCompletionSource(final ForwardingContinuation continuation) {
        return continuation.completionSource;
    }

    @Override
    public final void onCanceled() {
        this.completionSource.setCanceled();
    }

    @Override
    public final void onSuccess(final TContinuationResult object) {
        // The value has type TContinuationResult, not TResult, so it is the continuation's value
        // that becomes completionSource's result.
        this.completionSource.setResult(object);
    }

    @Override
    public final void onComplete(final Task task) {
        this.executor.execute(new ForwardingRunnable(this, task));
    }

    @Override
    public final void onFailure(final Exception exception) {
        this.completionSource.setException(exception);
    }
}
