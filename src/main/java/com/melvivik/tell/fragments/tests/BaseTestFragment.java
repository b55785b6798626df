/*
 * Runs one test item inside a parent fragment that implements TestHostCallbacks. It reads the item
 * and question counts from its arguments and plays a prompt audio file through the shared
 * MediaManager. When playback ends it tells the host to enable Next, switch off the speaker icon
 * and start the answer timer. Audio starts and completion callbacks go through a PausableHandler,
 * and their pending flags are saved in the instance state so a job queued before recreation is
 * replayed in onResume. moveToNextQuestion chooses between completing and stepping the item by
 * currentQuestion, which finalizeQuestion advances, so the response is stored and counted before
 * the move.
 */
package com.melvivik.tell.fragments.tests;

import android.content.Context;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melvivik.tell.R;
import com.melvivik.tell.components.MicLevelView;
import com.melvivik.tell.components.VolumeSeekBarView;
import com.melvivik.tell.fragments.AbstractFragment;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.media.AudioPlayerDelegates;
import com.evsara.mdt.media.MediaManager;
import com.evsara.mdt.test.responses.Response;

import dialogs.ErrorDialog;
import app.font.PausableHandler;
import app.item.ItemRepresentation;
import app.item.TestItem;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Receives MediaManager playback callbacks as AudioPlayerDelegates and ErrorDialog button clicks;
 * subclasses provide the response storage and item id.
 */
