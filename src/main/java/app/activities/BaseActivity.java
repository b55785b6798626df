/*
 * Hosts one subclass-supplied fragment in a base layout and sends key, back and keyboard-listener
 * calls to either the fragment or a soft keyboard manager. It subscribes to sticky EventBus
 * storage events. A storage state event can start one shared background task that switches storage
 * to internal and posts a storage change event, which may bring up a restart dialog that
 * relaunches the welcome screen on OK. Progress show and hide requests made after state is saved
 * or the activity is stopped are kept in flags and replayed in onStart. Each start checks power
 * saving mode and watches for changes; in that mode the activity opens a message screen and
 * finishes.
 */
package app.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.font.CrashHandler;
import app.keyboard.KeyboardController;
import app.keyboard.KeyboardVisibilityListener;
import app.keyboard.SoftKeyboardManager;
import app.storage.async.TaskResult;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.melvivik.tell.R;
import com.melvivik.tell.TellApplication;
import com.melvivik.tell.activities.SplashActivity;
import com.melvivik.tell.activities.TestContainerActivity;
import com.melvivik.tell.activities.WelcomeActivity;
import com.melvivik.tell.fragments.AbstractFragment;
import com.melvivik.tell.test.TELLTestMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.resources.StorageMgr;
import com.evsara.mdt.test.TestMgr;
import com.evsara.mdt.ui.MDTAppCompatActivity;
import com.evsara.mdt.utils.MdtStateModule;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dialogs.ErrorDialog;

import storage.StorageChangeEvent;
import storage.StorageStateEvent;

/**
 * Base activity hosting a single view fragment. It also handles the soft keyboard,
 * the long wait progress dialog, storage changes and the power saving mode.
 */
