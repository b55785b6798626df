/*
 * Adds recording of spoken answers to the test fragment base. Each question gets an AudioResponse
 * prepared in advance with its item id, type and group. Recording writes the audio into the
 * current session's response folder. addResponse stamps the completion, stores the response and
 * prepares the next one. The recording flag, audio type and the response in progress are saved
 * with the instance state and restored in prepareView.
 */
package com.melvivik.tell.fragments.tests;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.melvivik.tell.test.TELLTestMgr;
import com.evsara.mdt.media.AudioRecorder;
import com.evsara.mdt.media.AudioRecorderDelegate;
import com.evsara.mdt.media.MediaManager;
import com.evsara.mdt.test.responses.AudioResponse;
import com.evsara.mdt.test.responses.Response;

import java.io.IOException;
import java.util.Calendar;

public abstract class RecordingTestFragment extends BaseTestFragment implements
                                                                     AudioRecorderDelegate
{

	private static final String TAG = "a";

	/**
	 * Response for the current question; it is replaced by prepareNextResponse after being added
	 * to the list.
	 */
	protected AudioResponse response;
	protected boolean recording;
	protected int currentAudioType;
	private static final String AUDIO_TYPE = "CURRENT_AUDIO_TYPE";

	public static final String AUDIO_RESPONSE = "AUDIO_RESPONSE";

	@Override
	public void prepareView(View view, Bundle savedInstanceState) {
		// On restore the saved response is reused instead of preparing a new one.
		if (savedInstanceState != null) {
			recording = savedInstanceState.getBoolean(PLAYER_WAS_RECORDING);
			currentAudioType = savedInstanceState.getInt(AUDIO_TYPE);
			response = savedInstanceState.getParcelable(AUDIO_RESPONSE);
		} else {
			prepareNextResponse(currentQuestion);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(PLAYER_WAS_RECORDING, recording);
		outState.putInt(AUDIO_TYPE, currentAudioType);
		outState.putParcelable(AUDIO_RESPONSE, response);
	}

	@Override
	protected void addResponse(Response.CompletionReason completionReason) {
		parentFragment.changeMicIconState(false);
		recording = false;
		// A response is stored only if recording set its start date and no stored response already
		// has this question's item id. With 3 questions, storing at index 1 prepares index 2, and
		// storing at index 2 prepares nothing.
		if (response.getStartDate() != null && !isResponseForCurrentQuestionAdded()) {
			response.setCompletionReason(completionReason);
			response.setEndDate(Calendar.getInstance().getTime());
			responses.add(response);
			if (currentQuestion + 1 < numberOfQuestions) {
				prepareNextResponse(currentQuestion + 1);
			}
		}
	}

	private boolean isResponseForCurrentQuestionAdded() {
		for (Response r : responses) {
			if (r.getItemId().longValue() == getProperItemId(currentQuestion).longValue()) {
				return true;
			}
		}
		return false;
	}

	protected void prepareNextResponse(int questionNumber) {
		response = new AudioResponse();
		response.setItemId(getProperItemId(questionNumber));
		response.setItemType(item.getTypeId());
		// A missing group id is stored as 0.
		response.setGroupId(item.getGroupId() == null ? Integer.valueOf(0) : item.getGroupId());
	}

	@Override
	public void onResume() {
		super.onResume();
		if (recording) {
			parentFragment.changeMicIconState(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		parentFragment.changeMicIconState(false);
	}

	protected boolean isRecordingConcurrent() {
		return true;
	}

	protected void recordAudioResponse() {
		// The audio path is the session's response folder joined by "/" with the response's own
		// file name.
		String testFolder = TELLTestMgr.getInstance().getCurrentSession().getResponsesStoreFolder() + '/' + response.audioFilename();
		response.setStartDate(Calendar.getInstance().getTime());
		response.setAudioFilepath(testFolder);
		try {
			parentFragment.changeMicIconState(true);
			recording = true;
			// The answer duration is passed as the initial silence, the end silence and the
			// maximum duration.
			final int duration = getAnswerDuration();
			final boolean allowConcurrent = isRecordingConcurrent();
			MediaManager.getInstance().recordAudioWithDestinationPath_andInitSilence_andEndSilence_andMaxDuration_sender_allowConcurrent_andResponse(
				response.getAudioFilepath(),
				duration,
				duration,
				duration,
				this,
				allowConcurrent,
				response);
		} catch (IOException e) {
			// If recording cannot start, the mic icon and the recording flag are reset so the
			// saved state does not report a recording.
			parentFragment.changeMicIconState(false);
			recording = false;
			Log.e(TAG, "Failed to record AudioFile.", e);
		}
	}

	@Override
	public void audioRecorderDidFinishRecording_successfully(AudioRecorder audioRecorder, boolean b) {
		Log.v("TEST_TAG", "Finished Recording: " + audioRecorder + " | " + b);
	}

	@Override
	public void audioRecorderDidFinishRecording_error(AudioRecorder audioRecorder) {
		Log.v("TEST_TAG", "Error Recording: " + audioRecorder);
	}

	/**
	 * Maps a zero-based question number to the item id stored in its response.
	 */
	protected abstract Number getProperItemId(int questionNumber);

	protected int getCurrentAudioType() {
		return currentAudioType;
	}

	protected void setCurrentAudioType(int currentAudioType) {
		this.currentAudioType = currentAudioType;
	}
}