public abstract class BaseTestFragment extends AbstractFragment implements
                                                                AudioPlayerDelegates,
                                                                ErrorDialog.ErrorDialogListener
{

	public static final String TAG = BaseTestFragment.class.getSimpleName() + "Tag";
	public static final String PLAYER_WAS_PLAYING = "PLAYER_WAS_PLAYING";
	public static final String AUDIO_FILE_PATH = "AUDIO_FILE_PATH";
	protected static final String PLAYER_WAS_RECORDING = "PLAYER_WAS_RECORDING";
	/**
	 * True from the moment an audio start is queued until its runnable runs; it is saved so a
	 * restored fragment can start that audio in onResume.
	 */
	protected boolean pendingAudioHandler = false;
	/**
	 * True while a completion callback is queued; it is saved and replayed the same way as
	 * pendingAudioHandler.
	 */
	protected boolean pendingPlaybackHandler = false;
	protected boolean playbackCompleted = false;
	/**
	 * Set when checkIfNextClickedIsNeeded asks the host to act on Next; finalizeQuestion then
	 * skips one increment of currentQuestion and clears it.
	 */
	protected boolean onNextClickPerformed = false;
	private static final String PENDING_AUDIO = "PENDING_AUDIO";
	private static final String PENDING_PLAYBACK = "PENDING_PLAYBACK";

	private static final String ITEMS_COUNT_KEY = "ItemsCountKey";
	private static final String QUESTIONS_COUNT_KEY = "QuestionsCountKey";
	private static final String ITEM_KEY = "ItemKey";
	private static final String IS_DRY_RUN_KEY = "IsDryRunKey";
	private static final String PLAY_INSTRUCTION_KEY = "PlayInstructionKey";
	private static final String AUDIO_WAS_PLAYING = "AUDIO_WAS_PLAYING";
	private static final String USER_RESPONSES = "USER_RESPONSES";

	protected TextView tvTest;

	protected TestItem item;
	protected int numberOfItems;
	protected int numberOfQuestions;
	/**
	 * Zero-based index of the current question, saved and restored across recreation.
	 */
	protected int currentQuestion = 0;
	protected boolean isDryRun;
	protected boolean playInstruction;
	/**
	 * True only from a restoring onCreateView until the end of the next onResume; the pending-job
	 * replay in onResume checks it.
	 */
	protected boolean forResume;
	/**
	 * Set between onPause and onResume; a queued audio start re-posts itself while this is true.
	 */
	protected boolean inBackground;

	protected TestHostCallbacks parentFragment;
	protected PausableHandler handler = new PausableHandler(true);
	private String currentAudioFilePath;
	/**
	 * Whether MediaManager had media playing at onPause; onResume resumes it and clears the flag,
	 * and onDestroy pauses everything if it is still set.
	 */
	protected boolean resumeMediaPlayback = false;
	protected boolean wasAudioPlaying;
	/**
	 * Starts empty on each attach and is replaced by the saved list when the view is recreated
	 * from state.
	 */
	protected ArrayList<Response> responses;
	private static final String STATE_CURRENT_QUESTION = "STATE_CURRENT_QUESTION";
	private static final String STATE_NEXT_BUTTON_HANDLING = "STATE_NEXT_BUTTON_HANDLING";
	protected boolean nextHandlingStarted;

	@Override
	public void onOkButtonClick(String dialogCode) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		handler.clearWaiting();
		numberOfItems = getArguments().getInt(ITEMS_COUNT_KEY);
		numberOfQuestions = getArguments().getInt(QUESTIONS_COUNT_KEY);
		// A missing or zero question count is treated as one question.
		if (0 == numberOfQuestions) {
			numberOfQuestions = 1;
		}
		// The count arrives as a total over all items and is turned into a per-item count by
		// integer division: 12 questions over 4 items gives 3, 10 over 4 gives 2.
		if (numberOfItems > 0) {
			numberOfQuestions /= numberOfItems;
		}
		item = (TestItem) getArguments().getSerializable(ITEM_KEY);
		isDryRun = getArguments().getBoolean(IS_DRY_RUN_KEY);
		playInstruction = getArguments().getBoolean(PLAY_INSTRUCTION_KEY);
		// A saved state means this is a recreation, so playback, question index, pending jobs and
		// responses are taken from the bundle.
		if (savedInstanceState != null) {
			forResume = true;
			resumeMediaPlayback = savedInstanceState.getBoolean(PLAYER_WAS_PLAYING);
			wasAudioPlaying = savedInstanceState.getBoolean(AUDIO_WAS_PLAYING);
			currentQuestion = savedInstanceState.getInt(STATE_CURRENT_QUESTION);
			pendingAudioHandler = savedInstanceState.getBoolean(PENDING_AUDIO);
			pendingPlaybackHandler = savedInstanceState.getBoolean(PENDING_PLAYBACK);
			currentAudioFilePath = savedInstanceState.getString(AUDIO_FILE_PATH);
			nextHandlingStarted = savedInstanceState.getBoolean(STATE_NEXT_BUTTON_HANDLING);
			responses = savedInstanceState.getParcelableArrayList(USER_RESPONSES);
		} else {
			forResume = false;
		}
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		responses = new ArrayList<>();

		// The host must be a parent fragment implementing TestHostCallbacks; anything else makes
		// attaching fail with IllegalStateException.
		if (getParentFragment() == null || !(getParentFragment() instanceof TestHostCallbacks)) {
			throw new IllegalStateException("This fragment should be embedded only into another fragment implementing: "
				+ TestHostCallbacks.class.getSimpleName());
		}

		parentFragment = (TestHostCallbacks) getParentFragment();
	}

	@Override
	public void onDestroy() {
		Logger.log(Logger.debug, "HandlerPendingTest handler.hasMessages(0) = {}",
			handler.hasMessages(0));
		handler.clearWaiting();
		// Queued jobs are removed so that none of them runs after the fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
		// The callback is cleared only if it still points here, so another fragment's registration
		// stays in place.
		if (MediaManager.getInstance().getPlayerCallback() == this) {
			MediaManager.getInstance().setPlayerCallback(null);
		}
		if (resumeMediaPlayback) {
			MediaManager.getInstance().pauseAll();
		}
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvTest = view.findViewById(R.id.tvTestString);
		if (tvTest != null) {
			// Shows the item and progress, for example "item | 1 / 3", only when the layout
			// contains tvTestString.
			tvTest.setText(item + " | " + currentQuestion + " / " + numberOfQuestions);
		}
		parentFragment.adjustVolumeIfMuted();
	}

	/**
	 * Stores the item and counts under the same keys onCreateView reads; subclass factories call
	 * it before returning their instance.
	 */
	protected static void prepareArguments(TestItem item, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction, BaseTestFragment instance) {
		Bundle arguments = new Bundle();
		arguments.putSerializable(ITEM_KEY, item);
		arguments.putInt(ITEMS_COUNT_KEY, numberOfItems);
		arguments.putInt(QUESTIONS_COUNT_KEY, numberOfQuestions);

		arguments.putBoolean(IS_DRY_RUN_KEY, isDryRun);
		arguments.putBoolean(PLAY_INSTRUCTION_KEY, playInstruction);
		instance.setArguments(arguments);
	}

	@Override
	public void onMarkerReached(AudioTrack track) {
		Logger.log(Logger.trace, "test onMarkerReached");
		postAudioPlaybackCompleted();
	}

	@Override
	public void onPeriodicNotification(AudioTrack track) {
		Log.v(TAG, "onPeriodicNotification");
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Logger.log(Logger.trace, "test onCompletion");
		postAudioPlaybackCompleted();
	}

	@Override
	public void onPause() {
		inBackground = true;
		Logger.log(Logger.debug, "AbstractTestFragment onPause inBackground{}", inBackground);
		handler.pause();

		// Media state is recorded before pausing, so onResume knows whether to resume and whether
		// to re-register as the player callback.
		resumeMediaPlayback = MediaManager.getInstance().isMediaPlaying();
		wasAudioPlaying = MediaManager.getInstance().isAudioPlaying();
		if (resumeMediaPlayback) {
			MediaManager.getInstance().pauseAll();
			Logger.log(Logger.debug, "onPause - pausing test");
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		inBackground = false;
		handler.resume();
		Logger.log(Logger.debug, "AbstractTestFragment onResume inBackground{}", inBackground);

		// Only when media was playing at pause: this fragment is registered again as the player
		// callback if audio was playing, so its completion still reaches it, and then all media
		// resumes.
		if (resumeMediaPlayback) {
			Logger.log(Logger.debug, "test onResume audio was playing, resume media manager, handler has pending?{}",
				handler.hasWaitingMessages());
			try {
				if (false) {
					throw (IOException) null;
				}
				if (wasAudioPlaying) {
					Logger.log(Logger.debug, "AbstractTestFragment onResume wasAudioPlaying");
					MediaManager.getInstance().setPlayerCallback(this);
				}
				MediaManager.getInstance().resumeAll();
			} catch (IOException ex) {
				Log.e(TAG, "Failed to resume playback / recording", ex);
			}
			// Cleared so a later onResume or onDestroy does not act on the same pause again.
			resumeMediaPlayback = false;
			wasAudioPlaying = false;
		}

		// After recreation, an audio start that was still queued when state was saved is started
		// at once with the saved path instead of through the handler.
		if (isPendingAudio()) { // play audio pending handler
			Logger.log(Logger.trace, "test play pending audio");
			pendingAudioHandler = false;
			playAudioFileNow(currentAudioFilePath, false);
		}

		if (isPendingPlayback()) {
			Logger.log(Logger.trace, "test pending audio callback");
			pendingPlaybackHandler = false;
			audioPlaybackCompleted();
		}

		// Cleared so later ordinary resumes do not replay pending jobs.
		forResume = false;
	}

	protected boolean isPendingAudio() {
		return forResume && pendingAudioHandler;
	}

	protected boolean isPendingPlayback() {
		return forResume && pendingPlaybackHandler;
	}

	/**
	 * The flag is raised before queueing and cleared when the job runs, so a state save in between
	 * records the completion as pending.
	 */
	protected void postAudioPlaybackCompleted(long delay) {
		pendingPlaybackHandler = true;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pendingPlaybackHandler = false;
				audioPlaybackCompleted();
			}
		}, delay);
	}

	/**
	 * Detaches this fragment from the player before queueing completion with no delay, so it
	 * receives no further player events.
	 */
	protected void postAudioPlaybackCompleted() {
		if (MediaManager.getInstance().getPlayerCallback() == this) {
			MediaManager.getInstance().setPlayerCallback(null);
		}
		postAudioPlaybackCompleted(0);
	}

	/**
	 * Place for code that should enable start answering question elements.
	 */
	protected boolean onPlaybackCompleted() {
		return true;
	}

	/**
	 * The host is updated only when the subclass hook returns true; the audio path is then cleared
	 * so a later restore does not replay it.
	 */
	private void audioPlaybackCompleted() {
		Logger.log(Logger.debug, "test audioPlaybackCompleted");
		if (onPlaybackCompleted()) {
			Logger.log(Logger.debug, "test start answering question");
			parentFragment.changeNextButtonState(true);
			parentFragment.changeSpeakerIconState(false);
			parentFragment.changeTimerValue(getAnswerDuration());
			currentAudioFilePath = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(PLAYER_WAS_PLAYING, resumeMediaPlayback);
		outState.putBoolean(AUDIO_WAS_PLAYING, wasAudioPlaying);
		outState.putInt(STATE_CURRENT_QUESTION, currentQuestion);
		outState.putBoolean(PENDING_AUDIO, pendingAudioHandler);
		outState.putBoolean(PENDING_PLAYBACK, pendingPlaybackHandler);
		outState.putString(AUDIO_FILE_PATH, currentAudioFilePath);
		outState.putBoolean(STATE_NEXT_BUTTON_HANDLING, nextHandlingStarted);
		outState.putParcelableArrayList(USER_RESPONSES, responses);
		Logger.log(Logger.debug, "saveState q{} wasMedia:{} pendingHandler?{},{},{}", currentQuestion,
			resumeMediaPlayback, pendingAudioHandler, pendingPlaybackHandler, nextHandlingStarted);
	}

	protected void setTimerMarker(long targetFrames) {
		parentFragment.setTimerMarker(targetFrames);
	}

	public void onTimerMarkerReached() {
	}

	protected void showOkDialog(int title, int message) {
		ErrorDialog dialog = ErrorDialog.newInstance(title, message, "OkDialog", getId());
		dialog.show(getFragmentManager(), "OkDialog");
	}

	/**
	 * Answer time comes from the item's maximum duration, truncated to an int.
	 */
	protected int getAnswerDuration() {
		return item.getMaxDuration().intValue();
	}

	protected abstract void addResponse(Response.CompletionReason cr);

	protected abstract Number getProperItemId();

	protected void performSectionCloseActions() {
	}

	protected void performFinalizeQuestionActions(Response.CompletionReason cr) {
	}

	protected void performNextQuestionActions() {
	}

	public boolean isCalibrationTest() {
		return false;
	}

	/**
	 * Completes the test item after the last question, otherwise steps to the next one.
	 */
	public void moveToNextQuestion(boolean completed) {
		parentFragment.adjustVolumeIfMuted();
		Logger.log(Logger.debug, "NUmberTest currentQuestion = {} numberOfQuestions = {}",
			currentQuestion, numberOfQuestions);
		if (currentQuestion >= numberOfQuestions) {
			performSectionCloseActions();
			parentFragment.testItemCompleted(responses, item);
		} else {
			performNextQuestionActions();
			parentFragment.testItemStepped(item.getItemRepresentation());
		}
	}

	/**
	 * Stops media, stores the response and advances the question counter.
	 */
	public void finalizeQuestion(Response.CompletionReason cr) {
		// All MediaManager activity is stopped before the subclass hooks run and the response is
		// stored.
		MediaManager.getInstance().stopAll();
		performFinalizeQuestionActions(cr);
		addResponse(cr);
		Log.v("TEST_TAG", "forResume = " + forResume);
		// When Next was re-issued by checkIfNextClickedIsNeeded, the increment is skipped once and
		// the flag is cleared.
		if (!onNextClickPerformed) {
			currentQuestion++;
		}
		onNextClickPerformed = false;
		Log.v("TEST_TAG", currentQuestion + " Max: " + numberOfQuestions + " Item: " + item);
	}

	public boolean isNextButtonEnabled() {
		return false;
	}

	public boolean canFinalizeQuestion(boolean isNextClick) {
		return true;
	}

	public boolean isLastQuestion() {
		// True at the final zero-based index, for example index 2 when there are 3 questions.
		return currentQuestion == numberOfQuestions - 1;
	}

	public void setNextHandlingStarted(boolean nextHandlingStarted) {
		this.nextHandlingStarted = nextHandlingStarted;
	}

	/**
	 * Acts only if Next handling had started. It completes the item once all questions are done;
	 * otherwise it re-issues Next to the host and marks onNextClickPerformed so the question is
	 * not counted twice.
	 */
	protected void checkIfNextClickedIsNeeded() {
		Logger.log(Logger.debug, "NUmberTest checkIfNextClickedIsNeeded() currentQuestion = {} numberOfQuestions = {}",
			currentQuestion,
			numberOfQuestions);
		if (nextHandlingStarted) {
			if (currentQuestion >= numberOfQuestions) {
				Logger.log(Logger.debug, "NUmberTest checkIfNextClickedIsNeeded() parentFragment.testItemCompleted()");
				parentFragment.testItemCompleted(responses, item);
			} else {
				Logger.log(Logger.debug, "NUmberTest checkIfNextClickedIsNeeded() parentFragment.onNextClicked()");
				onNextClickPerformed = true;
				parentFragment.onNextClicked();
			}
		}
	}

	protected void playAudioFile(final String audioFilePath) {
		playAudioFile(audioFilePath, 0);
	}

	/**
	 * The path and pending flag are recorded before queueing so a save before the job runs can
	 * restore it; a positive delay also switches off the speaker icon while waiting.
	 */
	protected void playAudioFile(final String audioFilePath, long delay) {
		pendingAudioHandler = true;
		currentAudioFilePath = audioFilePath;
		if (0 < delay) {
			parentFragment.changeSpeakerIconState(false);
		}
		handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pendingAudioHandler = false;
					// The job returns without playing when there is no host reference.
					if (BaseTestFragment.this.parentFragment == null) {
						return;
					}
					// While in the background the job re-posts itself and keeps the pending flag
					// set instead of playing.
					if (inBackground) {
						pendingAudioHandler = true;
						handler.post(this);
						return;
					}
					playAudioFileNow(audioFilePath, false);
				}
			}, delay);
	}

	/**
	 * Next is disabled and the speaker is switched on before playback starts, with this fragment
	 * as sender. If an IOException occurs, a toast is shown and both are restored so the user can
	 * continue.
	 */
	protected void playAudioFileNow(String audioFilePath, boolean allowConcurrent) {
		try {
			if (false) {
				throw (IOException) null;
			}
			parentFragment.changeNextButtonState(false);
			parentFragment.changeSpeakerIconState(true);
			Log.d("SingleRunPlayerTest", "AbstractTestFragment playAudioFileNow() mdt player audioPlayerCallback");
			MediaManager.getInstance().playAudioWithPath_sender_allowConcurrent(getContext(), Uri.parse(audioFilePath), this, allowConcurrent);
		} catch (IOException e) {
			Logger.log(Log.WARN, "Error during loading audio file", e);
			Toast.makeText(getContext(), R.string.error_audio, Toast.LENGTH_SHORT).show();
			parentFragment.changeNextButtonState(true);
			parentFragment.changeSpeakerIconState(false);
		}
	}

	/**
	 * Operations on the host screen that the test fragments drive: icons, Next button, timer,
	 * volume and item progress.
	 */
	public interface TestHostCallbacks {
		void setMicCalibrationListener(MicLevelView.MicCalibrationListener micCalibrationListener);

		void setVolCalibrationListener(VolumeSeekBarView.VolumeListener l);

		void changeTimerValue(int seconds);

		void changeSpeakerIconState(boolean active);

		void changeMicIconState(boolean active);

		void changeNextButtonState(boolean active);

		void setTimerMarker(long frames);

		boolean nextButtonEnabled();

		void onNextClicked();

		void testItemCompleted(ArrayList<Response> responses, TestItem item);

		void testItemStepped(ItemRepresentation itemRepresentation);

		void wiggleVolumeBar();

		void adjustVolumeIfMuted();
	}
}
