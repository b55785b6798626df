/*
 * Initializes a test through the test manager on a background thread and reports the outcome.
 * onPreExecute registers the task with the manager and signals the start. doInBackground runs
 * initTest and then initTestSession, catching every exception into a TaskResult. This task is
 * passed as the download delegate, and the progress updates it receives are republished to the UI
 * thread. On completion or cancellation, finished listeners are notified first and then the weakly
 * held callback; if that callback is gone, the outcome is posted as a sticky EventBus event
 * instead.
 */
package com.melvivik.tell.components.asynctasks;

import android.os.AsyncTask;
import android.util.Log;

import com.melvivik.tell.exception.NoNetworkException;
import com.melvivik.tell.test.TELLTestMgr;
import com.melvivik.tell.test.representation.TELLTestDefinitionValidator;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.system.Result;
import com.evsara.mdt.test.ExecutionQueueResourceDownloadDelegate;

import app.storage.async.TaskResult;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Downloads and initializes a test in the background, reporting progress to a callback.
 */
@SuppressWarnings("unused,WeakerAccess")
public class AsyncDownloadTest extends AsyncTask<Void, Integer, TaskResult<Void>> implements ExecutionQueueResourceDownloadDelegate {

    private static final String TAG = AsyncDownloadTest.class.getCanonicalName();
    /**
     * Held weakly, so the callback can be collected while the download runs; each use re-reads
     * get() and skips or reroutes when it is null.
     */
    private WeakReference<DownloadCallback> callback;
    private final String testId;

    private final String testCode;

    private final TELLTestMgr testMgr;
    private final Result result;

    /**
     * Last downloaded-resource count reported through the delegate method; zero until the first
     * update.
     */
    private int downloadCount;

    private final ArrayList<FinishedListener> finishedListeners = new ArrayList<>();

    public AsyncDownloadTest(String testId, String testCode, TELLTestMgr testMgr, Result result, DownloadCallback callback) {
        super();
        this.testId = testId;
        this.testCode = testCode;
        // The logging tokens use only the digits of the code and the id; the third token is empty.
        Logger.setTestLoggingTokens_testId_pin(getDigits(testCode),getDigits(testId),"");
        this.testMgr = testMgr;
        this.result = result;
        this.callback = new WeakReference<>(callback);
    }

