/*
 * Drives a test download from a fragment: a worker fragment, found or added by tag, does the
 * download and reports through the DownloadCallback methods, which update a progress container,
 * the toolbar buttons and an error dialog. Results that arrive while the fragment is paused are
 * parked in errorMessageToShow or startDownloadedTest and replayed in onResume. After recreation,
 * a finished outcome posted as a sticky EventBus event is consumed in checkIfTestFinished.
 * Subclasses supply onDownloadTestFinished, which runs only after a successful download when no
 * sticky storage event is pending.
 */
package com.melvivik.tell.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import butterknife.BindView;

import app.font.ErrorMessages;
import app.font.FontManager;

import com.melvivik.tell.R;
import com.melvivik.tell.components.asynctasks.AsyncDownloadTest;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.logger.Logger;

import dialogs.ErrorDialog;

import worker.DownloadWorkerFragment;

import org.greenrobot.eventbus.EventBus;

import storage.StorageChangeEvent;
import storage.StorageStateEvent;

/**
 * Abstract class for fragments that handle test download operations
 */

public abstract class AbstractDownloadFragment extends NoNetworkFragment implements AsyncDownloadTest.DownloadCallback, ErrorDialog.ErrorDialogListener {
    private static final String TAG = AbstractDownloadFragment.class.getSimpleName();
    /**
     * Bundle keys that carry the container visibility and the progress text across recreation.
     */
    private static final String STATE_DOWNLOAD_VISIBLE = "STATE_DOWNLOAD_VISIBLE";
    private static final String STATE_PROGRESS_TEXT = "STATE_PROGRESS_TEXT";

    @BindView(R.id.llDownloadContainer)
    protected View llDownloadContainer;
    @BindView(R.id.tvDownloadProgress)
    protected TextView tvDownloadProgress;
    @BindView(R.id.pbDownloadProgress)
    protected ProgressBar pbDownloadProgress;

    /**
     * Set in onViewCreated; most methods below use it without a null check, so they require the
     * view to have been created.
     */
    private DownloadWorkerFragment workerFragment;
    /**
     * Error text held while paused; onResume shows it and then clears it.
     */
    private String errorMessageToShow;
    private boolean inBackground;
    /**
     * Set when a finished download could not start its test yet, because the fragment was paused
     * or a storage event was pending; onResume retries it, while onDownloadStarted and
     * onStorageChange clear it.
     */
    private boolean startDownloadedTest;
    /**
     * Blocks a second startDownload; finish, failure, cancel and no-network each reset it.
     */
    private boolean startedDownload;

    private void checkIfTestFinished() {
        // The sticky outcome is removed, not just read, so it is handled at most once; an outcome
        // for another test id is dropped.
        AsyncDownloadTest.DownloadOutcome completeOutcome = EventBus.getDefault().removeStickyEvent(AsyncDownloadTest.DownloadOutcome.class);
        if (completeOutcome != null) {
            Logger.log(Logger.debug, "Previous download finished for " + workerFragment.getTestId());
            if (completeOutcome.getTestId().equals(workerFragment.getTestId())) {
                if (completeOutcome.isSuccessful()) {
                    downloadFinishSuccess(completeOutcome.getTestId());
                }
                else {
                    onDownloadFailed(completeOutcome.getException());
                }
            }
        }
    }

    /**
     * Returns false and sets startDownloadedTest when either sticky storage event is present, so
     * onResume can try again; returns true after handing the id to the subclass.
     */
    private boolean downloadFinishSuccess(String testId) {
        Logger.log(Logger.debug, "finished downloading test: {}", testId);

        if (EventBus.getDefault().getStickyEvent(StorageChangeEvent.class) != null || EventBus.getDefault().getStickyEvent(StorageStateEvent.class) != null) {
            Logger.log(Logger.info, "storage changed, aborting download test finished");
            startDownloadedTest = true;
            return false;
        }

        onDownloadTestFinished(testId);
        return true;

    }

