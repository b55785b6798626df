/*
 * Shows the end-of-test screen and, unless the test was cancelled, the upload of its answers.
 * prepareView reads the cancelled flag from the arguments set by newInstance, shows the saved
 * upload state for the current pin, and registers the fragment with the upload status manager,
 * which then reports progress through updateUploadProgress. Progress callbacks are posted to the
 * fragment's handler before they touch any view. A finished upload starts PulseAnimator and a
 * timed chain that pulses the status text, hides it and finally signs out. onDestroyView drops
 * every pending handler task and unregisters the fragment only if it is still the registered
 * delegate.
 */
package com.melvivik.tell.fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvivik.tell.R;
import com.melvivik.tell.test.TELLTestMgr;
import com.evsara.mdt.network.NetworkMgr;
import com.evsara.mdt.test.UploadState;
import com.evsara.mdt.utils.UploadProgressDelegate;
import com.evsara.mdt.utils.UploadStatusMgr;

import java.util.List;

import app.font.FontManager;

public class TestDoneFragment extends AbstractFragment implements UploadProgressDelegate {
    public static final String TAG = "TestDoneFragment";

    @BindView(R.id.llDownloadContainer)
    protected View llDownloadContainer;
    @BindView(R.id.pbDownloadProgress)
    protected ProgressBar pbDownloadProgress;
    @BindView(R.id.tvDownloadProgress)
    protected TextView tvDownloadProgress;
    @BindView(R.id.tvTestDoneDesc)
    TextView tvTestDoneDesc;

    /**
     * Set from the arguments in prepareView; when true, no upload state is shown and
     * uploadStatusMgr stays null.
     */
    private boolean canceled;
    /**
     * All delayed and posted work goes through this handler, which is bound to the thread that
     * builds the fragment, so onDestroyView can drop all of it in one call.
     */
    private Handler handler = new Handler();
    private UploadStatusMgr uploadStatusMgr;

    /**
     * Callers must build the fragment here, because prepareView reads the TEST_CANCELLED argument
     * from a bundle that only this method sets.
     */
    public static Fragment newInstance(boolean testCancelled) {
        Fragment fragment = new TestDoneFragment();
        Bundle args = new Bundle(1);
        args.putBoolean("TEST_CANCELLED", testCancelled);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_test_done;
    }

    @Override
    public void onDestroyView() {
        // Removing every callback also cancels a pending automatic sign-out, so leaving the screen
        // early never finishes the activity later.
        handler.removeCallbacksAndMessages(null);

        super.onDestroyView();

        // The identity check leaves alone a delegate that another screen has registered since; in
        // the cancelled case the fragment never registered at all.
        if (!canceled && uploadStatusMgr != null && uploadStatusMgr.getProgressDelegate() == this) {
            uploadStatusMgr.setProgressDelegate(null);
        }
    }

