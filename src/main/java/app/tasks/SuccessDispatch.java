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
        Object object = SuccessDispatcher.getLock(this.dispatcher);
        // The listener is read again under the lock because it may have been cleared since the
        // dispatcher checked it. A null listener drops the call silently.
        synchronized (object) {
            if (SuccessDispatcher.getListener(this.dispatcher) == null) return;
            SuccessDispatcher.getListener(this.dispatcher).onTask(this.task);
            return;
        }
    }
}
