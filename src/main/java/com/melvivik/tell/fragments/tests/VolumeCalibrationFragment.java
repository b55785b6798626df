/*
 * Runs the volume calibration step of a test: after a 200 ms delay it plays an instruction
 * voiceover from the app assets, then switches to calibration music with a 15-second timer. The
 * volume bar calls back into this fragment to set the player volume and enable the next button. A
 * 3.5-second countdown makes the parent wiggle the volume bar. Moving on checks the system music
 * volume and whether the user adjusted it, and may open an admin activity whose result restarts
 * audio. Flags, the audio path and the playback position are saved to the bundle and read back in
 * prepareView.
 */
package com.melvivik.tell.fragments.tests;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melvivik.tell.R;
import com.melvivik.tell.activities.AdminActivity;
import com.melvivik.tell.components.VolumeSeekBarView;
import com.melvivik.tell.test.TellTest;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.test.TestMgr;
import com.evsara.mdt.test.responses.Response;

import java.io.IOException;

import app.font.CountdownTimer;
import app.item.TestItem;
import app.item.VolumeCalibrationItem;
import app.questions.TextResponseTestBase;

public class VolumeCalibrationFragment extends TextResponseTestBase implements VolumeSeekBarView.VolumeListener, CountdownTimer.TimerListener {

	public static final String TAG = VolumeCalibrationFragment.class.getSimpleName() + "Tag";

	/**
	 * Built fresh in each prepareView and set to null when it finishes, so the later pause, resume
	 * and stop calls skip it.
	 */
	private CountdownTimer wiggleStartTimer;

