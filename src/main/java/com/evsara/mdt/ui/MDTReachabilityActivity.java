/*
 * Base activity that keeps one connectivity-change receiver, taken from NetworkMgr, registered
 * while an activity is in the foreground. onResume registers it, but only once the system is
 * initialized, and onPause unregisters it. A static field shared by all instances acts as the
 * registered flag, and a class-wide lock guards it.
 */
package com.evsara.mdt.ui;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AppCompatActivity;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.NetworkMgr;
import com.evsara.mdt.network.reachability.Reachability;

public abstract class MDTReachabilityActivity extends AppCompatActivity {
    /**
     * A null value means no receiver is registered, and every subclass instance sees the same
     * value.
     */
    private static Reachability mdtReachability;

    private void registerReachability() {
        synchronized (MDTReachabilityActivity.class) {
            Logger.log(Logger.debug, "registerReachability Activity {}, isReachability {}", this, isReachabilityRegistered());
            // Skips registration when a receiver is already registered, so resuming a second
            // activity does not register it twice.
            if (!isReachabilityRegistered()) {
                this.mdtReachability = NetworkMgr.getInstance().getMDTReachability();
                final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                this.registerReceiver(mdtReachability, filter);
                Logger.log(Logger.debug, "registerReachability Registered! Activity {}, isReachability {}", this, isReachabilityRegistered());
            }
        }
    }

    private void unregisterReachability() {
        synchronized (MDTReachabilityActivity.class) {
            Logger.log(Logger.debug, "unregisterReachability Activity {}, isReachability {}", this, isReachabilityRegistered());
            if (isReachabilityRegistered()) {
                try {
                    this.unregisterReceiver(mdtReachability);
                } catch (IllegalArgumentException e) {
                    Logger.log(Logger.error, "IllegalArgumentException in unregister receiver, mdtReachability={}", mdtReachability, e);
                } catch (Exception e) {
                    Logger.log(Logger.error, "Exception in unregister receiver", e);
                }
                // Cleared even if unregistering threw, so the next onResume tries to register
                // again.
                mdtReachability = null;
                Logger.log(Logger.debug, "unregisterReachability Unregistered! Activity {}, isReachability {}", this, isReachabilityRegistered());
            }
        }
    }

    protected boolean isReachabilityRegistered() {
        return mdtReachability != null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters on every pause, which pairs with the registration in onResume.
        unregisterReachability();
        Logger.log(Logger.debug, "onPause Activity {}, isReachability {}", this, isReachabilityRegistered());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log(Logger.debug, "onResume Activity {}, isReachability {}", this, isReachabilityRegistered());
        // If the system is not initialized yet, nothing is registered until a later onResume finds
        // it initialized.
        if (com.evsara.mdt.system.System.isSystemInitialized()) {
            registerReachability();
        }
    }
}
