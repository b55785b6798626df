/*
 * Base activity that rebuilds app state when a saved instance is restored. It first refreshes the
 * global SystemConfig handles and copies the saved Bundle into an MdtStateModule. Then it runs the
 * restore on a background thread and afterwards calls onPostRestoreInstanceState back on the UI
 * thread. Subclasses hook in through restoreAppState, which runs off the UI thread, and through
 * onPostRestoreInstanceState, which runs on it. The other lifecycle overrides log whether a
 * reachability receiver is registered and then defer to the parent class.
 */
package com.evsara.mdt.ui;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.evsara.mdt.config.SystemConfig;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.NetworkMgr;
import com.evsara.mdt.network.reachability.Reachability;
import com.evsara.mdt.utils.MdtStateModule;

import java.util.HashMap;
import java.util.Set;

public abstract class MDTAppCompatActivity extends MDTReachabilityActivity {
    /**
     * Static, so one value is shared by every instance of every subclass. It is a separate field
     * from the one with the same name in MDTReachabilityActivity.
     */
    private static Reachability mdtReachability;

    private void registerReachability() {
        // Holding the class lock makes the check and the registration one step, so among
        // concurrent callers only the first one to find the field null registers.
        synchronized (MDTAppCompatActivity.class) {
            Logger.log(Logger.debug, "registerReachability Activity {}, isReachability {}", this, isReachabilityRegistered());
            if (!isReachabilityRegistered()) {
                this.mdtReachability = NetworkMgr.getInstance().getMDTReachability();
                final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                this.registerReceiver(mdtReachability, filter);
                Logger.log(Logger.debug, "registerReachability Registered! Activity {}, isReachability {}", this, isReachabilityRegistered());
            }
        }
    }

    /**
     * Runs on RestoreMDTThread and does three things in order: it logs threads and the
     * initialization state, restores app state, and then asks NetworkMgr to check its daemons.
     */
    private void restoreMDT(final Bundle savedInstanceState, final MdtStateModule mdtStateModule) {
        this.printThreads();

        final boolean isInitialized = com.evsara.mdt.system.System.isSystemInitialized();
        Logger.log(Logger.debug, "System initialized? {}", isInitialized);

        restoreAppState(mdtStateModule);
        NetworkMgr
                .getInstance()
                .checkDaemons();
    }

    private void unregisterReachability() {
        synchronized (MDTAppCompatActivity.class) {
            Logger.log(Logger.debug, "unregisterReachability Activity {}, isReachability {}", this, isReachabilityRegistered());
            // The field is cleared even when unregisterReceiver throws, because both catch blocks
            // fall through to the reset below.
            if (isReachabilityRegistered()) {
                try {
                    this.unregisterReceiver(mdtReachability);
                } catch (IllegalArgumentException e) {
                    Logger.log(Logger.error, "IllegalArgumentException in unregister receiver, mdtReachability={}", mdtReachability, e);
                } catch (Exception e) {
                    Logger.log(Logger.error, "Exception in unregister receiver", e);
                }
                mdtReachability = null;
                Logger.log(Logger.debug, "unregisterReachability Unregistered! Activity {}, isReachability {}", this, isReachabilityRegistered());
            }
        }
    }

    protected boolean isReachabilityRegistered() {
        return mdtReachability != null;
    }

    @Override
    protected void onDestroy() {
        Logger.log(Logger.debug, "onDestroy Activity {}, isReachability {}", this, isReachabilityRegistered());
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Logger.log(Logger.debug, "onPostCreate Activity {}, isReachability {}", this, isReachabilityRegistered());
    }

    /**
     * Runs on the UI thread after restoreAppState has returned; the default version only logs.
     */
    protected void onPostRestoreInstanceState() {
        Logger.log(Logger.debug, "onPostRestoreInstaceState Activity {}, isReachability {}", this, isReachabilityRegistered());
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.log(Logger.debug, "onRestoreInstance Activity {}, isReachability {}", this, isReachabilityRegistered());

        // Set before the restore thread starts, and Thread.start makes these writes visible to
        // that thread.
        SystemConfig.context = this.getApplicationContext();
        SystemConfig.packageManager = this.getPackageManager();
        SystemConfig.assetManager = this.getAssets();
        SystemConfig.packageName = this.getPackageName();

        final HashMap<String, Object> rawMap = new HashMap<>();
        // Copies every Bundle entry into a plain map, leaving values uncast, for MdtStateModule.
        for (final String key : savedInstanceState.keySet()) {
            Object value = savedInstanceState.get(key);
            rawMap.put(key, value);
        }

        final MdtStateModule mdtStateModule = new MdtStateModule(rawMap);

        // Restore off the UI thread, then notify on the UI thread when done
        final Thread restoreMDTThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.log(Logger.debug, "restoreMDT is called");
                restoreMDT(savedInstanceState, mdtStateModule);

                MDTAppCompatActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MDTAppCompatActivity.this.onPostRestoreInstanceState();
                    }
                });
            }
        }, "RestoreMDTThread");

        restoreMDTThread.start();

        // The restore may still be running when this method returns.
        Logger.log(Logger.debug, "onRestoreInstanceState TestSession");
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.log(Logger.debug, "onSavedInstanceState Activity {}, isReachability {}", this, isReachabilityRegistered());
    }

    @Override
    protected void onStop() {
        Logger.log(Logger.debug, "onStop Activity {}, isReachability {}", this, isReachabilityRegistered());
        super.onStop();
    }

    public void printThreads() {
        Logger.log(Logger.info, "THREAD INFO:");
        // Takes a snapshot of live threads from getAllStackTraces and copies it into an array
        // before logging.
        final Set<Thread> threadSet = Thread.getAllStackTraces().keySet();
        final Thread[] threadArray = threadSet.toArray(new Thread[threadSet.size()]);

        for (final Thread thread : threadArray) {
            Logger.log(Logger.debug, "Thread with description:{} {}", thread.getName(), thread.toString());
        }
    }

    /**
     * Called on RestoreMDTThread; the default version only logs, and subclasses override it to
     * rebuild their state.
     */
    protected void restoreAppState(final MdtStateModule mdtStateModule) {
        Logger.log(Logger.debug, "restoreAppState Activity {}, isReachability {}", this, isReachabilityRegistered());
    }
}