    /**
     * Returns only the digit characters of the given sequence.
     * @param input The characters to filter.
     * @return The digits of the input, in order.
     */
    private String getDigits(CharSequence input) {
        // Keeps the digits in order and drops everything else, e.g. "AB-12x3" gives "123"; input
        // with no digits gives an empty string.
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if(Character.isDigit(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private boolean isNoNetworkError(final Result result) {
        // Detects the no-network case by a case-insensitive substring match on the user error
        // message; a null at any step yields false.
        return result.getUserError() != null
                && result.getUserError().getMsg() != null
                && result.getUserError().getMsg().toLowerCase().contains("no network connection");
    }

    private void notifyDownloadFinished() {
        // A copy, since a listener may remove itself from inside onDownloadFinished.
        for (FinishedListener listener : new ArrayList<>(finishedListeners)) {
            listener.onDownloadFinished(this);
        }
    }

    public void addFinishedListener(FinishedListener finishedListener) {
        finishedListeners.add(finishedListener);
    }

    public int getDownloadCount() {
        return this.downloadCount;
    }

    public String getTestId() {
        return testId;
    }

    @Override public void notifyOfDownloadEnd() {
    }

    /**
     * Runs instead of onPostExecute once the task is cancelled, so listeners still get their
     * finished notification here.
     */
    @Override protected void onCancelled() {
        notifyDownloadFinished();

        if (callback.get() != null) {
            callback.get().onDownloadCancelled();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Registers with the manager under the test id before the background work starts.
        testMgr.addDownloadWorker(testId, this);
        if (callback.get() != null) {
            callback.get().onDownloadStarted();
        }
    }

    public void removeFinishedListener(FinishedListener finishedListener) {
        finishedListeners.remove(finishedListener);
    }

    /**
     * Replaces the callback; it is only held through a weak reference.
     * @param callback Callback interface which receive status updates.
     */
    public void setCallback(DownloadCallback callback) {
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void updateDownloadProgressWithDownloadedResourceCount_andTotalResourceCount(int downloadedResourceCount, int totalResourceCount) {
        // Stores the count for getDownloadCount, then publishProgress hands both numbers to
        // onProgressUpdate on the UI thread.
        this.downloadCount = downloadedResourceCount;
        publishProgress(downloadedResourceCount, totalResourceCount);
    }

    @Override
    protected TaskResult<Void> doInBackground(Void... voids) {

        TaskResult<Void> taskResult = new TaskResult<>();

        try {

             // initTest receives this task as the download delegate and fills result. When it
             // returns false, a no-network message becomes a NoNetworkException, and anything else
             // becomes a TestInitializationException carrying result.
             if (!testMgr.initTest(this.testId, this.testCode, this, result)) {
                if (isNoNetworkError(result)) {
                    throw new NoNetworkException();
                } else {
                    throw new TestInitializationException(result, result.toString());
                }
            }

            Log.v(TAG, "Test Initialized");

            // Reached only when initTest returned true.
            testMgr.initTestSession();
        } catch (IOException e) {
            Log.e(TAG, "Test Init failed due to IOException", e);
            taskResult.setException(e);
        } catch (InterruptedException e) {
            Log.e(TAG, "Test download interrupted", e);
            taskResult.setException(e);
        } catch (TELLTestDefinitionValidator.TELLTestValidationException e) {
            Log.e(TAG, "Test representation validation error", e);
            taskResult.setException(e);
        } catch (Exception e) {
            taskResult.setException(e);
        }

        return taskResult;
    }

    @Override
    protected void onPostExecute(TaskResult<Void> taskResult) {
        // Listeners are told before the callback, on success and failure alike.
        notifyDownloadFinished();

        // With no live callback, a sticky event keeps the outcome, so a subscriber that registers
        // later still receives it.
        if (callback.get() == null) {
            if (taskResult != null) {
                Logger.log(Logger.debug, "Posting sticky note about finished download " + testId);

                DownloadOutcome outcome = new DownloadOutcome(testId);
                if (!taskResult.isSuccessful()) {
                    outcome.setException(taskResult.getException());
                }

                EventBus.getDefault().postSticky(outcome);
            }
        } else {
            if (taskResult == null) {
                callback.get().onDownloadCancelled();
            } else if (taskResult.isSuccessful()) {
                callback.get().onDownloadFinished(testId);
            } else if (taskResult.getException() instanceof NoNetworkException) {
                callback.get().onNoNetwork();
            } else if (taskResult.getException() instanceof TELLTestDefinitionValidator.TELLTestValidationException) {
                callback.get().onDownloadFailed(taskResult.getException());
            } else {
                callback.get().onDownloadFailed(taskResult.getException());
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (callback.get() != null) {
            // values[0] is the downloaded count and values[1] the total, in the order they were
            // published.
            callback.get().onDownloadProgressUpdate(values[0], values[1]);
        }
    }

    public static class DownloadOutcome {
        private Exception exception;
        private final String testId;

        public DownloadOutcome(String testId) {
            this.testId = testId;
        }

        public Exception getException() {
            return exception;
        }

        public String getTestId() {
            return testId;
        }

        public boolean isSuccessful() {
            return exception == null;
        }

        /**
         * Left null for a successful outcome; isSuccessful checks exactly that.
         */
        public void setException(Exception exception) {
            this.exception = exception;
        }
    }

    public interface DownloadCallback {

        void onDownloadCancelled();

        void onDownloadFailed(Exception exception);

        void onDownloadFinished(String testId);

        void onDownloadProgressUpdate(int downloadedResourceCount, int totalResourceCount);

        void onDownloadStarted();

        void onNoNetwork();
    }

    public interface FinishedListener {
        void onDownloadFinished(AsyncDownloadTest asyncDownloadTest);
    }

    /**
     * An inner class, not static, so each instance holds a reference to its enclosing task.
     */
    public class TestInitializationException extends Exception {

        private final Result result;

        public TestInitializationException(final Result result, final String errorMessage) {
            super(errorMessage);
            this.result = result;
        }

        public Result getResult() {
            return this.result;
        }
    }
}
