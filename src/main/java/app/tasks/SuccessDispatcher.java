/*
 * Passes the results of successful tasks to a SuccessListener. onComplete confirms under the lock
 * that a listener is set, then queues a SuccessDispatch on the executor. The result is read only
 * when that runnable runs.
 */
package app.tasks;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

final class SuccessDispatcher
implements CompleteListener {
    private final Object lock = new Object();
    private final Executor executor;
    @Nullable
    @GuardedBy(value="lock")
    private SuccessListener listener;

    public SuccessDispatcher(final Executor executor, final SuccessListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    static SuccessListener getListener(final SuccessDispatcher dispatcher) {
        return dispatcher.listener;
    }

    static Object getLock(final SuccessDispatcher dispatcher) {
        return dispatcher.lock;
    }

    @Override
    public final void onComplete(final Task task) {
        // Only successful tasks reach the listener.
        if (!task.isSuccessful()) return;
        synchronized (this.lock) {
            if (this.listener == null) return;
        }
        // The dispatch is submitted after the lock is released, and SuccessDispatch rechecks the
        // listener under the same lock before using it.
        this.executor.execute(new SuccessDispatch(this, task));
    }
}
