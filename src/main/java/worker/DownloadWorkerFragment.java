package worker;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melvivik.tell.components.asynctasks.AsyncDownloadTest;
import com.melvivik.tell.test.TELLTestMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.system.Result;

/**
 * Headless fragment that owns the test download, so a download keeps running (and keeps its
 * callback) while the screen that started it is recreated.
 */
public class DownloadWorkerFragment extends Fragment {

    private AsyncDownloadTest downloadTask;
    private AsyncDownloadTest.DownloadCallback callback;
    private String testId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across configuration changes together with its running task.
        setRetainInstance(true);
    }

    public void cancelDownload() {
        if (isDownloading()) {
            Logger.log(Logger.info, "cancelling download of test {}", testId);
            downloadTask.cancel(true);
        }
    }

    public int getDownloadCount() {
        return downloadTask != null ? downloadTask.getDownloadCount() : 0;
    }

    public String getTestId() {
        return testId;
    }

    public boolean isDownloading() {
        return downloadTask != null && !downloadTask.isCancelled()
                && downloadTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    public void setCallback(AsyncDownloadTest.DownloadCallback callback) {
        this.callback = callback;
        if (downloadTask != null) {
            downloadTask.setCallback(callback);
        }
    }

    /**
     * Starts the download of the test, or joins the one already running for that test id.
     */
    public void startDownload(String testId, String accessCode) {
        this.testId = testId;
        TELLTestMgr testMgr = TELLTestMgr.getInstance();
        AsyncDownloadTest existing = testMgr.getExistingDownloadWorker(testId);
        if (existing != null) {
            Logger.log(Logger.info, "joining running download of test {}", testId);
            downloadTask = existing;
            downloadTask.setCallback(callback);
            if (callback != null) {
                callback.onDownloadStarted();
            }
            return;
        }
        downloadTask = new AsyncDownloadTest(testId, accessCode, testMgr, Result.createInstance(), callback);
        downloadTask.execute();
    }
}
