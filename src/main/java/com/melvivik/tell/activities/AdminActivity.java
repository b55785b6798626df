/*
 * Runs a short, numbered sequence of admin screens inside one activity and reports the outcome to
 * whoever started it. The AdminState in the start intent sets how many steps there are and which
 * fragment each step shows. onCreate builds one empty bullet and one filled bullet per step and
 * shows the first fragment. The public methods loadNextFragment, tryAgain and restartTest advance
 * or end the flow with different results. A reason set through setAdminControlState adds a
 * resumed-state notification on finish. The step index survives recreation through the saved
 * instance state, and a SoftKeyboardManager handles the keyboard and back presses.
 */
package com.melvivik.tell.activities;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.admins.AdminBaseFragment;
import com.melvivik.tell.fragments.admins.AdminChooseResolutionFragment;
import com.melvivik.tell.fragments.admins.AdminCodeFragment;
import com.melvivik.tell.fragments.admins.AdminReasonFragment;
import com.melvivik.tell.fragments.admins.AdminTryAgainFragment;
import com.melvivik.tell.test.TELLTestMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.NetworkMgr;

import app.keyboard.KeyboardController;
import app.keyboard.KeyboardVisibilityListener;
import app.keyboard.SoftKeyboardManager;

public class AdminActivity extends AppCompatActivity implements KeyboardController, KeyboardVisibilityListener {

    /**
     * Carries the AdminState under "ADMIN_STATE". onCreate reads it back with getSerializableExtra
     * and uses it at once, so the extra is required to launch the activity.
     */
    public static class AdminStartIntent extends Intent {
        public AdminStartIntent(AdminState state, Context context) {
            super(context, AdminActivity.class);
            putExtra("ADMIN_STATE", state);
        }
    }

    /**
     * Its name() is the text sent in the RESUMED notification and put under "AdminControlState" in
     * the finishing result.
     */
    public enum ResumeReason {
        EMERGENCY, TIME_ENDED, STUDENT, OTHER,
    }

    /**
     * Each constant describes one admin flow: the fragment for each step index, the step count
     * that bounds currentSteppe, two description string resources and a label for logs. Every
     * constant except TEST has two steps: step 0 shows the code fragment and any later step shows
     * a try-again fragment for that same state.
     */
    public enum AdminState {
        VOLUME_CALIBRATION_NO_ADJUSTMENT {
            @Override
            public AdminBaseFragment getFragmentForSteppe(final int currentSteppe) {
                switch (currentSteppe) {
                    case 0:
                        return AdminCodeFragment.newInstance();
                    default:
                        return AdminTryAgainFragment.newInstance(AdminState.VOLUME_CALIBRATION_NO_ADJUSTMENT);
                }
            }

            @Override
            public int getNumberOfSteppes() {
                return 2;
            }

            @Override
            public int getFirstDescriptionResId() {
                return R.string.admin_volcalib_no_adjust_desc1;
            }

            @Override
            public int getSecondDescriptionResId() {
                return R.string.admin_volcalib_no_adjust_desc2;
            }

            @Override
            public String getLogDescription() {
                return "NO_SLIDER_ADJUSTMENT";
            }
        },
        VOLUME_CALIBRATION_ZERO {
            @Override
            public AdminBaseFragment getFragmentForSteppe(final int currentSteppe) {
                switch (currentSteppe) {
                    case 0:
                        return AdminCodeFragment.newInstance();
                    default:
                        return AdminTryAgainFragment.newInstance(AdminState.VOLUME_CALIBRATION_ZERO);
                }
            }

            @Override
            public int getNumberOfSteppes() {
                return 2;
            }

            @Override
            public int getFirstDescriptionResId() {
                return R.string.admin_volcalib_desc1;
            }

            @Override
            public int getSecondDescriptionResId() {
                return R.string.admin_volcalib_desc2;
            }

            @Override
            public String getLogDescription() {
                return "VOLUME_ZERO";
            }
        },
        MIC_CALIBRATION {
            @Override
            public AdminBaseFragment getFragmentForSteppe(final int currentSteppe) {
                switch (currentSteppe) {
                    case 0:
                        return AdminCodeFragment.newInstance();
                    default:
                        return AdminTryAgainFragment.newInstance(AdminState.MIC_CALIBRATION);
                }
            }

            @Override
            public int getNumberOfSteppes() {
                return 2;
            }

            @Override
            public int getFirstDescriptionResId() {
                return R.string.admin_miccalib_desc1;
            }

            @Override
            public int getSecondDescriptionResId() {
                return R.string.admin_miccalib_desc2;
            }

            @Override
            public String getLogDescription() {
                return "VOICE_TOO_LOW";
            }
        },
        POST_CALIBRATION_NO_TOUCH {
            @Override
            public AdminBaseFragment getFragmentForSteppe(final int currentSteppe) {
                switch (currentSteppe) {
                    case 0:
                        return AdminCodeFragment.newInstance();
                    default:
                        return AdminTryAgainFragment.newInstance(AdminState.POST_CALIBRATION_NO_TOUCH);
                }
            }

            @Override
            public int getNumberOfSteppes() {
                return 2;
            }

            @Override
            public int getFirstDescriptionResId() {
                return R.string.admin_next_desc1;
            }

            @Override
            public int getSecondDescriptionResId() {
                return R.string.admin_next_desc2;
            }

            @Override
            public String getLogDescription() {
                return "POST_CALIBRATION_NEXT_NOT_TOUCHED";
            }
        },
        /**
         * Has three steps: 0 shows the code fragment, 1 the resolution choice and 2 the reason.
         * Any other index also falls back to the code fragment. Its description ids are 0, meaning
         * no string resource.
         */
        TEST {
            @Override
            public AdminBaseFragment getFragmentForSteppe(final int currentSteppe) {
                switch (currentSteppe) {
                    case 1:
                        return AdminChooseResolutionFragment.newInstance();
                    case 2:
                        return AdminReasonFragment.newInstance();
                    default:
                        return AdminCodeFragment.newInstance();
                }
            }

            @Override
            public int getNumberOfSteppes() {
                return 3;
            }

            @Override
            public int getFirstDescriptionResId() {
                return 0;
            }

            @Override
            public int getSecondDescriptionResId() {
                return 0;
            }

            @Override
            public String getLogDescription() {
                return "NO_DESC";
            }
        };

