/*
 * Feeds failed tasks to a FailureListener. onComplete drops successful and canceled tasks and
 * confirms under the lock that a listener is set. It then queues a FailureDispatch for the task on
 * the executor.
 */
package app.tasks;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

final class FailureDispatcher
implements CompleteListener {
    private final Object lock = new Object();
    private final Executor executor;
    @Nullable
    @GuardedBy(value="lock")
    private FailureListener listener;

    public FailureDispatcher(final Executor executor, final FailureListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    static FailureListener getListener(final FailureDispatcher dispatcher) {
        return dispatcher.listener;
    }

    static Object getLock(final FailureDispatcher dispatcher) {
        return dispatcher.lock;
    }

    @Override
    public final void onComplete(final Task task) {
        // Both checks are needed: a canceled task is not successful, so without the second check
        // it would reach the failure listener.
        if (task.isSuccessful()) return;
        if (task.isCanceled()) return;
        synchronized (this.lock) {
            if (this.listener == null) return;
        }
        this.executor.execute(new FailureDispatch(this, task));
    }
}
