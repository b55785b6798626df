/*
 * Runs a subclass's operation on an AsyncTask worker thread and wraps its value, or the exception
 * it throws, in a TaskResult. The listener is told when the task starts, succeeds, fails or is
 * cancelled. onPreExecute reports the start, doInBackground fills the result, and onPostExecute
 * stores and dispatches it. A listener attached later through setListener can get the outcome
 * again with resendResult or resendStatus, and a null result always means cancellation.
 */
package app.storage.async;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * <p>Abstract class for background tasks</p>
 *
 *
 * @param <T> result type
 */
public abstract class BackgroundTask<T> extends AsyncTask<Void, Void, TaskResult<T>> {

    /**
     * Result of finished task
     */
    private TaskResult<T> finishResult;

    /**
     * Reference to task listener
     */
    private WeakReference<TaskListener<T>> listenerRef;

    /**
     * Constructor
     * @param listener Listener to background task
     */
    public BackgroundTask(TaskListener<T> listener) {
        // Held weakly so the task alone does not keep the listener reachable; once it is
        // collected, each notify method skips its callback.
        listenerRef = new WeakReference<TaskListener<T>>(listener);
    }

    private void notifyCancelled() {
        TaskListener<T> listener = listenerRef.get();
        if (listener != null) {
            listener.onAsyncTaskCanceled();
        }
    }

    private void notifyFail(Exception exception) {
        TaskListener<T> listener = listenerRef.get();
        if (listener != null) {
            listener.onAsyncTaskFailed(exception);
        }
    }

    private void notifyStarted() {
        TaskListener<T> listener = listenerRef.get();
        if (listener != null) {
            listener.onAsyncTaskStarted();
        }
    }

    private void notifySuccess(T resultRef) {
        TaskListener<T> listener = listenerRef.get();
        if (listener != null) {
            listener.onAsyncTaskSuccess(resultRef);
        }
    }

    /**
     * doInBackground returns null when the task was cancelled, so null is reported as a cancel
     * rather than as a failure.
     */
    private void sendResult(TaskResult<T> result) {
        if (result == null) {
            notifyCancelled();
        } else if (result.isSuccessful()) {
            notifySuccess(result.getResult());
        } else {
            notifyFail(result.getException());
        }
    }

    @Override
    protected void onCancelled() {
        notifyCancelled();
    }

    @Override
    protected void onPreExecute() {
        notifyStarted();
        super.onPreExecute();
    }

    public void resendResult() {
        // After a cancel, AsyncTask calls onCancelled instead of onPostExecute, so finishResult
        // stays null and the replay reports a cancel.
        if (this.getStatus() == AsyncTask.Status.FINISHED) {
            sendResult(finishResult);
        }
    }

    public void resendStatus() {
        // A PENDING task sends nothing.
        switch (this.getStatus()) {
            case FINISHED:
                resendResult();
                break;
            case RUNNING:
                notifyStarted();
                break;
            default:
                break;
        }
    }

    /**
     * Only replaces the reference; call resendStatus to replay the current state to the new
     * listener.
     */
    public void setListener(TaskListener<T> listener) {
        listenerRef = new WeakReference<TaskListener<T>>(listener);
    }

    protected abstract T executeBackgroundOperation();

    @Override
    protected final TaskResult<T> doInBackground(Void... arg0) {
        TaskResult<T> tResult = new TaskResult<T>();

        try {
            tResult.setResult(executeBackgroundOperation());
            // Cancellation is checked only after the operation returns, so the operation runs to
            // the end and its value is then discarded.
            if (isCancelled()) {
                tResult = null;
            }
        } catch (Exception e) {
            // The result stays unset and isSuccessful turns false, so sendResult reports a
            // failure.
            tResult.setException(e);
        }

        return tResult;
    }

    @Override
    protected void onPostExecute(TaskResult<T> result) {
        // Stored before dispatch so that resendResult can replay the same outcome later.
        finishResult = result;
        sendResult(result);
    }

    /**
     * Interface for receiving callbacks about the background task
     */
    public interface TaskListener<T> {

        public void onAsyncTaskCanceled();

        public void onAsyncTaskFailed(Exception e);

        public void onAsyncTaskStarted();

        public void onAsyncTaskSuccess(T result);

    }
}
