/*
 * Bridges task completion to a CanceledListener. onComplete ignores tasks that were not canceled
 * and checks under the lock that a listener is set. It then hands a CanceledDispatch to the
 * executor outside the lock.
 */
package app.tasks;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

final class CanceledDispatcher
implements CompleteListener {
    private final Object lock = new Object();
    private final Executor executor;
    @Nullable
    @GuardedBy(value="lock")
    private CanceledListener listener;

    public CanceledDispatcher(final Executor executor, final CanceledListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    /**
     * Reads the field without locking; under its GuardedBy rule, callers hold getLock(dispatcher)
     * first.
     */
    static CanceledListener getListener(final CanceledDispatcher dispatcher) {
        return dispatcher.listener;
    }

    static Object getLock(final CanceledDispatcher dispatcher) {
        return dispatcher.lock;
    }

    @Override
    public final void onComplete(final Task task) {
        if (!task.isCanceled()) return;
        synchronized (this.lock) {
            if (this.listener == null) return;
        }
        this.executor.execute(new CanceledDispatch(this));
    }
}
