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
        Object object = CompleteDispatcher.getLock(this.dispatcher);
        // The callback runs while holding the dispatcher's lock, and a null listener skips it. The
        // task's result is passed to onSuccess.
        synchronized (object) {
            if (CompleteDispatcher.getListener(this.dispatcher) == null) return;
            CompleteDispatcher.getListener(this.dispatcher).onSuccess(this.task.getResult());
            return;
        }
    }
}