        /**
         * currentSteppe is 0-based, and an index past the listed cases falls into each constant's
         * default branch.
         */
        public abstract AdminBaseFragment getFragmentForSteppe(final int currentSteppe);

        /**
         * loadNextFragment finishes once currentSteppe reaches this value, and onCreate creates
         * this many bullets of each kind.
         */
        public abstract int getNumberOfSteppes();

        public abstract int getFirstDescriptionResId();

        public abstract int getSecondDescriptionResId();

        public abstract String getLogDescription();
    }

    @BindView(R.id.llEmptyStepContainer) protected LinearLayout llEmptyStepContainer;
    @BindView(R.id.llFilledStepContainer) protected LinearLayout llFilledStepContainer;
    @BindView(R.id.svAdminActivity) protected ScrollView scrollView;
    @BindView(R.id.flAdminFragmentContainer) protected FrameLayout fragmentContainer;
    private AdminState adminState;
    /**
     * 0-based index of the step on screen, which is also the highest filled bullet. It is saved in
     * onSaveInstanceState and restored in onCreate.
     */
    private int currentSteppe = 0;

    /**
     * Stays null unless setAdminControlState is called. While null, finishing sends no
     * notification and the result carries no AdminControlState extra.
     */
    private ResumeReason adminControlState;

    private SoftKeyboardManager keyboardController;

    /**
     * Uses the current access code as the session id and the current pin, both from the
     * TELLTestMgr singleton, and finishes whether or not a notification was sent. Callers set the
     * result before calling this, because finish() delivers whatever result is set at that moment.
     */
    private void sendNotificationAndFinish() {
        if (null != adminControlState) {
            final String pin = TELLTestMgr.getInstance().getCurrentPin();
            final String sessionId = TELLTestMgr.getInstance().getCurrentAccessCode();
            final String testState = adminControlState.name();
            NetworkMgr.getInstance().getTestStateUpdateMgr().sendResumedStateNotification(sessionId, pin, testState);
            Logger.log(Logger.info, "sending RESUMED state update notification " + testState);
        }
        finish();
    }

    @Override
    public void addKeyboardListener(final KeyboardVisibilityListener keyboardListener) {
        keyboardController.addListener(keyboardListener);
    }

    @Override
    public void attachKeyboard(final View keyboard) {
        keyboardController.attachToView(keyboard);
    }

    @Override
    public void hideKeyboard() {
        // Hiding goes through the manager's back handling, the same path as the activity's back
        // button.
        keyboardController.onBackPressed();
    }