    @Override
    protected boolean isDownloading() {
        return workerFragment.isDownloading();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();

        //will not receive events until view created again
        workerFragment.setCallback(null);
        // Callbacks are detached here and reattached in onViewCreated; the HUD is dismissed so it
        // does not outlive the view.
        dismissProgress();
    }

    /**
     * Returns the UI to idle and lets startDownload run again.
     */
    @Override public void onDownloadCancelled() {
        dismissProgress();
        startedDownload = false;
        setToolbarButtonsEnabled(true);
        setDownloadContainerVisible(false);
    }

    /**
     * While paused the message is stored instead of shown; only the latest such message survives
     * until onResume.
     */
    @Override public void onDownloadFailed(Exception e) {
        Log.e(TAG, "Download test failed", e);

        dismissProgress();
        startedDownload = false;
        setDownloadContainerVisible(false);
        setToolbarButtonsEnabled(true);

        String message = ErrorMessages.create(e, getContext());

        //don't show dialog if fragment not in focus
        if (!inBackground) {
            showErrorDialog(message);
        }
        else {
            errorMessageToShow = message;
        }
    }

    /**
     * The UI is reset first, then the test either starts now or, if paused, is deferred through
     * startDownloadedTest to onResume.
     */
    @Override public void onDownloadFinished(String testId) {
        dismissProgress();
        startedDownload = false;
        setToolbarButtonsEnabled(true);
        setDownloadContainerVisible(false);

        if (!inBackground) {
            //isSuccess - fails if storage change occurred
            downloadFinishSuccess(testId);
        }
        else {
            startDownloadedTest = true;
        }

    }

    /**
     * Example: current 3 and max 10 set the bar to 3 of 10 and fill downloading_progress with 3
     * and 10; the container is made visible on the first update and the no-network message is
     * hidden while progress arrives.
     */
    @Override public void onDownloadProgressUpdate(int current, int max) {
        pbDownloadProgress.setMax(max);
        pbDownloadProgress.setProgress(current);
        tvDownloadProgress.setText(getString(R.string.downloading_progress, current, max));
        if (llDownloadContainer.getVisibility() != View.VISIBLE) {
            setDownloadContainerVisible(true);
        }

        setNoNetworkMsgVisible(false);
    }

    /**
     * Clears any deferred start from an earlier download; also called from onViewCreated when a
     * download survived recreation, which brings back the non-cancellable HUD and disabled
     * toolbar.
     */
    @Override public void onDownloadStarted() {
        startDownloadedTest = false;

        showProgress(null, null);
        setToolbarButtonsEnabled(false);
    }

    /**
     * Same reset as a failure, but with the fixed no-network message.
     */
    @Override
    public void onNoNetwork() {
        dismissProgress();
        startedDownload = false;
        setToolbarButtonsEnabled(true);
        setDownloadContainerVisible(false);

        String message = getString(R.string.no_network_message);

        //don't show dialog if fragment not in focus
        if (!inBackground) {
            showErrorDialog(message);
        }
        else {
            errorMessageToShow = message;
        }
    }

    /**
     * Nothing is needed after the error dialog closes.
     */
    @Override public void onOkButtonClick(String tag) {
    }

    @Override public void onPause() {
        super.onPause();

        //errors occurring while in background are shown on resume
        inBackground = true;
    }

    @Override public void onResume() {
        super.onResume();

        inBackground = false;

        // The flag stays set only when the storage check blocks again, so the next resume retries.
        if (startDownloadedTest) {
            //if download success started new test
            startDownloadedTest = !downloadFinishSuccess(workerFragment.getTestId());
        }

        // Shows at most one deferred message, then clears it so later resumes do not repeat it.
        if (errorMessageToShow != null) {
            showErrorDialog(errorMessageToShow);
            errorMessageToShow = null;
        }
    }

