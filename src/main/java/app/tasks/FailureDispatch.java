/*
 * Runnable that holds the FailureDispatcher's lock and passes the task's exception, through
 * TaskExceptions.wrap, to the listener. It does nothing if the listener is null by then.
 */
package app.tasks;

import q1.TaskExceptions;

final class FailureDispatch
implements Runnable {
    final FailureDispatcher dispatcher;
    final Task task;

    FailureDispatch(final FailureDispatcher dispatcher, final Task task) {
        this.dispatcher = dispatcher;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized (FailureDispatcher.getLock(this.dispatcher)) {
            if (FailureDispatcher.getListener(this.dispatcher) == null) return;
            FailureDispatcher.getListener(this.dispatcher).onFailure(TaskExceptions.wrap(this.task.getException()));
            return;
        }
    }
}
