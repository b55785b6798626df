/*
 * Downloads a list of grade bands one after another on a background thread through the shared band
 * resource manager, and reports start, per-band success, progress and a final outcome to a weakly
 * held listener. While it runs, the task registers itself as the manager's download delegate, so
 * the manager's progress calls land in notifyProgress. onPostExecute unregisters it and turns the
 * returned TaskResult into one final callback. Completed bands and the latest progress are kept so
 * that a listener attached mid-run through setListener can be brought up to date.
 */
package app.storage.async;

import android.os.AsyncTask;

import com.melvivik.tell.exception.NoNetworkException;
import com.melvivik.tell.exception.TELLResponseException;
import com.melvivik.tell.test.BandResourceDownloadDelegate;
import com.melvivik.tell.test.TELLBandResourceMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.resources.gradebands.GradeBandVariants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DownloadBandsTask extends AsyncTask<Void, Void, TaskResult<Void>> implements BandResourceDownloadDelegate {
    /**
     * Null until onPostExecute runs; then it holds the same result that chose the final callback,
     * so a later caller can read how the run ended.
     */
    private TaskResult<Void> finishResult;
    /**
     * Latest progress values, kept for the replay in setListener. doInBackground resets both to 0
     * at the start of each band, so a replay before the first report shows 0 of 0.
     */
    private int currentProgress;
    private int currentTotal;
    /**
     * Band being downloaded and its index in bands, written by doInBackground before each loadBand
     * call and sent with every progress update.
     */
    private GradeBandVariants.Level currentBand;
    private int currentBandPosition;
    private final List<GradeBandVariants.Level> bands;
    /**
     * Finished bands in download order, appended by notifySuccessBand and replayed by setListener.
     */
    private List<GradeBandVariants.Level> completedBands = new ArrayList<>();
    /**
     * Weak, so the task does not keep the listener reachable; every notify method does nothing
     * once the referent is gone.
     */
    private WeakReference<DownloadBandsListener> listenerRef;

    public DownloadBandsTask(List<GradeBandVariants.Level> bands, DownloadBandsListener listener) {
        this.bands = bands;
        this.listenerRef = new WeakReference<>(listener);
    }

    /**
     * Case-insensitive substring test on the user error message, so "No network connection
     * available" matches. A null user error or null message counts as some other failure.
     */
    private boolean isNoNetworkError(com.evsara.mdt.system.Result result) {
        return result.getUserError() != null && result.getUserError().getMsg() != null && result.getUserError().getMsg().toLowerCase().contains("no network connection");
    }

    private void notifyCancelled() {
        DownloadBandsTask.DownloadBandsListener listener = listenerRef.get();
        if (listener != null) {
            listener.onAsyncDownloadBandsCancelled();
        }
    }

    private void notifyFail(Exception e) {
        DownloadBandsTask.DownloadBandsListener listener = listenerRef.get();
        if (listener != null) {
            listener.onAsyncDownloadBandsFailed(e);
        }
    }

    private void notifyNoNetwork() {
        DownloadBandsListener listener = listenerRef.get();
        if (listener != null) {
            listener.onNoNetwork();
        }
    }

    private void notifyProgress(int downloadedResourceCount, int totalResourceCount) {
        this.currentProgress = downloadedResourceCount;
        this.currentTotal = totalResourceCount;
        DownloadBandsListener listener = listenerRef.get();
        if (listener != null) {
            listener.onAsyncDownloadBandsUpdateProgress(currentBand, currentBandPosition, currentProgress, currentTotal);
        }
    }

    private void notifyStarted() {
        DownloadBandsListener listener = listenerRef.get();
        if (listener != null) {
            listener.onAsyncDownloadBandsStarted();
        }
    }

    private void notifySuccessAll() {
        DownloadBandsListener listener = listenerRef.get();
        if (listener != null) {
            listener.onAsyncDownloadBandsSuccess();
        }
    }

    /**
     * Called from doInBackground, so the band is recorded and the listener is called on the worker
     * thread.
     */
    private void notifySuccessBand(GradeBandVariants.Level currentBand, int currentBandPosition) {
        completedBands.add(currentBand);
        DownloadBandsListener listener = listenerRef.get();
        if (listener != null) {
            listener.onAsyncDownloadBandSuccess(currentBand, currentBandPosition);
        }
    }

    public List<GradeBandVariants.Level> getBands() {
        return bands;
    }

    public TaskResult<Void> getFinishResult() {
        return finishResult;
    }

    @Override
    public void notifyOfDownloadEnd() {

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        notifyCancelled();
    }

    @Override
    protected void onPreExecute() {
        notifyStarted();
        super.onPreExecute();
    }

    /**
     * Swaps in a new listener. While the task is running it replays each completed band and then
     * the current progress, so the listener catches up without waiting for the next event. A
     * listener set before execution or after the end gets no replay.
     */
    @SuppressWarnings("unchecked")
    public void setListener(DownloadBandsListener listener) {
        this.listenerRef = new WeakReference(listener);
        if (getStatus() == Status.RUNNING && listener != null) {
            // notify that bands have been downloaded
            for (GradeBandVariants.Level level : completedBands) {
                // The position is the first matching index, so a band listed twice is replayed
                // with its earlier index both times.
                int position = bands.indexOf(level);
                // sanity check
                if (position != -1) {
                    listener.onAsyncDownloadBandSuccess(level, position);
                }
            }
            listener.onAsyncDownloadBandsUpdateProgress(currentBand, currentBandPosition, currentProgress, currentTotal);
        }
    }

    @Override
    public void updateDownloadProgressWithDownloadedResourceCount_andTotalResourceCount(int downloadedResourceCount, int totalResourceCount) {
        notifyProgress(downloadedResourceCount, totalResourceCount);
    }

    @Override
    protected TaskResult<Void> doInBackground(Void... voids) {
        TaskResult<Void> result = new TaskResult<>();
        try {
            com.evsara.mdt.system.Result res = com.evsara.mdt.system.Result.createInstance();
            // Makes the manager's progress calls reach
            // updateDownloadProgressWithDownloadedResourceCount_andTotalResourceCount;
            // onPostExecute clears the registration.
            TELLBandResourceMgr.getInstance().setCurrentDownloadSettingsController(this);
            Logger.log(Logger.info, "Downloading Grade Bands started ...");
            int counter = 0;
            // One Result instance is shared by every loadBand call. The counter advances only
            // after a band succeeds, and any failure leaves the loop.
            for (GradeBandVariants.Level currentBand : bands) {
                this.currentBand = currentBand;
                this.currentBandPosition = counter;
                currentProgress = 0;
                currentTotal = 0;
                // After cancellation the null return goes to onCancelled instead of onPostExecute,
                // and onCancelled calls notifyCancelled.
                if (isCancelled()) {
                    return null;
                }
                boolean success = TELLBandResourceMgr.getInstance().loadBand(currentBand.getNumber(), res);
                if (isCancelled()) {
                    return null;
                }
                if (!success) {
                    // A failure with a user error becomes an exception, which is caught below and
                    // stored in the result. onPostExecute then maps NoNetworkException to
                    // onNoNetwork and anything else to onAsyncDownloadBandsFailed.
                    if (res.getUserError() != null) {
                        Logger.log(Logger.trace, "User Error to report:{}", res.getUserError().getMsg());
                        if (isNoNetworkError(res)) {
                            throw new NoNetworkException();
                        } else {
                            throw new TELLResponseException(res.getUserError());
                        }
                    } else {
                        // A failure with no user error returns null; if the task was not
                        // cancelled, onPostExecute reports that null as a cancellation.
                        return null;
                    }
                }
                notifySuccessBand(currentBand, counter);
                counter++;

            }
            Logger.log(Logger.info, "Downloading Grade Bands completed with result " + res);
        } catch (Exception e) {
            result.setException(e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(TaskResult<Void> result) {
        TELLBandResourceMgr.getInstance().setCurrentDownloadSettingsController(null);
        finishResult = result;
        if (result == null) {
            notifyCancelled();
        } else if (result.isSuccessful()) {
            notifySuccessAll();
        } else if (result.getException() instanceof NoNetworkException) {
            notifyNoNetwork();
        } else {
            notifyFail(result.getException());
        }

    }

    /**
     * Callbacks from onPreExecute, onPostExecute and onCancelled arrive on the main thread.
     * onAsyncDownloadBandSuccess comes from the worker thread, and the setListener replay runs on
     * the caller's thread.
     */
    public interface DownloadBandsListener {
        void onAsyncDownloadBandsStarted();

        void onAsyncDownloadBandSuccess(GradeBandVariants.Level band, int position);

        void onAsyncDownloadBandsSuccess();

        void onNoNetwork();

        void onAsyncDownloadBandsFailed(Exception e);

        void onAsyncDownloadBandsUpdateProgress(GradeBandVariants.Level currentBand, int currentBandPosition, int currentProgress, int currentTotal);

        void onAsyncDownloadBandsCancelled();
    }
}
