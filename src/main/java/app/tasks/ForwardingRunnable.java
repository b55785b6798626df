/*
 * Runs one continuation step. It asks the continuation's TaskSource for the next task, built from
 * the finished one. It then either fails the continuation's completion source, or subscribes the
 * continuation to the success, failure and cancel outcomes of the next task.
 */
package app.tasks;

import java.util.concurrent.Executor;

final class ForwardingRunnable
implements Runnable {
    final ForwardingContinuation continuation;
    final Task task;

    ForwardingRunnable(final ForwardingContinuation continuation, final Task task) {
        this.continuation = continuation;
        this.task = task;
    }

    @Override
    public final void run() {
        final Task next;
        try {
            // Any exception thrown by then fails the completion source and ends the run.
            next = ForwardingContinuation.getTaskSource(this.continuation).then(this.task);
        } catch (Exception exception) {
            ForwardingContinuation.getCompletionSource(this.continuation).setException(exception);
            return;
        }
        // A null task from then also fails the completion source, here with a
        // NullPointerException, since there is no task to subscribe to.
        if (next == null) {
            ForwardingContinuation.getCompletionSource(this.continuation).setException(new NullPointerException("TaskSource returned null"));
            return;
        }
        // The next task's outcome reaches the continuation on the thread that completes it.
        final Executor direct = Runnable::run;
        next.addOnSuccessListener(direct, this.continuation);
        next.addOnFailureListener(direct, this.continuation);
        next.addOnCanceledListener(direct, this.continuation);
    }
}
