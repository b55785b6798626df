/*
 * Hosts one child test fragment at a time, along with the controls shared around it: next button,
 * timer, pagination dots, section steppes bar, mic level, speaker and volume bar. Each item is
 * loaded by an asynchronous PrepareTestTask started in prepareNextItem. Its result arrives through
 * onPrepareTestFinished or a sticky event read in checkIfTestPrepared, and handleTestSwitch then
 * swaps the child fragment and updates the controls. While the fragment is paused or the test is
 * stopped, a result is parked in the static dto and replayed by checkTestSwitch on resume. The
 * child reports back through the host callbacks, and testItemCompleted starts the next
 * preparation; pauses are counted and timed so a later resume can open the admin screen.
 */
package com.melvivik.tell.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melvivik.tell.R;
import com.melvivik.tell.activities.AdminActivity;
import com.melvivik.tell.activities.TestDoneActivity;
import com.melvivik.tell.components.MicLevelView;
import com.melvivik.tell.components.PaginationView;
import com.melvivik.tell.components.SpeakerView;
import com.melvivik.tell.components.SteppesBarView;
import com.melvivik.tell.components.TimerView;
import com.melvivik.tell.components.VolumeSeekBarView;
import com.melvivik.tell.test.TELLTestMgr;
import com.melvivik.tell.test.TellTest;
import com.melvivik.tell.fragments.tests.BaseTestFragment;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.media.MediaManager;
import com.evsara.mdt.network.NetworkMgr;
import com.evsara.mdt.test.ExecutionUnit;
import com.evsara.mdt.test.Test;
import com.evsara.mdt.test.TestMgr;
import com.evsara.mdt.test.responses.Response;

import app.storage.async.PrepareTestTask;
import app.storage.async.TestTaskManager;
import dialogs.ErrorDialog;
import app.flags.BuildFlags;
import app.font.ErrorMessages;
import app.font.SoundPlayer;
import app.item.ItemRepresentation;
import app.item.TestItem;
import storage.StorageChangeEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * A fragment taking care of the test progression.
 */
public class TestContainerFragment extends AbstractFragment implements BaseTestFragment.TestHostCallbacks, PrepareTestTask.PrepareTestListener, TimerView.TimerCallback, ErrorDialog.ErrorDialogListener {

	/**
	 * Used both as the dialog's message tag and as its tag in the fragment manager.
	 */
	private static final String ERROR_DIALOG_TAG = "TestContainerFragment";

	/** Next button. */
	@BindView(R.id.btnNext) protected View btnNext;

	/** Microphone level view. */
	@BindView(R.id.mlvMic) protected MicLevelView mlvMic;

	/** Timer. */
	@BindView(R.id.tvTimer) protected TimerView tvTimer;

	/** Pagination of the items within the containing test. */
	@BindView(R.id.pvPagination) protected PaginationView pvPagination;

	/** Speaker - defining the state of audio. */
	@BindView(R.id.svSpeaker) protected SpeakerView svSpeaker;

	/** Steppes bar showing the sections of the test and the progression through them. */
	@BindView(R.id.sbvSteppes) protected SteppesBarView sbvSteppes;

	/** Volume seekbar. */
	@BindView(R.id.sbVolume) protected VolumeSeekBarView sbVolume;

	/**
	 * Records whether media was playing at the last onPause, so resumeAll resumes media only in
	 * that case.
	 */
	private boolean mediaPaused = false;

	/**
	 * One-based index of the active pagination dot; reset to 1 whenever a new item representation
	 * starts, and advanced within the same representation.
	 */
	private int currentPaginationIndex = 1;
	private int prevPaginationIndex = 1;
	/**
	 * Representation of the child currently shown; null before the first switch, which forces the
	 * pagination reset branch in handleTestSwitch.
	 */
	private ItemRepresentation prevRepresentation;
	private int prevSectionNum;
	/**
	 * The child test fragment receiving next-button, timer and calibration calls; replaced on
	 * every successful test switch.
	 */
	private BaseTestFragment currentFragment;
	/**
	 * Per-section colours, indexed by section number minus one; obtained in prepareView and
	 * recycled in onDestroyView.
	 */
	private TypedArray colorsArray;
	/**
	 * Per-section next-button drawables, indexed the same way as colorsArray.
	 */
	private TypedArray nextButtonArray;
	/**
	 * Task currently preparing the next item; this fragment is its listener until
	 * clearPrepareTestTask detaches it.
	 */
	private PrepareTestTask asyncPrepareTest;

	private static final String LOGGING_TAG = TestContainerFragment.class.getSimpleName();

	/**
	 * Kept alongside the view state so onResume can re-apply it with changeSpeakerIconState.
	 */
	private boolean speakerEnable;
	/**
	 * Last requested next-button state, re-applied at the end of onResume after resumeAll has
	 * disabled the button.
	 */
	private boolean nextButtonEnable;
	/**
	 * True from onPause (or restoreState) until the end of onResume; while set, finished
	 * preparations are deferred into dto instead of shown.
	 */
	private boolean inBackground;
	/**
	 * Suppresses the NO_ADMIN_ACTION notification on the resume that follows the admin screen;
	 * cleared at the end of each onResume.
	 */
	private boolean didShowAdmin;
	/**
	 * Number of counted pauses since the admin screen or a resume without admin checks; five
	 * triggers the admin screen.
	 */
	private int countInBackground = 0;
	/**
	 * elapsedRealtime at the last counted pause, or 0 when none is recorded.
	 */
	private long timeStartBackground = 0;
	/**
	 * Passed into each new PrepareTestTask and replaced by the value carried in each prepared
	 * result.
	 */
	private boolean startFlag;
	/**
	 * Set when the timer runs out so the next click finalizes with a system-next reason; cleared
	 * once the fragment moves on.
	 */
	private boolean timerEnded;
	/**
	 * Set by onStorageChange; once true, preparation, dialogs, admin screen and fragment commits
	 * are all skipped.
	 */
	private boolean stopTest;
	/**
	 * Static, so a deferred result outlives this instance and can be replayed by a recreated
	 * container.
	 */
	private static TestSwitchState dto = new TestSwitchState();
	private AudioManager audioManager;