	private MediaPlayer mediaPlayer;
	// Seeks to the saved position once restored audio is prepared
	private MediaPlayer.OnPreparedListener onAudioPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			if(currentAudioPosition != 0)
				mp.seekTo(currentAudioPosition);
		}
	};

	/**
	 * Records a move request that arrived while detached; prepareView replays it with the stored
	 * timer flag.
	 */
	private boolean moveToNext;
	private boolean moveToNextByTimer;
	/**
	 * Set on the first volume change and cleared when the admin screen returns; it gates the next
	 * button and picks the admin reason.
	 */
	private boolean volumeAdjusted = false;
	private VolumeCalibrationItem item;
	/**
	 * Read only from saved state, so it stays 0 (no seek) unless a position was saved.
	 */
	private int currentAudioPosition;
	/**
	 * Stops the delayed switch to music once finalizing has begun; onResume clears it.
	 */
	private boolean finalizing = false;
	/**
	 * Recorded only after playback starts, so an empty value means the instruction has not played
	 * yet.
	 */
	private String currentAudioPath;
	/**
	 * While true, prepareView does not start audio, so a recreated view does not play over the
	 * admin screen.
	 */
	private boolean adminScreenStarted;

	public static VolumeCalibrationFragment newInstance(TestItem item, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
		VolumeCalibrationFragment newVolCalibrationFragment = new VolumeCalibrationFragment();
		BaseTestFragment.prepareArguments(item, numberOfItems, numberOfQuestions, isDryRun, playInstruction, newVolCalibrationFragment);
		return newVolCalibrationFragment;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_test_empty;
	}

	protected Number getProperItemId() {
		throw new AbstractMethodError();
	}

	@Override
	public boolean isCalibrationTest() {
		return true;
	}

	@Override
	public boolean isNextButtonEnabled() {
		return volumeAdjusted;
	}

	@Override
	public void moveToNextQuestion(boolean isTimerFired) {
		// Without an activity there is no context for AudioManager or startActivityForResult, so
		// the request is stored instead.
		if(getActivity() == null) {
			moveToNext = true;
			this.moveToNextByTimer = isTimerFired;
		}
		else {
			AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
			// Zero volume is checked first, whatever the other flags are. With volume above 0: not
			// adjusted and timer fired gives NO_ADJUSTMENT, adjusted and timer fired gives
			// NO_TOUCH, and a manual next with any volume change completes the item.
			if (am.getStreamVolume(AudioManager.STREAM_MUSIC) == 0)
				startAdminScreen(AdminActivity.AdminState.VOLUME_CALIBRATION_ZERO);
			else if (!volumeAdjusted && isTimerFired)
				startAdminScreen(AdminActivity.AdminState.VOLUME_CALIBRATION_NO_ADJUSTMENT);
			else if (volumeAdjusted && isTimerFired)
				startAdminScreen(AdminActivity.AdminState.POST_CALIBRATION_NO_TOUCH);
			else
				parentFragment.testItemCompleted(responses, item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 103 is the request code used by startAdminScreen; any other result is left to the
		// superclass.
		if(requestCode == 103 && resultCode == Activity.RESULT_OK && data.hasExtra("ResultStateKey")) {
			AdminActivity.AdminState resultState = (AdminActivity.AdminState) data.getSerializableExtra("ResultStateKey");

			final String msg = "CALIB_ADMIN_DISMISS Grade=" + ((TellTest)TestMgr.getInstance().getCurrentTest()).getTestRepresentation().getGradeBand() +", Type=Volume_Calibration, Reason=" + resultState.getLogDescription();

			FirebaseCrashlytics.getInstance().log(msg);
			Logger.log(Logger.info, msg);

			// Next stays enabled only after a POST_CALIBRATION_NO_TOUCH dismissal, and
			// volumeAdjusted is reset so the user must move the slider again.
			parentFragment.changeNextButtonState(resultState == AdminActivity.AdminState.POST_CALIBRATION_NO_TOUCH);
			parentFragment.changeSpeakerIconState(true);
			volumeAdjusted = false;

			// Posted to run after the result is delivered. If the view was destroyed and the
			// player released, audio is rebuilt from currentAudioPath; otherwise the music
			// restarts with a fresh 15-second timer.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (mediaPlayer == null)
						restoreAudio();
					else {
						parentFragment.changeTimerValue(15);
						mediaPlayer.start();
					}
				}
			});
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if(wiggleStartTimer != null)
			wiggleStartTimer.stop();
		// Detaches this fragment from the parent so volume changes stop arriving after the player
		// is gone.
		parentFragment.setVolCalibrationListener(null);
	}

	@Override
	public void onPause() {
		super.onPause();
		if(mediaPlayer != null && mediaPlayer.isPlaying())
			mediaPlayer.pause();
		if(wiggleStartTimer != null)
			wiggleStartTimer.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mediaPlayer != null && !mediaPlayer.isPlaying())
			mediaPlayer.start();
		if(wiggleStartTimer != null)
			wiggleStartTimer.resume();
		// Returning from the admin activity passes through here, which clears the admin and
		// finalizing flags.
		adminScreenStarted = false;
		finalizing = false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("STATE_volumeAdjusted", volumeAdjusted);
		outState.putBoolean("state_MoveToNext", moveToNext);
		outState.putBoolean("state_MoveToNextByTimer", moveToNextByTimer);
		// The position is stored only while a player exists; otherwise the restore reads 0 and
		// plays from the start.
		if(mediaPlayer != null)
			outState.putInt("STATE_CURRENT_AUDIO_POSITION", mediaPlayer.getCurrentPosition());
		outState.putString("STATE_CURRENT_AUDIO_PATH", currentAudioPath);
		outState.putBoolean("STATE_ADMIN_SCREEN", adminScreenStarted);
	}

	@Override
	public void onTimerFinish() {
		// The timer is dropped after firing, so later lifecycle calls cannot restart it.
		parentFragment.wiggleVolumeBar();
		wiggleStartTimer = null;
	}

	@Override
	public void onVolumeAdjusted(float logVolume) {
		// The same logVolume is used for both channels; the next button is enabled only on the
		// first change.
		if(mediaPlayer != null)
			mediaPlayer.setVolume(logVolume, logVolume);

		if (!volumeAdjusted) {
			parentFragment.changeNextButtonState(true);
			volumeAdjusted = true;
		}
	}

	@Override
	protected void performFinalizeQuestionActions(Response.CompletionReason state) {
		// Set before pausing so that a pending audioPlaybackFinished runnable does not start the
		// music.
		finalizing = true;
		if(mediaPlayer != null)
			mediaPlayer.pause();
		if(wiggleStartTimer != null)
			wiggleStartTimer.pause();
		parentFragment.changeSpeakerIconState(false);
	}

	@Override
	public void prepareView(View view, Bundle savedInstanceState) {
		item = (VolumeCalibrationItem) getArguments().getSerializable("ItemKey");
		wiggleStartTimer = new CountdownTimer(3500L, this);
		if (savedInstanceState != null) {
			volumeAdjusted = savedInstanceState.getBoolean("STATE_volumeAdjusted");
			moveToNext = savedInstanceState.getBoolean("state_MoveToNext");
			moveToNextByTimer = savedInstanceState.getBoolean("state_MoveToNextByTimer");
			currentAudioPosition = savedInstanceState.getInt("STATE_CURRENT_AUDIO_POSITION");
			currentAudioPath = savedInstanceState.getString("STATE_CURRENT_AUDIO_PATH");
			adminScreenStarted = savedInstanceState.getBoolean("STATE_ADMIN_SCREEN");
		}

		// A deferred move takes priority over playback. Otherwise, unless the admin screen was
		// showing, audio starts after 200 ms: the instruction when no path was saved, or the saved
		// track.
		if(moveToNext)
			moveToNextQuestion(moveToNextByTimer);
		else if(!adminScreenStarted)
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(TextUtils.isEmpty(currentAudioPath))
						playInstructionAudio();
					else
						restoreAudio();
				}
			}, 200L);

		parentFragment.setVolCalibrationListener(this);
	}

	private void audioPlaybackFinished() {
		// After a 200 ms gap the music starts with a 15-second timer, unless finalizing has begun.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!finalizing) {
					parentFragment.changeTimerValue(15);
					playCalibMusic();
				}
			}
		}, 200);
	}

	private void startAdminScreen(AdminActivity.AdminState adminState) {

		final String msg = "CALIB_ADMIN_DISPLAY Grade=" + ((TellTest)TestMgr.getInstance().getCurrentTest()).getTestRepresentation().getGradeBand() +", Type=Volume_Calibration, Reason=" + adminState.getLogDescription();

		// Set before launching, so state saved while the admin screen is up keeps prepareView from
		// starting playback.
		adminScreenStarted = true;

		FirebaseCrashlytics.getInstance().log(msg);
		Logger.log(Logger.info, msg);

		startActivityForResult(new AdminActivity.AdminStartIntent(adminState, getActivity()), 103);
	}

	private void playAudio(String audioPath) {
		// try-with-resources closes the asset descriptor after prepare(). Any previous player is
		// released before the new one is created, and a failure is treated as finished playback so
		// the flow still moves on to the music.
		try (AssetFileDescriptor afd = getActivity().getAssets().openFd(audioPath)) {
			if(mediaPlayer != null)
				mediaPlayer.release();
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			mediaPlayer.prepare();
			mediaPlayer.start();
			currentAudioPath = audioPath;
		} catch (IllegalStateException | IOException e) {
			audioPlaybackFinished();
			Log.e(TAG, "Failed to play Next Sound.", e);
		}
	}

	private void playCalibMusic() {
		playAudio("Sounds/Waiting_to_be_cool_Mix_v1.mp3");
	}

	private void playInstructionAudio() {
		playAudio("Sounds/FM_volume_VO_alt2.mp3");
		// The completion listener is attached only to the instruction, so the end of the music
		// triggers nothing.
		mediaPlayer.setOnCompletionListener(instructionCompletion);
		wiggleStartTimer.start();
		parentFragment.changeNextButtonState(volumeAdjusted);
		parentFragment.changeSpeakerIconState(true);
	}

	private void restoreAudio() {
		// Rebuilds the player for the saved track. The prepared listener seeks to
		// currentAudioPosition, and the path then decides whether to re-arm the instruction
		// completion and wiggle timer or to restart the 15-second music timer.
		try (AssetFileDescriptor afd = getActivity().getAssets().openFd(currentAudioPath)) {
			if(mediaPlayer != null)
				mediaPlayer.release();
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			mediaPlayer.setOnPreparedListener(onAudioPreparedListener);
			mediaPlayer.prepare();
			mediaPlayer.start();
			if (currentAudioPath.equals("Sounds/FM_volume_VO_alt2.mp3")) {
				mediaPlayer.setOnCompletionListener(instructionCompletion);
				wiggleStartTimer.start();
			}
			else
				parentFragment.changeTimerValue(15);
			parentFragment.changeSpeakerIconState(true);

			parentFragment.changeNextButtonState(volumeAdjusted);
		} catch (IllegalStateException | IOException e) {
			audioPlaybackFinished();
			Log.e(TAG, "Failed to play Next Sound.", e);
		}
	}

	/**
	 * When the instruction ends, this hands off to audioPlaybackFinished, which schedules the
	 * calibration music.
	 */
	private MediaPlayer.OnCompletionListener instructionCompletion = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			audioPlaybackFinished();
		}
	};
}
