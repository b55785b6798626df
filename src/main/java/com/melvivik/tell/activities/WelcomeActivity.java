/*
 * Runs the app's one-time startup on a background AsyncInitTask while a non-cancellable spinner is
 * shown, then hears the outcome through the InitCallback held by the activity. The task creates
 * the test manager and stops if the system reports too little free space. Otherwise it reconciles
 * the storage setting between SD card and internal storage, leaving the outcome in the static
 * carslInitResult. On success checkExternalStorage turns that outcome into an SD card dialog; on
 * the free-space error a dialog is shown whose OK button ends the process. The initializing flag
 * is saved across recreation so a storage check that could not run while state was saved is
 * retried in onRestoreInstanceState, and an exception passed in the launching intent is
 * re-reported to Crashlytics.
 */
package com.melvivik.tell.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;

import androidx.fragment.app.Fragment;

import app.activities.BaseActivity;
import app.storage.async.TaskResult;
import dialogs.ErrorDialog;
import storage.StorageChangeEvent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.melvivik.tell.R;
import com.melvivik.tell.TellApplication;
import com.melvivik.tell.fragments.WelcomeFragment;
import com.melvivik.tell.test.TELLTestMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.resources.StorageMgr;
import com.evsara.mdt.system.Error;
import com.evsara.mdt.system.System;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class WelcomeActivity extends BaseActivity {

    /**
     * Outcome of initializeCARSL: 1 when nothing changed, 2 after switching to the SD card, -1
     * when that switch failed, and -2 when the setting pointed to a missing SD card and was forced
     * to internal storage. It is static so a later activity instance reads the value computed by
     * an earlier instance's task.
     */
    private static int carslInitResult;

    /**
     * Static, so the SD card dialogs are shown at most once per process even when the activity is
     * recreated.
     */
    private static boolean externalStorageChecked = false;

    private AsyncInitTask asyncInitManagers;
    /**
     * True from starting the task until checkExternalStorage completes; it is saved in
     * onSaveInstanceState so a recreated instance knows the check is still pending.
     */
    private boolean initializing = false;
    private boolean wasSdcard = false;
    private KProgressHUD progressHUD;

    /**
     * Runs on the main thread from AsyncInitTask; each outcome clears asyncInitManagers so
     * onDestroy does not try to cancel a task that already ended.
     */
    private InitCallback asyncInitCallback = new InitCallback() {
        /**
         * Clear the init task reference on the Activity
         */
        private void clear() {
            asyncInitManagers = null;
        }

        @Override
        public void onInitializationCancelled(){
            clear();
        }

        @Override
        public void onInitializationFailed(Error error){
            // Only the free-space error gets a dialog; any other error code just dismisses the
            // spinner.
            if (error.getCode() == Error.NotEnoughFreeSpaceOnDevice_ID()) {
                Logger.log(Logger.error, "Not enough space on the device");

                String msg = getString(R.string.init_error_not_enough_free_space);
                // The tag passed here is the same string onOkButtonClick matches to end the
                // process.
                ErrorDialog.newInstance(R.string.error, msg, "DIALOG_not_enough_space", null).show(getSupportFragmentManager(), "DIALOG_not_enough_space");
            }
            dismissProgress();
            clear();
        }

        @Override
        public void onInitializationFinished(){
            checkExternalStorage();
            dismissProgress();
            clear();
        }
    };

    /**
     * Shows a dialog about the SD card state, if needed
     */
    private void checkExternalStorage() {
        // Returns before marking the check done while postSaveInstance is set, so
        // externalStorageChecked stays false and initializing stays true, letting
        // onRestoreInstanceState or a later onCreate run it again.
        if (postSaveInstance) return;
        externalStorageChecked = true;
        // With -2 the missing-card notice is shown. Otherwise the open-settings notice appears
        // only when a card is present but the setting still points to internal storage, as after
        // the present-but-internal branch of initializeCARSL that returns 1.
        if (carslInitResult != -2) {
            if (StorageMgr.get(this).isSDCardPresent() && !StorageMgr.isCARSLSDCard()) {
                ErrorDialog.newInstance(-1, R.string.sdcard_open_settings, "DIALOG_open settings to change", null).show(getSupportFragmentManager(), "DIALOG_open settings to change");
            }
        } else {
            ErrorDialog.newInstance(-1, R.string.sdcard_missing_info, "DIALOG_missing sdcard", null).show(getSupportFragmentManager(), "DIALOG_missing sdcard");
        }
        // Clearing the flag here ends the pending-check state that onSaveInstanceState persists.
        initializing = false;
    }

    protected void dismissProgress() {
        if (progressHUD != null && progressHUD.isShowing()) {
            progressHUD.dismiss();
        }
    }

    @Override
    public String getFragmentTag() {
        return "WelcomeFragmentTag";
    }

    @Override
    public Fragment instantiateViewFragment() {
        return WelcomeFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wasSdcard = StorageMgr.isCARSLSDCard();
        // Both flags true means an earlier task already finished in this process, so only the
        // one-time storage check remains. Otherwise a new task starts and the non-cancellable
        // spinner stays up until a callback dismisses it.
        if(TELLTestMgr.isTestMgrInialized() && TellApplication.MDTinitialized.get()){
            if(!externalStorageChecked){
                checkExternalStorage();
            }
        } else {
            initializing = true;
            asyncInitManagers = new AsyncInitTask(this, asyncInitCallback);
            asyncInitManagers.execute();

            progressHUD = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(false)
                    .show();
        }

        // Only an extra that is a Throwable is re-reported; a failure inside Crashlytics is logged
        // instead of propagating, so startup continues.
        if (getIntent().hasExtra("last_exception")) {
            Serializable candidate = getIntent().getSerializableExtra("last_exception");

            if (candidate instanceof Throwable) {
                Throwable t = (Throwable) candidate;

                try {
                    FirebaseCrashlytics.getInstance().recordException(t);
                } catch (Exception ex) {
                    Logger.log(Logger.error, "unable to re-report caught exception: {}", t);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgress();
        // Clearing the callback before cancel(true) means neither onCancelled nor onPostExecute
        // can reach this destroyed instance.
        if (asyncInitManagers != null) {
            asyncInitManagers.setCallback(null);
            asyncInitManagers.cancel(true);
            asyncInitManagers = null;
        }
    }

    @Override
    public void onOkButtonClick(String tag) {
        super.onOkButtonClick(tag);
        switch (tag) {
            case "DIALOG_not_enough_space":
                // Finishing and then killing its own process means the next launch starts a fresh
                // process and repeats initialization.
                finish();
                Process.killProcess(Process.myPid());
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        initializing = savedInstanceState.getBoolean("WAS INITIALIZING", false);
        wasSdcard = savedInstanceState.getBoolean("was_SDCard", StorageMgr.isCARSLSDCard());

        // A recreated instance has asyncInitManagers null unless its own onCreate launched a new
        // task, so a check that was still pending when state was saved runs here.
        if (initializing && asyncInitManagers == null) {
            checkExternalStorage();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("WAS INITIALIZING", initializing);
        outState.putBoolean("was_SDCard", wasSdcard);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only on creation, so the test logging tokens are reset each
        // time the screen becomes visible.
        Logger.log(Logger.error, "WelcomeActivity called ");
        Logger.resetTestLoggingTokens();
    }

    /**
     * Callback interface for when the Activity is done initializing
     */
    private interface InitCallback {
        void onInitializationCancelled();

        void onInitializationFailed(Error error);

        void onInitializationFinished();
    }

    /**
     * A static nested class, so it reaches the activity only through the context field and the
     * weak callback. Passing null to setCallback silences both completion paths.
     */
    private static class AsyncInitTask extends AsyncTask<Void, Void, TaskResult<Void>> {

        private Context context;
        private WeakReference<InitCallback> callback;

        public AsyncInitTask(Context context,
                             InitCallback callback) {
            this.context = context;
            this.callback = new WeakReference<>(callback);
        }

        /**
         * Any Exception or OutOfMemoryError from the switch counts as failure. Only a successful
         * switch posts a StorageChangeEvent carrying the new setting on the default EventBus.
         */
        private static boolean changeCARSL(Context context, String setting) {
            boolean result = false;
            StorageMgr storageMgr = StorageMgr.get(context);

            try {
                result = storageMgr.changeCARSL(setting);
            } catch (Exception |OutOfMemoryError ex) {
                Logger.log(Logger.error, "COULD NOT CHANGE CARSL", ex);
                result = false;
            }

            if (!result) {
                return false;
            }

            Logger.log(Logger.debug, "SDcard posting stick storage changed");
            EventBus.getDefault().post(new StorageChangeEvent(setting));
            return true;
        }

        private int initializeCARSL(Context context) {
            Logger.log(Logger.error, "***************** Resource Storage Operations - START *********************");
            StorageMgr storageMgr = StorageMgr.get(context);
            Logger.log(Logger.info, "initial storage settings:{}", StorageMgr.getCARSLSettingsInfo());
            // Starts at 1, the no-change outcome that both no-action branches keep.
            int result = 1;
            if (storageMgr.isSDCardPresent()) {
                // With a card present and the setting already on it, the switch is still
                // performed. If it fails, a revert to internal storage is attempted and -1 is
                // returned; otherwise 2 is returned.
                if (StorageMgr.isCARSLSDCard()) {
                    Logger.log(Logger.info, "sd card present and the current setting points to sd card ... ");
                    Logger.log(Logger.info, "... need to switch to sd card anyhow, as we booted with internal storage");
                    // need to switch to sd card anyhow

                    if (!changeCARSL(context, "SD_CARD")) {
                        changeCARSL(context, "INTERNAL_STORAGE"); // try to revert back to default
                        result = -1;
                    } else {
                        result = 2;
                    }
                } else {
                    Logger.log(Logger.info, "sd card present and current setting points to internal storage ... no action");
                }
            } else {
                // Card absent but setting on it: storage is forced to internal and -2 is returned
                // whatever the switch call reports, which makes checkExternalStorage show the
                // missing-card notice.
                if (StorageMgr.isCARSLSDCard()) {
                    Logger.log(Logger.info, "sd card not present and the current setting points sd card, forcing switch to internal storage");
                    // SDcard is missing ... need to switch
                    changeCARSL(context, "INTERNAL_STORAGE");
                    result = -2;
                } else {
                    Logger.log(Logger.info, "sd card not present and the current setting points to internal storage ... no action");
                    // no action
                }
            }
            Logger.log(Logger.error, "***************** Resource Storage Operations - END *********************");

            return result;
        }

        @Override
        protected void onCancelled() {
            // Reached after cancel(); does nothing when the callback was cleared or collected.
            if (callback.get() != null) {
                callback.get().onInitializationCancelled();
            }
        }

        public void setCallback(InitCallback callback) {
            this.callback = new WeakReference<>(callback);
        }

        @Override
        protected TaskResult<Void> doInBackground(Void... args) {

            TaskResult<Void> result = new TaskResult<>();
            // Locking on the shared flag and re-checking inside the lock keeps two tasks, such as
            // one per recreated activity, from initializing twice. The second task finds the flag
            // set and returns at once.
            synchronized (TellApplication.MDTinitialized) {
                if (!TELLTestMgr.isTestMgrInialized() || !TellApplication.MDTinitialized.get()) {
                    // Called for its effect of creating the test manager before the system init
                    // error is read.
                    TELLTestMgr.getInstance();
                    // On the free-space error MDTinitialized stays false, so a later launch runs
                    // this block again; the error reaches the callback through onPostExecute.
                    if (System.getInstance().getInitError() == Error.NotEnoughFreeSpaceOnDevice) {
                        return result;
                    }
                    carslInitResult = initializeCARSL(context);
                    TellApplication.MDTinitialized.set(true);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(TaskResult<Void> result) {
            // The result is dropped when no callback is set, for example after onDestroy.
            if (callback.get() == null) {
                return;
            }

            if (result == null) {
                callback.get().onInitializationCancelled();
            } else {
                // The error is read again from the system singleton rather than carried in the
                // result, so any init error reported there goes to onInitializationFailed.
                Error error = System.getInstance().getInitError();
                if (error != null) {
                    Logger.log(Logger.error, "Found init error");
                    callback.get().onInitializationFailed(error);
                } else {
                    Logger.log(Logger.info, "No init error... seems to be fine");
                    callback.get().onInitializationFinished();
                }
            }
        }
    }
}
