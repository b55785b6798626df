/*
 * Base for download screens that react to losing connectivity. It registers itself as the shared
 * Reachability listener, and when the network drops it starts a countdown of about 30 seconds. If
 * the subclass still reports a download when the countdown ends and the internet is not
 * effectively reachable, a NoNetworkDialog is shown under the tag NO_NETWORK_DIALOG. Regaining the
 * network cancels the countdown, hides the inline tvDownloadError message and dismisses the
 * dialog. The dialog's buttons reveal that inline message, whose visibility is carried across
 * recreation in the saved state.
 */
package com.melvivik.tell.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;

import com.melvivik.tell.R;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.reachability.Reachability;

import dialogs.NoNetworkDialog;

public abstract class NoNetworkFragment extends AbstractFragment implements Reachability.ReachabilityListener, NoNetworkDialog.NoNetworkDialogListener {

    /**
     * Bundle key under which the inline message's visibility is written in onSaveInstanceState and
     * read back in restoreNoNetworkErrorVisibility.
     */
    private static final String STATE_NO_NETWORK_VISIBLE = "STATE_NO_NETWORK_VISIBLE";

    @BindView(R.id.tvDownloadError)
    TextView tvDownloadError;

    /**
     * The one countdown this fragment owns; every start cancels the previous one first, so
     * restarting never leaves two running from this fragment.
     */
    private CountDownTimer timer;

    protected void dismissNoNetworkDialog() {
        // Visible here means added to the fragment manager under the tag, not necessarily on
        // screen; the lookup is repeated and cast to NoNetworkDialog.
        if (isNoNetworkDialogVisible()) {
            ((NoNetworkDialog)getFragmentManager().findFragmentByTag("NO_NETWORK_DIALOG")).dismiss();
        }
    }

    protected boolean isNoNetworkDialogVisible() {
        FragmentManager fragmentManager = getFragmentManager();
        // Returns false when the fragment has no manager, for example while detached, so callers
        // treat that as no dialog.
        return fragmentManager != null && fragmentManager.findFragmentByTag("NO_NETWORK_DIALOG") != null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reachability keeps a single listener slot, so the most recently created fragment
        // receives the callbacks.
        Reachability.getInstance().listener = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopCounting();
        // Clears the slot only if no other fragment has taken it since, so destroying an older
        // screen does not silence a newer one.
        if (Reachability.getInstance().listener == this) {
            Reachability.getInstance().listener = null;
        }
    }

    @Override
    public void onDismissClicked() {
        setNoNetworkMsgVisible(true);
    }

    @Override
    public void onNetworkAvailable() {
        Logger.log(Logger.debug, "onNetworkAvailable");
        stopCounting();
        setNoNetworkMsgVisible(false);
        dismissNoNetworkDialog();
    }

    @Override
    public void onNetworkUnavailable() {
        Logger.log(Logger.debug, "onNetworkUnavailable; Start counting network inactivity...");
        startCountingNetworkUnavailability();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // VISIBLE stores true; GONE or INVISIBLE both store false, which restores as GONE.
        outState.putBoolean(STATE_NO_NETWORK_VISIBLE, tvDownloadError.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onSettingsClicked() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK opens the Wi-Fi settings screen in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        setNoNetworkMsgVisible(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            restoreNoNetworkErrorVisibility(savedInstanceState);
        }
    }

    protected void restoreNoNetworkErrorVisibility(@NonNull Bundle savedInstanceState) {
        setNoNetworkMsgVisible(savedInstanceState.getBoolean(STATE_NO_NETWORK_VISIBLE));
    }

    protected void setNoNetworkMsgVisible(final boolean value) {
        tvDownloadError.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    protected void showNoNetworkDialog() {
        // Cancels the timer first. The dialog is added at most once per tag and is skipped when
        // the fragment is detached. While the state is saved, the wait starts again instead.
        stopCounting();
        if (getFragmentManager() != null && getFragmentManager().isStateSaved()) {
            startCountingNetworkUnavailability();
        } else if (!isNoNetworkDialogVisible() && getFragmentManager() != null) {
            NoNetworkDialog.newInstance(getId()).show(getFragmentManager(), "NO_NETWORK_DIALOG");
        }
    }

    // Waits about 30 seconds, then shows the dialog if a download is still running without internet
    protected void startCountingNetworkUnavailability() {
        stopCounting();
        // 30100 ms in total with 1000 ms ticks; the ticks are ignored and only onFinish acts.
        timer = new CountDownTimer(30100L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Do nothing
            }

            @Override
            public void onFinish() {
                boolean isInternetEffectivelyReachable = Reachability.getInstance().isInternetEffectivelyReachable();
                Logger.log(Logger.debug, "Checking network state after 30sec; isInternetEffectivelyReachable " + isInternetEffectivelyReachable + " isDownloading " + isDownloading());
                // Both conditions are needed: no dialog when nothing is downloading, or when the
                // internet came back without onNetworkAvailable having cancelled the timer.
                if (isDownloading() && !isInternetEffectivelyReachable) {
                    showNoNetworkDialog();
                }
            }
        };
        timer.start();
    }

    protected void stopCounting() {
        // cancel() leaves the field set, and cancelling a finished or already cancelled
        // CountDownTimer has no effect, so this can be called any number of times.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Subclasses report whether a download is in progress; it is read only when the countdown
     * finishes.
     */
    protected abstract boolean isDownloading();
}
