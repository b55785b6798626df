/*
 * Runnable that delivers a finished task to a CompleteDispatcher's listener. Because it runs later
 * on the executor, it rechecks under that dispatcher's lock that the listener is still set.
 */
package app.tasks;

final class CompleteDispatch
implements Runnable {
    final CompleteDispatcher dispatcher;
    final Task task;

    CompleteDispatch(final CompleteDispatcher dispatcher, final Task task) {
        this.dispatcher = dispatcher;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized (CompleteDispatcher.getLock(this.dispatcher)) {
            if (CompleteDispatcher.getListener(this.dispatcher) == null) return;
            CompleteDispatcher.getListener(this.dispatcher).onTask(this.task);
            return;
        }
    }
}
