package app.tasks;

final class CanceledDispatch
implements Runnable {
    final CanceledDispatcher dispatcher;

    CanceledDispatch(final CanceledDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void run() {
        // The listener is read again under the lock; a null listener drops the call.
        synchronized (CanceledDispatcher.getLock(this.dispatcher)) {
            if (CanceledDispatcher.getListener(this.dispatcher) == null) return;
            CanceledDispatcher.getListener(this.dispatcher).onCanceled();
        }
    }
}
