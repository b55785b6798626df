/*
 * Runnable that holds the SuccessDispatcher's lock and hands task.getResult() to the listener. It
 * does nothing if the listener is null when it runs.
 */
package app.tasks;

final class SuccessDispatch
implements Runnable {
    final SuccessDispatcher dispatcher;
    final Task task;

    SuccessDispatch(final SuccessDispatcher dispatcher, final Task task) {
        this.dispatcher = dispatcher;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized (SuccessDispatcher.getLock(this.dispatcher)) {
            if (SuccessDispatcher.getListener(this.dispatcher) == null) return;
            SuccessDispatcher.getListener(this.dispatcher).onSuccess(this.task.getResult());
            return;
        }
    }
}