    /**
     * Saves only what onViewCreated restores; the progress bar values come back with the next
     * progress update.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(STATE_DOWNLOAD_VISIBLE, llDownloadContainer.getVisibility() == View.VISIBLE);
        outState.putString(STATE_PROGRESS_TEXT, tvDownloadProgress.getText().toString());
    }

    @Override
    public boolean onStorageChange(StorageChangeEvent event) {
        // Returns true when no download and no deferred start is pending; otherwise drops the
        // deferred start, cancels a running download and returns false.
        if (!startedDownload && !startDownloadedTest) {
            return true;
        }
        startDownloadedTest = false;

        Logger.log(Logger.info, "storage change, abort start downloaded test");
        if (workerFragment != null) {
            workerFragment.cancelDownload();
            onDownloadCancelled();
        }
        return false;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //add/retrieve background worker fragment
        FragmentManager mngr = getFragmentManager();
        // Looking up by tag finds a worker that already exists from before recreation, so a
        // running download is reused; a new worker is added only when none is found.
        workerFragment = (DownloadWorkerFragment) mngr.findFragmentByTag("DownloadTestWorkerFragmentTag");
        if (workerFragment == null) {
            workerFragment = new DownloadWorkerFragment();
            mngr.beginTransaction().add(workerFragment, "DownloadTestWorkerFragmentTag").commit();
        }

        // Restores the busy UI when a download is still running.
        startedDownload = workerFragment.isDownloading();
        if (startedDownload) {
            onDownloadStarted();
        }

        workerFragment.setCallback(this);

        tvDownloadProgress.setTypeface(FontManager.getInstance().get("TextbookItalic"));

        // Only on recreation: restores the container and its text, then the no-network message,
        // then handles an outcome that finished while the view was gone.
        if (savedInstanceState != null) {
            setDownloadContainerVisible(savedInstanceState.getBoolean(STATE_DOWNLOAD_VISIBLE));
            tvDownloadProgress.setText(savedInstanceState.getString(STATE_PROGRESS_TEXT));

            restoreNoNetworkErrorVisibility(savedInstanceState);

            checkIfTestFinished();
        }
    }

    protected void setDownloadContainerVisible(boolean shown) {
        // INVISIBLE rather than GONE keeps the container's space in the layout.
        llDownloadContainer.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Keeps the two messages exclusive: showing the no-network message hides the container, and
     * hiding it shows the container again only while a download is running with a non-zero count.
     */
    @Override protected void setNoNetworkMsgVisible(boolean visible) {
        super.setNoNetworkMsgVisible(visible);

        if (visible) {
            setDownloadContainerVisible(false);
        }
        else if (workerFragment != null && workerFragment.isDownloading() && workerFragment.getDownloadCount() != 0) {
            setDownloadContainerVisible(true);
        }
    }

    protected void showErrorDialog(String message) {
        // The dialog is given this fragment's id and a fixed tag.
        ErrorDialog.newInstance(R.string.error, message, "ERROR_DIALOG_TAG", getId()).show(getFragmentManager(), "ERROR_DIALOG_TAG");
    }

    /**
     * Does nothing while a download is started; logs free space, shows an error and stays idle if
     * space is short, otherwise marks the download started before handing it to the worker.
     */
    protected void startDownload(String testId, String url) {
        if (!startedDownload) {
            Logger.log(Logger.info, "free space on device before test download {} ", FileMgr.getSpaceInMBytes(FileMgr.getFreeSpaceOnDevice()) + "");
            if (!FileStructure.isEnoughSpaceForTestExecution(false)) {
                showErrorDialog(com.evsara.mdt.system.Error.NotEnoughFreeSpaceOnDevice.getMsg());
                return;
            }

            startedDownload = true;
            workerFragment.startDownload(testId, url);
        }
    }

    /**
     * Receives the finished test id once the download succeeded and no storage event was pending.
     */
    public abstract void onDownloadTestFinished(String testId);

}