    /*
     * Switches current fragment inside AdminActivity with next one
     * specified by combination of currentSteppe & state of adminState or finishes this activity if we are at last steppe.
     */
    public void loadNextFragment() {
        // The index is incremented first, then compared. For TEST (3 steps), calls move 0→1
        // (resolution), then 1→2 (reason), and the third call reaches 3 and finishes. A two-step
        // calibration state finishes on its second call.
        currentSteppe++;
        if (currentSteppe >= adminState.getNumberOfSteppes()) {
            // Both this path and tryAgain return RESULT_OK; they differ only by their extras,
            // "AdminControlState" here and "ResultStateKey" there.
            final Intent i = new Intent();
            if (null != adminControlState) {
                i.putExtra("AdminControlState", adminControlState.name());
            }
            setResult(RESULT_OK, i);
            sendNotificationAndFinish();
        } else {
            // Uses replace rather than add, so only one admin fragment sits in the container.
            // Later fragments are tagged AdminBaseFragment.TAG, while the first one, added in
            // onCreate, uses "AdminCodeTag".
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.flAdminFragmentContainer, adminState.getFragmentForSteppe(currentSteppe), AdminBaseFragment.TAG)
                    .commit();

            // The bullet index equals the new step, which is below the step count here, and
            // onCreate adds one filled bullet per step.
            final View newFilledStep = llFilledStepContainer.getChildAt(currentSteppe);
            // Alpha is set to 0 before the view is made visible, so it does not appear at full
            // opacity. It then fades to 1 over 500 ms after a 500 ms delay.
            newFilledStep.setAlpha(0F);
            newFilledStep.setVisibility(View.VISIBLE);
            final ObjectAnimator newStepAnim = ObjectAnimator.ofFloat(newFilledStep, "alpha", 1.0f);
            newStepAnim.setDuration(500);
            newStepAnim.setRepeatCount(0);
            newStepAnim.setStartDelay(500);
            newStepAnim.start();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default finish on back does not happen here; the back press
        // goes only to the keyboard manager.
        keyboardController.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Created before super.onCreate, where saved fragments are re-created, so the field is
        // already set if any of them reach the KeyboardController methods.
        keyboardController = new SoftKeyboardManager();
        super.onCreate(savedInstanceState);
        DataBindingUtil.setContentView(this, R.layout.activity_admin);
        ButterKnife.bind(this);
        keyboardController.init(this);

        // Keeps the display on for the whole admin flow.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        adminState = (AdminState) getIntent().getSerializableExtra("ADMIN_STATE");

        /* CREATE MARKED & EMPTY BULLETS FOR NUMBER OF STEPS FROM ADMINSTATE */
        final LayoutInflater inflater = getLayoutInflater();
        // Child i of each container stands for step i. For example, TEST gives three empty and
        // three filled bullets in matching order.
        for (int i = 0; i < adminState.getNumberOfSteppes(); i++) {
            final View emptyStep = inflater.inflate(R.layout.empty_steppe, null);
            llEmptyStepContainer.addView(emptyStep);
            final View filledStep = inflater.inflate(R.layout.filled_steppe, null);
            llFilledStepContainer.addView(filledStep);
        }

        // On a fresh start only the first bullet is marked and the step-0 fragment is added. After
        // recreation the fragment manager restores the fragment itself, so only the bullets need
        // rebuilding.
        if (savedInstanceState == null) {
            llFilledStepContainer.getChildAt(0).setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flAdminFragmentContainer, adminState.getFragmentForSteppe(currentSteppe), "AdminCodeTag")
                    .commit();
        } else {
            // Bullets 0 through the restored index, inclusive, are then marked. For example, a
            // saved step 2 marks three bullets.
            currentSteppe = savedInstanceState.getInt("STATE_currentSteppe_KEY");

            /* SET ALL PREVIOS BULLETS AS MARKED */
            for (int i = 0; i <= currentSteppe; i++) {
                llFilledStepContainer.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }

        // Registers the activity itself, so onKeyboardShown is called and can scroll the form.
        addKeyboardListener(this);
    }

    @Override
    public void onKeyboardHidden(final KeyboardView keyboardView) {

    }

    @Override
    public void onKeyboardShown(final KeyboardView keyboardView) {
        // Posting runs the scroll after work already queued on the view, such as the layout for
        // the shown keyboard. FOCUS_DOWN then scrolls to the bottom of the content.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("STATE_currentSteppe_KEY", currentSteppe);
    }

    @Override
    public void removeKeyboardListener(final KeyboardVisibilityListener keyboardListener) {
        keyboardController.removeListener(keyboardListener);
    }

    /*
     * Sets a cancelled result and finishes AdminActivity.
     */
    public void restartTest() {
        // No extras are attached. A reason set earlier is still sent by sendNotificationAndFinish.
        setResult(RESULT_CANCELED);
        sendNotificationAndFinish();
    }

    /*
     * Stores the reason that is reported in the RESUMED state notification when this activity finishes.
     */
    public void setAdminControlState(final ResumeReason resumeReason) {
        adminControlState = resumeReason;
    }

    /*
     * Sets resultIntent with new state (which decides what should be shown next)
     * and finishes itself.
     */
    public void tryAgain(final AdminState state) {
        final Intent i = new Intent();
        // AdminState is an enum and therefore Serializable, which lets it travel as an intent
        // extra.
        i.putExtra("ResultStateKey", state);
        setResult(RESULT_OK, i);
        sendNotificationAndFinish();
    }
}