	/**
	 * Previous item reported by the last finished preparation; canPrepareNextTest compares against
	 * it to avoid preparing the same item twice, and it is cleared on failure or cancel.
	 */
	private TestItem prevItem;

	/** Tag for log messages. */
	public static final String TAG = TestContainerFragment.class.getSimpleName();

	@Override
	public void adjustVolumeIfMuted() {
		sbVolume.adjustVolumeIfMuted();
	}

	@Override
	public void changeMicIconState(boolean rendering) {
		// Does nothing when the mic view is not bound.
		if (mlvMic != null) {
			if (rendering) {
				mlvMic.startMicLevelTracking();
			}
			else {
				mlvMic.stopMicLevelTracking();
			}
		}
	}

	@Override
	public void changeNextButtonState(boolean enable) {
		// The build flag forces the button on whatever the child asks for.
		if (BuildFlags.OVERRIDE_NEXT) {
			enable = true;
		}
		// Stored even when the button is not bound, so onResume can re-apply it later.
		nextButtonEnable = enable;

		if (btnNext != null) {
			btnNext.setEnabled(enable);
		}
	}

	@Override
	public void changeSpeakerIconState(boolean enable) {
		// Stored before the view check so the state survives a missing view and is re-applied in
		// onResume.
		speakerEnable = enable;
		if (svSpeaker != null) {
			if (enable) {
				svSpeaker.startAnimation();
			}
			else {
				svSpeaker.stopAnimation();
			}
		}
	}

	@Override
	public void changeTimerValue(int seconds) {
		if (tvTimer != null) {
			// Calibration tests run the timer without showing it.
			tvTimer.setShowTimer(!currentFragment.isCalibrationTest());
			// Seconds are converted to milliseconds, e.g. 45 becomes 45000.
			tvTimer.setTime(seconds*1000, 5000);
			tvTimer.start();
		}
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_test_container;
	}