    /**
     * Called from prepareView and from progress callbacks; each call starts its own pulse and its
     * own timed chain.
     */
    private void uploadComplete() {

        PulseAnimator animator = new PulseAnimator();
        animator.start();

        // Timeline from the call: fades of the text start at 2.5 s, 5 s and 7.5 s; at 7.5 s the
        // text is hidden and sign-out is scheduled for 27.5 s.
        handler.postDelayed(new Runnable() {

            private int run = 0;

            @Override
            public void run() {
                // Once the fragment is detached, all work is skipped, including rescheduling,
                // which ends the chain.
                if (TestDoneFragment.this.isAdded()) {
                    // fade the upload text out and then back in
                    tvDownloadProgress.animate()
                            .alpha(0)
                            .setDuration(1000)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    // The end action runs a second later, when the views may
                                    // already have been unbound.
                                    if (tvDownloadProgress != null) {
                                        tvDownloadProgress.animate()
                                                .alpha(1)
                                                .setDuration(1000)
                                                .start();
                                    }
                                }
                            })
                            .start();

                    // run again every 2.5 sec two more times, then hide the text and sign out after 20 sec
                    if (run++ <= 1) {
                        // The counter is compared before it is incremented, so the values 0 and 1
                        // repost and the third run, with 2, takes the else branch.
                        handler.postDelayed(this, 2500);
                    } else {
                        tvDownloadProgress.setVisibility(View.GONE);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Signs out the same way the button does.
                                onSignOutClicked();
                            }
                        }, 20000);
                    }
                }
            }
        }, 2500);
    }

    @OnClick(R.id.btnSignOut)
    public void onSignOutClicked() {
        TELLTestMgr.getInstance().resetCurrentTest();
        getActivity().finish();
    }

    @Override
    public void prepareView(View rootView, Bundle savedInstanceState) {

        Bundle args = getArguments();
        // getArguments() is null unless the fragment came from newInstance.
        canceled = args.getBoolean("TEST_CANCELLED");

        tvTestDoneDesc.setTypeface(FontManager.getInstance().get("HelveticaTextbookBold"));

        if (canceled) {
            tvTestDoneDesc.setText(R.string.test_done_cancelled);
        } else {
            tvTestDoneDesc.setText(R.string.test_done);
            uploadStatusMgr = NetworkMgr.getInstance().getUploadStatusMgr();

            // Only states whose pin equals the current pin are acted on, and every match shows the
            // container.
            List<UploadState> uploadStates = TELLTestMgr.getInstance().getUploadStatusInfo(TELLTestMgr.getInstance().getCurrentAccessCode());
            if (!uploadStates.isEmpty()) {
                String currentPin = TELLTestMgr.getInstance().getCurrentPin();
                for (UploadState state : uploadStates) {
                    if (state.getPin().equals(currentPin)) {
                        llDownloadContainer.setVisibility(View.VISIBLE);

                        // TEST_UNFINISHED is handled like COMPLETE; any other status leaves the
                        // container shown with the layout's default progress views.
                        switch (state.getUploadStatus()) {
                            case PENDING:
                                pbDownloadProgress.setVisibility(View.GONE);
                                tvDownloadProgress.setText(R.string.upload_answers_pending);
                                break;

                            case TEST_UNFINISHED:
                            case COMPLETE:
                                uploadComplete();
                                break;
                        }
                    }
                }
            }
            // Registered after the saved state is shown, so later progress reports overwrite it.
            uploadStatusMgr.setProgressDelegate(this);
        }
    }

    @Override
    public void updateUploadProgress(final String pin, final int uploadedCount, final int totalCount) {
        // Views are touched only inside the posted task, on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A post made while the view was being destroyed can still arrive after unbind.
                if (llDownloadContainer == null) {
                    return;
                }
                llDownloadContainer.setVisibility(View.VISIBLE);

                // Example: 3 of 10 sets the bar to max 10 and progress 3 and formats the text with
                // 3 and 10; 10 of 10, or 0 of 0, counts as finished.
                if (uploadedCount < totalCount) {
                    pbDownloadProgress.setVisibility(View.VISIBLE);
                    pbDownloadProgress.setMax(totalCount);
                    pbDownloadProgress.setProgress(uploadedCount);
                    tvDownloadProgress.setText(getString(R.string.upload_answers_progress, uploadedCount, totalCount));
                } else {
                    uploadComplete();
                }
            }
        });
    }

    /**
     * Fades the bar and the text from 1 to 0 over one second, then, reversed once, brings only the
     * text back from 0 to 1, two seconds in all.
     */
    private class PulseAnimator extends ValueAnimator implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

        /**
         * Set at the reversal so onAnimationUpdate stops fading the bar, which is hidden by then.
         */
        private boolean repeat = false;

        public PulseAnimator() {
            setFloatValues(1.0f, 0.0f);
            addListener(this);
            addUpdateListener(this);
            setRepeatCount(1);
            setRepeatMode(ValueAnimator.REVERSE);
            setDuration(1000);
        }

        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            // At the turn the bar disappears and the text switches to the completed message while
            // it is invisible, so it fades back in with the new wording.
            repeat = true;
            if (pbDownloadProgress != null) {
                pbDownloadProgress.setVisibility(View.GONE);
                tvDownloadProgress.setText(R.string.upload_answers_complete);
            }

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Applies the same final state again when the animation ends.
            if (pbDownloadProgress != null) {
                pbDownloadProgress.setVisibility(View.GONE);
                tvDownloadProgress.setText(R.string.upload_answers_complete);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            float value = (Float) animator.getAnimatedValue();
            // A null bar means the views were unbound, so the animator cancels itself instead of
            // touching them.
            if (pbDownloadProgress != null) {
                if (!repeat) {
                    pbDownloadProgress.setAlpha(value);
                }
                tvDownloadProgress.setAlpha(value);
            } else {
                cancel();
            }
        }
    }
}