public abstract class BaseActivity extends MDTAppCompatActivity
        implements KeyboardController, ErrorDialog.ErrorDialogListener {
    
    /**
     * Static, so a running switch outlives the activity that started it: each started instance
     * attaches itself as listener in onStart and detaches in onStop or onSaveInstanceState. A
     * non-null value also stops receiveStorageStateChangedEvent from starting a second task.
     */
    @SuppressLint("StaticFieldLeak")
    protected static StorageCheckTask storageCheckAsyncTask;
    
    /**
     * Whether the state was saved or the activity stopped. While set, progress changes are
     * deferred until the activity is started again.
     */
    protected boolean postSaveInstance = false;
    
    /**
     * Whether a progress show was requested while it could not be shown; replayed in
     * {@link #onStart()}.
     */
    private boolean showProgress;

    /** Whether a progress hide was requested while it could not be done; replayed in {@link #onStart()}. */
    private boolean hideProgress;

    /**
     * The progress dialog for long wait messages.
     */
    private KProgressHUD progressHUD;
    /**
     * Every keyboard listener, attach, hide and back-press call below is delegated to this
     * manager.
     */
    private SoftKeyboardManager keyboardController;
    
    /**
     * Registered in onStart and unregistered in onStop, so only a started activity reacts to power
     * saver changes; each broadcast re-runs the check, which may finish this activity.
     */
    private BroadcastReceiver powerSavingModeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log(Logger.warn, "got broadcast power saver change {}",
                intent.getAction());
            powerSavingModeRoutine();
        }
    };
    
    
    
    /**
     * Whether a change in internal vs SD card storage requires a restart.
     * Subclasses needing a different behavior have to override this method.
     *
     * @return Whether a change in internal vs SD card storage requires a restart.
     */
    protected boolean isStorageChangeCritical() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        keyboardController = new SoftKeyboardManager();
        super.onCreate(savedInstanceState);
        androidx.databinding.DataBindingUtil.setContentView(this,
            R.layout.activity_base);
            
        keyboardController.init(this);
            
        Logger.log(Logger.error, "onCreate Activity {}, isReachability {}",
            this, isReachabilityRegistered());
        
        // Only on first creation; on recreation the fragment manager restores the fragment it
        // already holds, and adding another would duplicate it.
        if (savedInstanceState == null) {
            Fragment viewFragment =
                instantiateViewFragment();
            FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.rlBaseContainer,
                viewFragment, getFragmentTag());
            transaction.commit();
        } else {
            Logger.log(Logger.warn, "non null saved instance state");
        }
        
        // Keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        
        // On a restore the test manager is built from saved state in restoreAppState instead, if
        // no instance exists yet.
        if (savedInstanceState == null && !(this instanceof WelcomeActivity)) {
            TELLTestMgr.getInstance(); // make sure the singleton is initialized
        }
        
        // Replaces the process-wide default handler on every activity creation, so the handler is
        // built with the most recently created activity.
        Thread.setDefaultUncaughtExceptionHandler(
            new CrashHandler(this));
        
        // verify the application has reached it's initialized state,
        // if not move back to the launcher
        if (!TellApplication.getInstance().isAppInitialized()) {
            // onCreate does not return here, so the fragment has already been added when the
            // launcher is restarted and this activity finishes.
            startActivity(getPackageManager()
                      .getLaunchIntentForPackage(getPackageName()));
            finish();
        }
        
    }
    
    @Override
    protected void restoreAppState(MdtStateModule state) {
        super.restoreAppState(state);

        // An instance that already exists in memory wins over the restored state, which is then
        // not used for the test manager.
        if (!TELLTestMgr.isTestMgrInialized()) {
            Logger.log(Logger.error, "TELLTestMgr not initialized yet");
            TELLTestMgr.getInstance(state);
        } else {
            Logger.log(Logger.error, "TELLTestMgr already initialized");
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog window does not outlive the activity.
        if (progressHUD != null && progressHUD.isShowing()) {
            progressHUD.dismiss();
            progressHUD = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // If onStop has not run yet, postSaveInstance is still false at this point, so a showing
        // HUD is dismissed at once rather than deferred.
        clearStorageCheckListener();
        
        postSaveInstance = true;
        // Records whether a HUD object exists, not whether it is showing; the value is read back
        // into showProgress only while a storage task runs and no HUD exists.
        outState.putBoolean("state_was progress shown", progressHUD != null);
        
        // test progress state save
        MdtStateModule state =
            new MdtStateModule();
        // Copies three test manager values into the bundle; a missing test id or access code is
        // stored as null, a missing queue index as 0.
        TestMgr.getInstance().preserveTestMgrState(state);
        outState.putString(
            "TestMgr_CurrentTestId_Key", state.getString(
                "TestMgr_CurrentTestId_Key", null));
        outState.putString(
            "TestMgr_CurrentAccessCode_Key",
            state.getString(
                "TestMgr_CurrentAccessCode_Key", null));
        outState.putInt(
            "TestMgr_CurrentExecutionQueueIndex_Key",
            state.getInt(
                "TestMgr_CurrentExecutionQueueIndex_Key", 0));
        
        Log.v("AbstractActivity", getClass().getSimpleName() + " onSaveInstanceState(1) " + outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keeps a pending show and adds one when a HUD existed at save time, a storage task is
        // still running and this instance has none yet. Example: a rotation during the storage
        // switch gives true, non-null task, null HUD, so onStart shows a HUD again.
        showProgress = showProgress || (savedInstanceState.getBoolean("state_was progress shown", false)
            && storageCheckAsyncTask != null && progressHUD == null);
        postSaveInstance = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log(Logger.trace, "onStart Activity {}", this);
        // Cleared before the replays below so showProgress and dismissProgress act at once instead
        // of deferring again.
        postSaveInstance = false;
        
        EventBus.getDefault().register(this);
        
        // Reattaching makes the task's onPostExecute dismiss this instance's progress instead of a
        // stopped one's.
        if (storageCheckAsyncTask != null) {
            storageCheckAsyncTask.setListener(this);
            showProgress(getString(R.string.msg_long_wait),
                getString(R.string.msg_long_wait_details));
        }
        
        // Replayed with null label and details; if the branch above already shows a HUD, none is
        // created.
        if (showProgress) {
            showProgress(null, null);
        }
    
        // Has an effect only when a HUD is showing.
        if (hideProgress) {
            dismissProgress();
        }
        // Checked before registering, since the receiver only reports later changes.
        powerSavingModeRoutine();
        IntentFilter filter = new IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        registerReceiver(powerSavingModeChangeReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Volume keys adjust the media stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onStop() {
        // Mirrors the registration in onStart; EventBus throws when a subscriber registers twice.
        EventBus.getDefault().unregister(this);
        
        // Set before clearing the listener so dismissProgress defers the hide to the next onStart.
        postSaveInstance = true;
        clearStorageCheckListener();
        unregisterReceiver(powerSavingModeChangeReceiver);
        super.onStop();
    }
    
    @Subscribe(sticky = true)
    public void receiveStorageStateChangedEvent(StorageStateEvent e) {
        // Removing the sticky event means activities registering later do not receive it again;
        // this handler runs on the posting thread.
        EventBus.getDefault().removeStickyEvent(e);
        
        StorageMgr storageMgr = StorageMgr.get(this);
        String sdCardPath = StorageMgr.getSDCardRootDirectory();
        // True when no SD card path is known or it lies under the event's root. Example: a root of
        // /a and a card path of /a/b give true.
        final boolean same = sdCardPath == null || sdCardPath.startsWith(e.rootPath);
        boolean exists = sdCardPath != null && new File(sdCardPath).exists();
        Logger
            .log(Logger.info, "SDcard Activity {} got event storage {} {} and actually is using {} still legal?{} same root?{} exists?{}",
                this,
                e.mounted ? "mounted" : "ejected",
                e.rootPath,
                sdCardPath,
                storageMgr.isOldExternalAccessible(),
                same,
                exists);
        // A switch starts only when storage is on the SD card and either old external storage is
        // no longer accessible or the event reports the card's own root as ejected; the null check
        // allows one task at a time.
        if (StorageMgr.isCARSLSDCard() && (!storageMgr.isOldExternalAccessible() || (same && !e.mounted))) {
            if (storageCheckAsyncTask == null) {
                Logger.log(Logger.debug, "SDcard start change storage to Internal");
                
                // This activity is both the task's context and its first listener.
                storageCheckAsyncTask = new StorageCheckTask(this, this);
                storageCheckAsyncTask.execute();
            }
        }
        
    }
    
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void receiveStorageChangeEvent(StorageChangeEvent e) {
        EventBus.getDefault().removeStickyEvent(e);
        // Defaults to false, so nothing happens unless a subclass opts in; the sticky event is
        // consumed either way.
        if (isStorageChangeCritical()) {
            Fragment fragment = getSupportFragmentManager()
                                    .findFragmentById(R.id.rlBaseContainer);
            // The hosted fragment gets the first chance; a false return, or a fragment that is not
            // an AbstractFragment, brings up the restart dialog, whose tag is also the request tag
            // matched in onOkButtonClick.
            boolean handled = fragment instanceof AbstractFragment
                                  && ((AbstractFragment) fragment).onStorageChange(e);
            Logger.log(Logger.debug, "SDcard storage change is critical, handled by fragment?{}", handled);
            
            if (!handled) {
                ErrorDialog.newInstance(R.string.error,
                (this instanceof TestContainerActivity)
                ? R.string.sdcard_storage_changed_restart_test
                : R.string.sdcard_storage_changed_restart,
                "DIALOG_storage changed",
                null)
                    .show(getSupportFragmentManager(),
                        "DIALOG_storage changed");
            }
        }
    }
    
    @Override
    public void onOkButtonClick(String requestTag) {
        if (requestTag != null) {
            // Only the storage-change dialog tag leads to a restart; a null or any other tag is
            // ignored.
            final boolean isStorageChanged = requestTag
                                    .equals("DIALOG_storage changed");
            if (isStorageChanged) {
                // restart from the welcome screen in a new task
                Intent intent = new Intent(this, WelcomeActivity.class);
                // Clearing the task makes the welcome screen the new root, with every existing
                // activity removed.
                intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
    }
    
    /**
     * Tag under which the fragment is added in onCreate.
     */
    public abstract String getFragmentTag();
    
    /**
     * Called only on first creation, for the fragment placed in the base container.
     */
    public abstract Fragment instantiateViewFragment();
    
    @Override
    public void addKeyboardListener(KeyboardVisibilityListener listener) {
        keyboardController.addListener(listener);
    }
    
    @Override
    public void removeKeyboardListener(KeyboardVisibilityListener listener) {
        keyboardController.removeListener(listener);
    }
    
    @Override
    public void attachKeyboard(View rootView) {
        keyboardController.attachToView(rootView);
    }
    
    @Override
    public void hideKeyboard() {
        keyboardController.onBackPressed();
    }
    
    @Override
    public void onBackPressed() {
        // Back presses go only to the keyboard manager; super.onBackPressed is not called.
        keyboardController.onBackPressed();
    }
    
    /**
     * Hides the progress dialog and flags the event so it can later be toggled again when
     * {@link #onStart()} is called.
     */
    private void dismissProgress() {
        // While deferred, a pending show and this hide cancel out. Example: a show after onStop
        // sets showProgress; a hide before onStart clears it, so nothing replays.
        if (progressHUD != null && progressHUD.isShowing()) {
            if (postSaveInstance || isFinishing()) {
                if (showProgress) {
                    showProgress = false;
                } else {
                    
                    // will be dismissed later when onStart() is called
                    hideProgress = true;
                }
            } else {
                progressHUD.dismiss();
                // Cleared so the next showProgress builds a new HUD.
                progressHUD = null;
                hideProgress = false;
            }
        }
    }
    
    /**
     * Leaves with a message when the device is in power saving mode.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void powerSavingModeRoutine() {
        // isPowerSaveMode needs API level 21, hence the TargetApi annotation.
        PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        if (powerManager.isPowerSaveMode()) {
            Logger.log(Logger.error, "Device is in power saving mode, stopping execution");
            // Test screens get their own message text; either way the message screen opens and
            // this activity finishes.
            if (this instanceof TestContainerActivity){
                startActivity(SplashActivity.newMessageIntent(
                        this, getString(R.string.msg_power_saver_mode_test), true));
            } else {
                startActivity(SplashActivity.newMessageIntent(
                        this, getString(R.string.msg_power_saver_mode), true));
            }
            finish();
        }
    }
    
    private void showProgress(String message, String details) {
        // Mirror of dismissProgress: a pending hide and this show cancel out.
        if (postSaveInstance || isFinishing()) {
            if (hideProgress) {
                hideProgress = false;
            } else {
                // will be run later when onStart() is called
                showProgress = true;
            }
        } else {
            // A new non-cancellable spinner is built only when none is showing; an already showing
            // HUD keeps its old labels.
            if (progressHUD == null || !progressHUD.isShowing()) {
                progressHUD = KProgressHUD.create(this)
                                  .setStyle(
                                      KProgressHUD.Style.SPIN_INDETERMINATE)
                                  .setCancellable(
                                      false).setLabel(message).setDetailsLabel(details).show();
            }
            // Clears a pending show once the HUD is visible.
            showProgress = false;
        }
    }
    
    /**
     * Detaches this activity from the running {@link #storageCheckAsyncTask} and hides
     * its progress.
     */
    private void clearStorageCheckListener() {
        if (storageCheckAsyncTask != null) {
            // Detaches only if this instance is still the listener, so a stopping activity does
            // not detach a newer one that already attached.
            if (storageCheckAsyncTask.getListener() == this) {
                storageCheckAsyncTask.setListener(null);
            }
            // Runs whether or not the listener matched, but only while a task exists.
            dismissProgress();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.rlBaseContainer);
        
        // && binds tighter than ||, so super.onKeyDown runs only when the fragment is absent, is
        // not an AbstractFragment or returns false.
        boolean handled = fragment != null
                              && fragment instanceof AbstractFragment
                              && ((AbstractFragment)fragment).onKeyDown(keyCode, event)
                              || super.onKeyDown(keyCode, event);
        return handled;
    }
    
    /**
     * Switches the CARSL storage to internal storage in the background while a progress
     * is shown.
     */
    private static class StorageCheckTask extends AsyncTask<Void, Void, TaskResult<Void>> {
        private final Context context;
        /**
         * Null while no started activity is attached; each callback checks before use.
         */
        private BaseActivity listener;
        
        public StorageCheckTask(Context context, BaseActivity listener) {
            super();
            this.context = context;
            this.listener = listener;
        }
        
        public BaseActivity getListener() {
            return listener;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread, so the HUD can be shown here before the
            // background work starts.
            if (listener != null) {
                listener.showProgress(
                    listener.getString(R.string.msg_long_wait),
                    listener.getString(R.string.msg_long_wait_details));
            }
            Logger.log(Logger.debug, "SDcard posting sticky storage changed - before change");
            
            // Posted sticky, before the switch, so an activity that registers later still receives
            // it.
            EventBus.getDefault().postSticky(new StorageChangeEvent("INTERNAL_STORAGE"));
        }
        
        public void setListener(BaseActivity listener) {
            this.listener = listener;
        }
        
        @Override
        protected TaskResult<Void> doInBackground(Void... params) {
            // switch to internal storage unless already using it
            if (!StorageMgr.isCARSLInternalStorage()) {
                // The flag is false for the whole change and set back to true afterwards, also
                // when changeCARSL throws, since the IOException is caught inside.
                synchronized (TellApplication.MDTinitialized) {
                    TellApplication.MDTinitialized.set(false); // don't let anyone run!
                    Logger.log(
                        4, "SDcard not present and the current setting points sd card, forcing switch to internal storage");
                    StorageMgr mgr = StorageMgr.get(this.context);
                    try {
                        mgr.changeCARSL("INTERNAL_STORAGE");
                    } catch (IOException e) {
                        // The failure is logged and reported to Crashlytics; the task still
                        // completes normally.
                        Logger.log(Log.WARN, "COULD NOT CHANGE CARSL", e);
                        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(
                            "changing CARLS to internal on SD eject");
                        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(
                            e);
                    }
                    TellApplication.MDTinitialized.set(true);
                    Logger.log(Logger.trace, "SDcard finish task change storage to internal");
                }
            }
            // The result carries nothing and onPostExecute does not read it.
            return new TaskResult<Void>();
        }
        
        @Override
        protected void onPostExecute(TaskResult<Void> result) {
            // allow a new check to start
            if (storageCheckAsyncTask == this) {
                storageCheckAsyncTask = null;
            }
            // Dismisses the progress of whichever activity is attached now, not of the one that
            // started the task.
            if (listener != null)
                listener.dismissProgress();
        }
    }
}
