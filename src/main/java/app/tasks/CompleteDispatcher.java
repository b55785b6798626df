/*
 * Passes a task's completion to a TaskListener by running a CompleteDispatch on the given
 * executor. The static getters give that runnable the listener and the lock.
 */
package app.tasks;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

final class CompleteDispatcher
implements CompleteListener {
    private final Object lock = new Object();
    private final Executor executor;
    /**
     * When this is null, onComplete returns without posting anything.
     */
    @Nullable
    @GuardedBy(value="lock")
    private TaskListener listener;

    public CompleteDispatcher(final Executor executor, final TaskListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    static TaskListener getListener(final CompleteDispatcher dispatcher) {
        return dispatcher.listener;
    }

    static Object getLock(final CompleteDispatcher dispatcher) {
        return dispatcher.lock;
    }

    @Override
    public final void onComplete(final Task task) {
        synchronized (this.lock) {
            // A null listener ends the call here, so the executor gets no work.
            if (this.listener == null) return;
        }
        // Submit outside the lock. CompleteDispatch takes the same lock when it runs.
        this.executor.execute(new CompleteDispatch(this, task));
    }
}