	@Override
	public boolean nextButtonEnabled() {
		// Reads the live view rather than nextButtonEnable, so it reports false while the view is
		// unbound.
		if (btnNext != null) {
			return btnNext.isEnabled();
		}
		else {
			return false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Matches the request code used by showAdminActivity.
		if (requestCode == 23) {
			String reason = "";
			Test currentTest = TestMgr.getInstance().getCurrentTest();
			app.tell.model.TellTest testRepresentation = ((TellTest)currentTest).getTestRepresentation();
			TestItem testItem = (TestItem) TELLTestMgr.getInstance().getCurrentExecutionQueue().checkCurrentExecutionUnit().getTestItem();

			// Clearing both background counters keeps the next resume from reopening the admin
			// screen straight away.
			timeStartBackground = 0;
			countInBackground = 0;
			// the onResume that follows the admin screen sends no NO_ADMIN_ACTION notification
			didShowAdmin = true;

			// A cancelled admin screen is logged as START_NEW and ends the session by finishing
			// the activity.
			if (resultCode == Activity.RESULT_CANCELED) {
				reason = "START_NEW";
				String strGrade = "TEST_ADMIN_DISMISS Grade=" + testRepresentation.getGradeBand()
						+ ", ItemDescription=" + testItem.getTypeName()
						+ ", ItemGroupID=" + testItem.getGroupId()
						+ ", Reason/Action=" + reason;
				FirebaseCrashlytics.getInstance().log(strGrade);
				Logger.log(Logger.info, strGrade);
				getActivity().finish();
			}
			else if (data != null) {
				if (data.hasExtra("AdminControlState")) {
					reason = data.getStringExtra("AdminControlState");
					String strGrade = "TEST_ADMIN_DISMISS Grade=" + testRepresentation.getGradeBand()
							+ ", ItemDescription=" + testItem.getTypeName()
							+ ", ItemGroupID=" + testItem.getGroupId()
							+ ", Reason/Action=" + reason;
					FirebaseCrashlytics.getInstance().log(strGrade);
					Logger.log(Logger.info, strGrade);
				}
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Kept for onKeyDown, which adjusts the media stream itself.
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (asyncPrepareTest != null) {
			asyncPrepareTest.setPrepareTestListener(null);
		}

		if (colorsArray != null) {
			colorsArray.recycle();
			colorsArray = null;
		}
		if (nextButtonArray != null) {
			nextButtonArray.recycle();
			nextButtonArray = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed and change the music stream with no system sound or vibration;
		// every other key goes to the superclass.
		int action = event.getKeyCode();
		switch (action) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	@OnClick(R.id.btnNext)
	public void onNextClicked() {
		// Marked before the checks and reset on every exit path that does not wait for the sound
		// callback.
		currentFragment.setNextHandlingStarted(true);
		// A child that cannot finalize yet, or a stopped test, leaves the question open and only
		// clears the handling flag.
		if (currentFragment.canFinalizeQuestion(timerEnded) && !stopTest) {
			if (currentFragment.isLastQuestion() && !timerEnded) {
				// Selected only when the user taps on the last question, not when the timer fires
				// the click.
				btnNext.setSelected(true);
			}

			// Disabling the button and stopping the timer first keeps a second tap or a timer
			// expiry from finalizing the same question again.
			changeNextButtonState(false);
			tvTimer.stop();
			// The completion reason records whether the timer or the user triggered the move.
			currentFragment.finalizeQuestion(timerEnded ? Response.CompletionReason.RESPONSE_SYSTEM_NEXT
					: Response.CompletionReason.RESPONSE_USER_NEXT);
			hideKeyboard();
			try {
				if (doPlayNextButtonSound()) {
					SoundPlayer.getInstance().playSound(getContext(), "Sounds/TELL_next_transition_04.mp3", new SoundPlayer.CompletionListener() {
						@Override
						public void onPlaySoundComplete(String key) {
							Logger.log(Logger.debug, "{} next handling started bg?{} isSafe ?{} ", TAG, inBackground, isSafeFragment(currentFragment));
							// The sound ends asynchronously, so the child may have been removed or
							// detached by then; it only moves on if still safe.
							if (isSafeFragment(currentFragment)) {
								currentFragment.moveToNextQuestion(timerEnded);
								timerEnded = false;
								currentFragment.setNextHandlingStarted(false);
							}
						}
					});
				}
				else {
					currentFragment.moveToNextQuestion(timerEnded);
					timerEnded = false;
					currentFragment.setNextHandlingStarted(false);
				}
			}
			catch (IllegalStateException e) {
				Log.e(LOGGING_TAG, "Failed to play Next Sound.", e);
				moveOnWithoutSound();
				currentFragment.setNextHandlingStarted(false);
			}
			catch (Exception e) {
				Log.e(LOGGING_TAG, "Failed to play Next Sound.", e);
				moveOnWithoutSound();
				currentFragment.setNextHandlingStarted(false);
			}
		} else {
			currentFragment.setNextHandlingStarted(false);
		}
	}

	@Override
	public void onOkButtonClick(String messageTag) {
		// Closing the error dialog ends the whole activity.
		getActivity().finish();
	}

	@Override
	public void onPause() {
		// Focus is cleared before pausing so no focused input keeps the keyboard up across the
		// pause.
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			view.clearFocus();
		}

		super.onPause();
		inBackground = true;
		if (currentFragment != null) {
			// Only playing media is paused, and the flag tells resumeAll whether to resume it.
			mediaPaused = MediaManager.getInstance().isMediaPlaying();

			if (mediaPaused) {
				MediaManager.getInstance().pauseAll();
			}

			tvTimer.pause();
			// Pauses count toward the admin screen only when checkForAdmin applies, e.g. not
			// during calibration steps or TOC tests.
			if (checkForAdmin()) {
				countInBackground++;
				timeStartBackground  = SystemClock.elapsedRealtime();
			}
		}
	}

	@Override
	public void onPrepareTestCancelled() {
		dismissProgress();
		// Re-enabling Next lets the user retry, since canPrepareNextTest passes again once the
		// task is cleared.
		changeNextButtonState(true);
		clearPrepareTestTask();

		prevItem = null;
	}

	@Override
	public void onPrepareTestFailed(Exception exception) {
		Log.e(TAG, "Preparing next test failed", exception);

		dismissProgress();
		changeNextButtonState(true);
		// Builds a user-facing message from the exception, falling back to the generic
		// reading-test error.
		String errorMessage = ErrorMessages.create(exception, R.string.error_reading_test, getContext());
		showErrorDialog(errorMessage);
		clearPrepareTestTask();

		prevItem = null;
	}

	@Override
	public void onPrepareTestFinished(ItemRepresentation itemRepresentation, TestItem testItem, int numOfItems,
			int numOfQuestions, int sectionNumber, boolean dryRun, boolean startFlag, TestItem prevItem) {

		Logger.log(Logger.info, "{} prepare test finished background?{}", TAG, inBackground);
		// Stored before either path so a following testItemCompleted can detect a repeat of the
		// same item.
		this.prevItem = prevItem;

		// A result arriving while paused or stopped is parked with relaunchRequired set, and
		// checkTestSwitch replays it on the next resume.
		if (inBackground || stopTest) {
			dto.representation = itemRepresentation;
			dto.item = testItem;
			dto.numOfItems = numOfItems;
			dto.numOfQuestions = numOfQuestions;
			dto.sectionNumber = sectionNumber;
			dto.dryRun = dryRun;
			dto.startFlag = startFlag;
			dto.prevItem = prevItem;
			dto.relaunchRequired = true;
		} else {
			handleTestSwitch(itemRepresentation, testItem, numOfItems, numOfQuestions, sectionNumber, dryRun, startFlag);
		}
		// Clears the task on both paths so canPrepareNextTest allows the next preparation.
		clearPrepareTestTask();
	}

	@Override
	public void onPrepareTestStarted() {
		// A preparation starting after the test was stopped is cancelled at once; otherwise Next
		// stays disabled until the item loads.
		if (stopTest) {
			if (asyncPrepareTest != null) {
				asyncPrepareTest.cancel();
			}
		} else {
			Logger.log(Logger.debug, "Preparing next test started, previous: " + prevRepresentation);
			changeNextButtonState(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (currentFragment != null) {
			if (checkForAdmin()) {
				// For example, the fifth counted pause, or a resume 15 or more seconds after the
				// last counted pause, opens the admin screen instead of resuming.
				if (countInBackground >= 5 || isSpentTooMuchInBackground()) {
					showAdminActivity(AdminActivity.AdminState.TEST);
					countInBackground = 0;
				}
				else {
					resumeAll();

				}
			}
			else {
				// Outside admin-checked items the pause count does not accumulate.
				countInBackground = 0;
				resumeAll();
			}
			// Read before it is reset below, so it still tells whether this resume follows a
			// pause.
			if (inBackground) {
				// notify that the test was resumed without an admin action

				if (prevRepresentation !=ItemRepresentation.VOLUME_CALIBRATION &&
						prevRepresentation !=ItemRepresentation.MIC_CALIBRATION ) {
					if (!didShowAdmin) {
						Test currentTest = TestMgr.getInstance().getCurrentTest();
						if (currentTest != null) {
							String pin = TELLTestMgr.getInstance().getCurrentPin();
							String accessCode = TELLTestMgr.getInstance().getCurrentAccessCode();
							NetworkMgr.getInstance().getTestStateUpdateMgr().sendResumedStateNotification(accessCode, pin, "NO_ADMIN_ACTION");
							String strGrade = "sending RESUMED state update notification "
									+ "NO_ADMIN_ACTION";
							Logger.log(Logger.info, strGrade);
						}
					}
				}
			}
		}
		else {
			// With no child yet, a deferred prepared result is replayed here.
			checkTestSwitch();
		}

		inBackground = false;
		didShowAdmin = false;

		// Re-applies stored states after resumeAll disabled the button and the views may have been
		// rebound.
		changeSpeakerIconState(speakerEnable);
		changeNextButtonState(nextButtonEnable);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Logger.log(Logger.debug, "{} save state", TAG);
		super.onSaveInstanceState(outState);
		// Each key here must match the one read in restoreState.
		outState.putBoolean("STATE_KEY_SHOW_ADMIN",        didShowAdmin);
		outState.putInt("STATE_countInBackground_key",     countInBackground);
		outState.putLong("STATE_timeStartBackground_key",  timeStartBackground);
		outState.putSerializable("prevRepresentation_key",   prevRepresentation);
		outState.putInt("prevPaginationIndex_key",   prevPaginationIndex);
		outState.putInt("STATE_prevSectionNumber_key",      prevSectionNum);
		outState.putInt("STATE_KEY_CURRENT_PAGINATION_INDEX", currentPaginationIndex);
		if (currentFragment != null) {
			// Stored through the child fragment manager so restoreState can fetch the same
			// instance back.
			getChildFragmentManager().putFragment(outState, "currFragment_key",      currentFragment);
		}
		outState.putBoolean("STATE_SPEAKER",                speakerEnable);
		outState.putBoolean("STATE_NEXT_BUTTON",             nextButtonEnable);
		outState.putBoolean("STATE_TIMER_ENDED",                timerEnded);
		outState.putBoolean("STATE_START_FLAG",                 startFlag);
		outState.putSerializable("STATE_PREVIOUS_ITEM",         prevItem);
	}

	@Override
	public boolean onStorageChange(StorageChangeEvent event) {
		// Stops the test for good: later preparation, dialogs and commits are skipped, running
		// media is stopped and the child is removed.
		stopTest = true;
		if (asyncPrepareTest != null) {
			asyncPrepareTest.cancel();
		}

		MediaManager.getInstance().stopAll();
		MediaManager.getInstance().stopAllPaused();

		if (currentFragment != null) {
			getChildFragmentManager().beginTransaction().remove(currentFragment).commit();
		}

		return false;
	}

	@Override
	public void onTimerMarkerReached() {
		if (currentFragment != null) {
			currentFragment.onTimerMarkerReached();
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Next is enabled only if a child exists and reports its own button as enabled.
		btnNext.setEnabled(currentFragment != null && currentFragment.isNextButtonEnabled());
	}

	@Override
	public void prepareView(View view, Bundle savedInstanceState) {
		// Obtained here and recycled in onDestroyView, so each view creation pairs with one
		// release.
		colorsArray = getResources().obtainTypedArray(R.array.step_colors);
		nextButtonArray = getResources().obtainTypedArray(R.array.step_buttons);

		MediaManager.getInstance().setGraphicsViewForRecorder(mlvMic);
		tvTimer.setTimerCallback(this);
		sbvSteppes.setProgressStep(0);

		((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		view.setFocusableInTouchMode(true);

		// Runs on every view creation and overwrites the copies in the files directory.
		copyTempRespondeAudio();

		// State is restored only for a fresh instance; a retained instance still holding its child
		// keeps it.
		if (savedInstanceState != null && currentFragment == null) {
			restoreState(savedInstanceState);
		}

		// With no child restored, preparation of the first item starts with no previous responses
		// or item.
		if (currentFragment == null) {
			if ((getArguments() != null) && (getArguments().getBoolean("ShowLoadingKey"))) {
				showProgress(null, null);
			}

			// A null previous representation makes the first test switch reset pagination and
			// colours.
			prevRepresentation = null;
			Logger.log(Logger.trace, "{} prepareNextItem from prepareView", TAG);
			prepareNextItem(null, null);
		}

		setBackVisible(false);

		// Re-attaches to a task that outlived a previous instance so its result is delivered here.
		asyncPrepareTest = TestTaskManager.getInstance().getExistingPrepareTestTask();
		if (asyncPrepareTest != null) {
			asyncPrepareTest.setPrepareTestListener(this);
		}

		Logger.log(Logger.debug, "Prepare async task restored: " + asyncPrepareTest);
		// Picks up a result published as a sticky event while no listener was attached.
		checkIfTestPrepared();
	}

	@Override
	public void setMicCalibrationListener(MicLevelView.MicCalibrationListener listener) {
		mlvMic.setMicCalibrationListener(listener);
	}

	@Override
	public void setTimerMarker(long markerTimeInSeconds) {
		// Seconds to milliseconds, e.g. 10 becomes 10000.
		tvTimer.setMarkerTime(markerTimeInSeconds * 1000);
	}

	@Override
	public void setVolCalibrationListener(VolumeSeekBarView.VolumeListener listener) {
		sbVolume.setListener(listener);
	}

	public void showAdminActivity(AdminActivity.AdminState state) {
		// A stopped test never opens the admin screen.
		if (stopTest) {
			return;
		}
		Test currentTest = TestMgr.getInstance().getCurrentTest();
		app.tell.model.TellTest testRepresentation = ((TellTest)currentTest).getTestRepresentation();
		TestItem testItem = (TestItem) TELLTestMgr.getInstance().getCurrentExecutionQueue().checkCurrentExecutionUnit().getTestItem();

		String strDisplayed = "TEST_ADMIN_DISPLAY Grade=" + testRepresentation.getGradeBand()
				+ ", ItemDescription=" + testItem.getTypeName()
				+ ", ItemGroupID=" + testItem.getGroupId();
		FirebaseCrashlytics.getInstance().log(strDisplayed);
		Logger.log(Logger.info, strDisplayed);

		// onActivityResult handles the reply under the same request code.
		startActivityForResult(new AdminActivity.AdminStartIntent(state, getActivity()), 23);
		didShowAdmin = true;
	}

	protected void showErrorDialog(String title) {
		if (stopTest) {
			return;
		}
		// Shown only while started, since a fragment transaction for the dialog needs an active
		// host.
		if (isStarted()) {
			ErrorDialog.newInstance(R.string.error, title, ERROR_DIALOG_TAG, getId()).show(getFragmentManager(), ERROR_DIALOG_TAG);
		}
	}

	@Override
	public void testItemCompleted(ArrayList<Response> responses, TestItem testItem) {
		Logger.log(Logger.trace, "{} prepareNextItem from testItemCompleted", TAG);
		// Responses go into the next preparation, which canPrepareNextTest may refuse when a task
		// is running or the same item was already stored.
		prepareNextItem(responses, testItem);
		changeNextButtonState(false); // until new test item loads
		btnNext.setSelected(false); // reset the selected state of the next button
	}

	@Override
	public void testItemStepped(ItemRepresentation itemRepresentation) {
		// Advances one pagination dot within the same item, e.g. from 2 to 3.
		currentPaginationIndex++;
		pvPagination.setActivePaginationItemIndex(currentPaginationIndex);
		changeNextButtonState(false); // until new test item loads
		btnNext.setSelected(false); // reset the selected state of the next button
	}

	@Override
	public void timerDidFinished() {
		// Flag first, so the simulated click takes the system-next path in onNextClicked.
		timerEnded = true;
		btnNext.performClick();
	}

	@Override
	public void wiggleVolumeBar() {
		sbVolume.wiggle(5);
	}

	/**
	 * Checks whether the fragment is added, attached to an activity, not being removed and has a view.
	 */
	public static boolean isSafeFragment(Fragment f) {
		// All five conditions must hold before an asynchronous callback may touch the child.
		return !f.isRemoving() && f.getActivity() != null && !f.isDetached() && f.isAdded()
				&& f.getView() != null;
	}

	/**
	 * Method provides a new instance of current fragment.
	 */
	public static TestContainerFragment newInstance() {
		return new TestContainerFragment();
	}

	/**
	 * Method provides a new instance of current fragment.
	 */
	public static TestContainerFragment newInstance(boolean showLoading) {
		// The flag is read back in prepareView to show a progress indicator before the first item
		// loads.
		TestContainerFragment frag = new TestContainerFragment();
		Bundle args = new Bundle();
		args.putBoolean("ShowLoadingKey", showLoading);
		frag.setArguments(args);
		return frag;
	}

	private boolean canPrepareNextTest(TestItem currentItem) {
		if (currentItem != null) {
			Logger.log(Logger.debug, "Checking if prepare test can be called for " + currentItem.getItemRepresentation());
		}

		// Only one preparation may run at a time, tracked by TestTaskManager.
		if (TestTaskManager.getInstance().getExistingPrepareTestTask() != null) {
			Logger.log(Logger.debug, "Preparing async task already running");
			return false;
		}

		// Group and item ids compare by longValue, not by boxed identity; e.g. prevItem with group
		// 7, item 3 and currentItem with group 7, item 3 returns false, while any null id lets
		// preparation go ahead.
		if (prevItem != null && currentItem != null && prevItem.getGroupId() != null && currentItem.getGroupId() != null && prevItem.getGroupId().longValue() == currentItem.getGroupId().longValue()  && prevItem.getItemId() != null && currentItem.getItemId() != null && prevItem.getItemId().longValue() == currentItem.getItemId().longValue()) {
			Logger.log(Logger.debug, "Response for item was already stored item id: " + currentItem.getItemId() + " prev item id: " + prevItem.getItemId());
			return false;
		}

		Logger.log(Logger.debug, "No contraindications for starting prepare test async task");
		return true;
	}

	/**
	 * True only when a current test with a non-TOC representation exists and the last shown item
	 * is not volume calibration, mic calibration or calibration instructions.
	 */
	private boolean checkForAdmin() {
		boolean isAdmin = true;
		if (TELLTestMgr.getInstance().getCurrentTest() == null) {
			return false;
		}

		if (   TELLTestMgr.getInstance().getCurrentTest().getTestRepresentation() != null &&
				!TELLTestMgr.getInstance().getCurrentTest().getTestRepresentation().getIsTOC()) {
			if (prevRepresentation == ItemRepresentation.VOLUME_CALIBRATION ||
					prevRepresentation == ItemRepresentation.MIC_CALIBRATION ||
					prevRepresentation == ItemRepresentation.CALIB_INSTRUCTION) {
				isAdmin = false;
			}
		}
		else {
			isAdmin = false;
		}

		return isAdmin;
	}

	private void checkIfTestPrepared() {
		// Removing the event as it is read means the same result is handled at most once.
		PrepareTestTask.PrepareTestEvent event = org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(PrepareTestTask.PrepareTestEvent.class);

		if (event != null) {
			Logger.log(Logger.debug, "Read sticky event, test prepared for " + event.getRepresentation());
			if (event.isSuccessful()) {
				onPrepareTestFinished(
						event.getRepresentation(),
						event.getItem(),
						event.getNumOfItems(),
						event.getNumOfQuestions(),
						event.getSectionNumber(),
						event.isDryRun(),
						event.isStartFlag(),
						event.getPrevItem());
			}
			else {
				onPrepareTestFailed(event.getException());
			}
		}
	}

	private void checkTestSwitch() {
		Logger.log(Logger.debug, "Checking test switch; relaunchRequired: " + dto.relaunchRequired);
		// The flag is cleared before replaying so a deferred result is shown once even if handling
		// re-enters.
		if (dto.relaunchRequired) {
			dto.relaunchRequired = false;
			handleTestSwitch(dto.representation, dto.item, dto.numOfItems, dto.numOfQuestions, dto.sectionNumber, dto.dryRun, dto.startFlag);
		}
	}

	private void clearPrepareTestTask() {
		// Detaches the listener before dropping the reference, and unregisters the task so a new
		// one can start.
		if (asyncPrepareTest != null) {
			asyncPrepareTest.setPrepareTestListener(null);
		}
		asyncPrepareTest = null;

		TestTaskManager.getInstance().setPrepareTestTask(null);
	}

	private void copyTempRespondeAudio() {
		// Copies the asset into the files directory, then copies that file to audioSample.au; any
		// failure is logged and ignored.
		try {
			try (InputStream assetStream = getActivity().getAssets().open("20805.206.au");
					FileOutputStream tempFile = new FileOutputStream(new File(getActivity().getFilesDir(), "20805.206.au"))) {
				FileMgr.copyFile(assetStream, tempFile);
			}

			try (FileInputStream inFile = new FileInputStream(new File(getActivity().getFilesDir(), "20805.206.au"));
					FileOutputStream outFile = new FileOutputStream(new File(getActivity().getFilesDir(), "audioSample.au"))) {
				FileMgr.copyFile(inFile, outFile);
			}
		}
		catch (Exception e) {
			Logger.log(Logger.error, "Error", e);
		}
	}

	private boolean doPlayNextButtonSound() {
		// Sound plays unless the timer ended during a calibration test.
		return !timerEnded || !currentFragment.isCalibrationTest();
	}

	private void moveOnWithoutSound() {
		// Only when the sound path was taken, so the move is not repeated after it already failed.
		if (doPlayNextButtonSound() && isSafeFragment(currentFragment)) {
			currentFragment.moveToNextQuestion(timerEnded);
			timerEnded = false;
		}
	}

	/**
	 * <p>Sets all fields and retrieve particular existing test fragment
	 * according to provided item representation.</p>
	 *
	 * @param itemRepresentation Current item representation type.
	 * @param testItem           Next test item, or null when the test is finished.
	 * @param numOfItems         Amount of items in current test.
	 * @param numOfQuestions     Amount of questions in current Test Item.
	 * @param sectionNumber      Current section number.
	 */
	private void handleTestSwitch(final ItemRepresentation itemRepresentation, final TestItem testItem,
	                              final int numOfItems, final int numOfQuestions, final int sectionNumber, final boolean dryRun, final boolean startFlag) {

		// The progress indicator is dismissed on every outcome, including the end of the test.
		dismissProgress();
		if ((itemRepresentation != null) && (testItem != null)) { // next test found
			this.startFlag = startFlag;
			TellTest activeTest = (TellTest) TestMgr.getInstance().getCurrentTest();
			// A cancelled test ends through the done screen marked as cancelled.
			if (activeTest.isCancelled()) {
				showDoneActivity(true);
				getActivity().finish();
				return;
			}

			app.tell.model.TellTest testRepresentation = activeTest.getTestRepresentation();

			Logger.log(Logger.debug, "handleTestSwitch(); " + "numOfItems: " + numOfItems + "; numOfQuestions: " + numOfQuestions + "; sectionNumber: " + sectionNumber + "; currentPaginationIndex: " + currentPaginationIndex);

			// A different representation with questions starts a fresh row of dots coloured for
			// its section.
			if (numOfQuestions != 0 && prevRepresentation != itemRepresentation) {
				//Wants to make a switch from previous test to next test
				currentPaginationIndex = 1;
				// Sections map to colour indexes, e.g. section 3 uses index 2, and section 15 is
				// capped at index 11.
				int colorPos = Math.min(sectionNumber - 1, 11); //use section number to derive color
				int color = colorsArray.getColor(colorPos, Color.BLACK);
				pvPagination.setVisibility(View.VISIBLE);
				pvPagination.setPaginationItemsCountAndColor(numOfQuestions, color);
				pvPagination.setActivePaginationItemIndex(currentPaginationIndex);

				// The next-button background comes from the same index, defaulting to the step 1
				// selector.
				int nextBtnResID = nextButtonArray.getResourceId(colorPos, R.drawable.selector_step1_button);
				btnNext.setBackgroundResource(nextBtnResID);

			}
			else if (numOfQuestions != 0 && prevRepresentation == itemRepresentation) {
				// Same representation again moves to the next dot, e.g. from 2 to 3.
				pvPagination.setActivePaginationItemIndex(++currentPaginationIndex);
			}
			else if (numOfQuestions == 0) {
				// Items without questions hide the dots but keep their space.
				pvPagination.setVisibility(View.INVISIBLE);
			}

			prevPaginationIndex = currentPaginationIndex;

			//Attach the new test fragment
			final FragmentManager fragmentManager = getChildFragmentManager();
			final FragmentTransaction testsTransition = fragmentManager.beginTransaction();

			// Remember the current representation and section number.
			prevRepresentation = itemRepresentation;
			prevSectionNum = sectionNumber;

			// Any previous child under the shared tag is removed in the same transaction.
			Fragment oldFragment = fragmentManager.findFragmentByTag("#test_item_fragment");
			if (oldFragment != null) {
				testsTransition.remove(oldFragment);
			}

			// The last argument is true when this representation's instructions have not yet been
			// presented.
			currentFragment = itemRepresentation.getTestFragment(testItem, numOfItems, numOfQuestions, dryRun, !activeTest.getTestInstructions().hasBeenPresented(itemRepresentation));

			// Breather screens fade in and skip the steppes bar update.
			if (itemRepresentation == ItemRepresentation.BREATHER_SCREEN) {
				Transition fadeIn = TransitionInflater.from(getContext()).inflateTransition(R.transition.fade_in);
				currentFragment.setEnterTransition(fadeIn);

			}
			else {
				if (prevRepresentation == ItemRepresentation.BREATHER_SCREEN) {
					Transition fadeOut = TransitionInflater.from(getContext()).inflateTransition(R.transition.fade_out);
					currentFragment.setExitTransition(fadeOut);
				}
				else if (prevRepresentation == itemRepresentation) {
					Transition slideInRight = TransitionInflater.from(getContext()).inflateTransition(R.transition.slide_in_right);
					Transition slideOutLeft = TransitionInflater.from(getContext()).inflateTransition(R.transition.slide_out_left);
					currentFragment.setEnterTransition(slideInRight);
					currentFragment.setExitTransition(slideOutLeft);
				}

				// Steppes positions are capped at 12, e.g. section 14 shows as step 12.
				final int steppesSteps = Math.min(sectionNumber, 12); // accept positions between (1..12)
				if (testRepresentation.getNumOfSections() != null) {
					// Sections plus additional items, capped at 12, e.g. 10 plus 4 gives 12 tabs.
					final int steppesCount = Math.min(testRepresentation.getNumOfSections()
							+ activeTest.getAdditionalTestItemsCount(), 12); // accept 12 as max count of tabs if more than 12 were created, use 12 as max tabs.
					sbvSteppes.setSteppesAndProgress(steppesCount, steppesSteps);
				}

				// Section 0 leaves the current progress step unchanged.
				if (sectionNumber != 0) {
					sbvSteppes.setProgressStep(steppesSteps);
				}
			}

			// A stop during the switch leaves the new child uncommitted.
			if (stopTest) {
				return;
			}
			testsTransition.replace(itemRepresentation.getContainerResourceId(), currentFragment, "#test_item_fragment");
			// Committed synchronously so the child is attached before the host logs and before
			// further callbacks.
			testsTransition.commitNow();

			String strCursor = "OS=Android"
					+ ", OSVersion=" + Build.VERSION.RELEASE
					+ ", ItemDescription=" + testItem.getTypeName()
					+ ", ItemGroupID=" + testItem.getGroupId();

			FirebaseCrashlytics.getInstance().log(strCursor);
			Logger.log(Logger.info, strCursor);
		}
		else { // no test was found, end test
			// A missing item or representation ends the test through the done screen.
			showDoneActivity(false);
			getActivity().finish();
		}
	}

	private boolean isSpentTooMuchInBackground() {
		// Zero means no counted pause, so time in the background is not measured.
		if (timeStartBackground == 0) {
			return false;
		}

		long timePassedSince = SystemClock.elapsedRealtime() - timeStartBackground;
		// Whole seconds are compared, e.g. 14999 ms gives 14 and false, while 15000 ms gives true.
		return TimeUnit.MILLISECONDS.toSeconds(timePassedSince) >= 15;
	}

	/**
	 * <p>Checks whether next test exists.</p>
	 */
	private void prepareNextItem(ArrayList<Response> responses, TestItem currentItem) {
		// Nothing new is prepared after the test was stopped.
		if (stopTest) {
			return;
		}

		String strCurTestInstanceNumber = TELLTestMgr.getInstance().getCurrentTest().getTestID();
		Logger.log(Logger.debug,      "Prepare next item, previous representation: " + ((currentItem != null) ? currentItem.getItemRepresentation() : null)
				+ "; previous tin: " + prevItem + "; current tin: " + strCurTestInstanceNumber);

		if (!canPrepareNextTest(currentItem)) {
			return;
		}

		// Treated as not TOC when either the test or its representation is missing.
		boolean isToc = TELLTestMgr.getInstance().getCurrentTest() == null? false: TELLTestMgr.getInstance().getCurrentTest().getTestRepresentation() == null? false: TELLTestMgr.getInstance().getCurrentTest().getTestRepresentation().getIsTOC();

		if (isToc && prevRepresentation != null) { // check if it's TOC type test and this is not first start of the container
			ExecutionUnit nextUnit = TELLTestMgr.getInstance().getCurrentExecutionQueue().peekAtNextExecutionUnit();

			if (nextUnit == null || prevSectionNum != nextUnit.getSectionNum()) {
				getActivity().finish(); // return to TOC if there's no next item or the next item starts a new section
				return;
			}
		}

		// The finished item's representation tells the task where the test stood; it is null for
		// the first item.
		ItemRepresentation currentRepresentation = currentItem != null ? currentItem.getItemRepresentation() : null;

		asyncPrepareTest = new PrepareTestTask(responses, currentRepresentation, startFlag, this);
		asyncPrepareTest.execute();
		// Registered so a recreated container can re-attach and canPrepareNextTest can see it
		// running.
		TestTaskManager.getInstance().setPrepareTestTask(asyncPrepareTest);
	}

	private void restoreState(Bundle savedInstanceState) {
		Logger.log(Logger.debug, "{} restore state", TAG);

		// Treated as background so a result arriving before onResume is deferred and onResume
		// follows the post-pause path.
		inBackground = true;
		didShowAdmin = savedInstanceState.getBoolean("STATE_KEY_SHOW_ADMIN");
		// Falls back to the current count when the key is absent.
		countInBackground = savedInstanceState.getInt("STATE_countInBackground_key",                 countInBackground);

		timeStartBackground = savedInstanceState.getLong("STATE_timeStartBackground_key");
		prevRepresentation  = (ItemRepresentation) savedInstanceState.getSerializable("prevRepresentation_key");
		prevPaginationIndex = savedInstanceState.getInt("prevPaginationIndex_key");
		prevSectionNum      = savedInstanceState.getInt("STATE_prevSectionNumber_key");
		currentPaginationIndex = savedInstanceState.getInt("STATE_KEY_CURRENT_PAGINATION_INDEX");

		speakerEnable    = savedInstanceState.getBoolean("STATE_SPEAKER");
		nextButtonEnable = savedInstanceState.getBoolean("STATE_NEXT_BUTTON");
		timerEnded       = savedInstanceState.getBoolean("STATE_TIMER_ENDED");
		startFlag        = savedInstanceState.getBoolean("STATE_START_FLAG");
		prevItem         = (TestItem) savedInstanceState.getSerializable("STATE_PREVIOUS_ITEM");


		try {
			// A fragment that cannot be restored leads to preparing a new item instead.
			currentFragment = (BaseTestFragment) getChildFragmentManager().getFragment(savedInstanceState, "currFragment_key");
		}
		catch (IllegalStateException excp) {
			prepareNextItem(null, null); // fragment could not be restored, prepare the next test item
		}

		// Fallback lookup by the container of the last shown representation.
		if (prevRepresentation != null && currentFragment == null) {
			currentFragment = (BaseTestFragment) getChildFragmentManager().findFragmentById(prevRepresentation.getContainerResourceId());
		}
	}

	private void resumeAll() {
		// Next starts disabled and unselected; onResume re-applies the stored state afterwards.
		btnNext.setEnabled(false);
		btnNext.setSelected(false);
		// Deferred results are replayed before the timer and media resume.
		checkTestSwitch();
		tvTimer.resume();
		if (mediaPaused) {
			Logger.log(Logger.debug, "mediaPaused {}", mediaPaused);
			Logger.log(Logger.debug, "StepTest TestContainerFragment onResume() MediaManager.getInstance().resumeAll()");
			Logger.log(Logger.warn, "resuming media from testContainer, should be already done in test");
			MediaManager.getInstance().resumeAll();
		}
	}

	private void showDoneActivity(boolean wasCancelled) {
		// Called just before the activity finishes on both end paths.
		startActivity(new TestDoneActivity.TestDoneIntent(wasCancelled, getActivity()));
	}

	/**
	 * Holds one deferred prepared result; a newer deferred result overwrites the older one.
	 */
	private static class TestSwitchState {
		boolean relaunchRequired;
		ItemRepresentation representation;
		TestItem item;
		int numOfItems;
		int numOfQuestions;
		int sectionNumber;
		boolean dryRun;
		boolean startFlag;
		TestItem prevItem;
	}

}
