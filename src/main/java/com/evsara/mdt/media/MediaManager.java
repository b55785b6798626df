/*
 * Keeps one shared set of media objects (a main audio player, a short-clip player, a voice-over
 * player, a movie player and an audio recorder) and sends play, record, stop, pause, resume and
 * volume requests to them. Every object is handed to AudioState, which reports which are playing
 * or paused, so the bulk operations act only on those. Non-concurrent play or record requests
 * first stop whatever is playing. Callers pass in delegates that are held only weakly and are told
 * about completion, marker or recording events after this class does its own work, such as looping
 * the main player or writing a finished recording. Recorder results are processed on the Handler
 * made in the constructor before the delegate hears of them.
 */
package com.evsara.mdt.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.VideoView;

import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.media.AudioRecorder.RecordingType;
import com.evsara.mdt.system.BackgroundMgr;
import com.evsara.mdt.test.ExecutionDetour;
import com.evsara.mdt.test.TestMgr;
import com.evsara.mdt.test.representation.TestRepresentation;
import com.evsara.mdt.test.responses.AudioResponse;
import com.evsara.mdt.test.responses.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the player and recorder listener interfaces so events can be received here (the
 * recorder registers through setListener) and then forwarded to whichever delegate of each kind
 * was set most recently.
 */
public class MediaManager implements AudioPlayerDelegates, AudioRecorder.AudioRecorderListener {

	public static final int AUDIO_SESSION_ID = 1;

    public static int DefaultStreamType = AudioManager.STREAM_MUSIC;

    /**
     * Singleton slot, filled lazily by getInstance and cleared by die, both under the class lock.
     */
    private static MediaManager mediaManager = null;
    /**
     * Maps a lowercase file extension to a media category; isSupportedMediaType only checks
     * whether a key is present, so the category values are not read in this class.
     */
    private static final Map<String, String> mediaTypesTable = new HashMap<String, String>();
    static {
        mediaTypesTable.put("au", "audio");
        mediaTypesTable.put("wav", "audio");
        mediaTypesTable.put("mp4", "video");
        mediaTypesTable.put("png", "image");
        mediaTypesTable.put("gif", "image");
        mediaTypesTable.put("jpg", "image");
    };
	/**
	 * Delegates are held weakly so this long-lived manager does not keep a caller alive; once a
	 * delegate is collected its events are simply dropped. Each set call replaces the reference,
	 * so only the latest delegate of each kind is notified.
	 */
	private WeakReference<AudioPlayerDelegates> playerCallback = new WeakReference<AudioPlayerDelegates>(null);;
	private WeakReference<android.media.MediaPlayer.OnCompletionListener> movieCallback = new WeakReference<android.media.MediaPlayer.OnCompletionListener>(null);
	private WeakReference<AudioRecorderDelegate> recorderCallback = new WeakReference<AudioRecorderDelegate>(null);;
	/**
	 * Last value given to setVolume; it is applied to the players that exist at that moment and is
	 * not reapplied later by this class.
	 */
	private float volume = 1.0f;
	private MediaIndicator playerGraphicsView;
	private MediaIndicator recorderGraphicsView;
	private AudioPlayer player;
	private AudioRecorder recorder;
	/**
	 * The no-argument Handler is bound to the looper of the thread that first constructs the
	 * manager, and both recorder result methods post their work to it.
	 */
	final Handler recordingHandler;
	private MoviePlayer movie;
    private AudioPlayer  clipPlayer;


    private AudioPlayer VOPlayer;  // Voice-over player

	/**
	 * Built from the five managed objects and asked by the bulk operations which of them are
	 * playing or paused.
	 */
	private AudioState audioState;

    /**
     * Remaining extra replays of the main audio player; set by loopAudioWithTimes, decremented in
     * onMarkerReached and cleared by endLooping.
     */
    private int loop;
	/**
	 * Recording format used by the record overloads that take no explicit type, chosen once at
	 * construction.
	 */
	private RecordingType DEFAULT_AUDIO_TYPE;
	private String defaultVideoFileExtension;
	private String defaultAudioFileExtension;
	private String defaultImageFileExtension;


	private boolean envokedVOPlayer;
	
	/**
	 * Creates every media object up front and registers all five with AudioState. The clip player
	 * is registered too but, unlike the main, voice-over and movie players, is not given this
	 * manager.
	 */
	public MediaManager() {
		ArrayList<MediaObject> managedPlayers = new ArrayList<MediaObject>();

        player = new AudioPlayer();
        player.setMediaManager(this);
        managedPlayers.add(player);

        recordingHandler = new Handler();
        recorder = new AudioRecorderImpl();
        recorder.setListener(this);
        managedPlayers.add(recorder);

        movie = new MoviePlayer();
        movie.setMediaManager(this);
        managedPlayers.add(movie);

        clipPlayer = new AudioPlayer();
        managedPlayers.add(clipPlayer);

        VOPlayer = new AudioPlayer();
        VOPlayer.setMediaManager(this);
        managedPlayers.add(VOPlayer);

		audioState = new AudioState(managedPlayers);

		envokedVOPlayer = false;
		// The same AU check also decides whether a finished recording gets its header rewritten in
		// audioRecorderDidFinishRecording_successfully.
		if (ExecutionDetour.isAudioTypeAU()) {
			DEFAULT_AUDIO_TYPE = RecordingType.RECORDING_TYPE_AU;
		} else {
			DEFAULT_AUDIO_TYPE = RecordingType.RECORDING_TYPE_WAV;
		}
		defaultVideoFileExtension = "mp4";
		// Set independently of DEFAULT_AUDIO_TYPE, so it stays au even when the recording type is
		// WAV.
		defaultAudioFileExtension = "au";
		defaultImageFileExtension = "png";
	}
	
	/**
	 * Get singleton instance to media manager. 
	 */
	public static MediaManager getInstance() {
		// The class-level lock ensures only one instance is created when several threads call at
		// once; die uses the same lock.
		synchronized (MediaManager.class) {
			if (mediaManager == null) {
				mediaManager = new MediaManager();
				Logger.log(Log.VERBOSE, "MediaManager has been created.");
			}
		}
		return mediaManager;
	}
	
	/**
	 * Only drops the static reference; the old instance's players are not stopped here, and the
	 * next getInstance builds a fresh set of players and recorder.
	 */
	public static void die() {
		synchronized (MediaManager.class) {
			mediaManager = null;
			Logger.log(Log.VERBOSE, "MediaManager has been killed, " +
					"manager will be reborn when next used.");
		}
	}

    /**
     * is any audio active on the system?
     *
     * @param context
     * @return true if any audio phone calls are active
     */
    public static boolean isAnyAudioCallActive(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // In-call or in-communication mode, or the value 4, counts as active; any other mode, such
        // as normal or ringtone, returns false.
        int mode = am.getMode();
        // 4 is the call screening mode
        return (mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION || mode == 4);
    }

    /**
	 * do we have multiple media playing?
	 */
    public boolean areMultipleMediaPlaying() {
        // True when AudioState reports at least two managed objects playing, for example the main
        // player and the voice-over player together.
        return audioState.currentlyPlayingPlayers().size() > 1;
    }

    /**
     * Receive erroneous callback from AudioRecorder.
     * The delegate is notified through the recording handler.
     */
    @Override
    public void audioRecorderDidFinishRecording_error(File path, File tmpPath) {
        // The delegate runs inside the task posted to recordingHandler, not on the recorder's
        // calling thread; if the weak delegate is already gone nothing happens.
        recordingHandler.post(() -> {
            if (recorderCallback.get() != null) {
                recorderCallback.get().audioRecorderDidFinishRecording_error(recorder);
                recorderCallback = null;
            }
        });
    }

    @Override
    public void audioRecorderDidFinishRecording_successfully(boolean replace, File path, File tmpPath, Response response) {
        // All of the file cleanup, header writing and delegate notification happens inside this
        // task on recordingHandler's thread.
        recordingHandler.post(() -> {
            try {
                Logger.log(Log.DEBUG, "MediaManager handling callback from AudioRecorder, recording finished");

                // When replace is false the task returns early, so no file handling and no
                // delegate callback happen for that recording.
                if (replace) {
                    // Try to delete target file if it exists already
                    if (path != null && FileMgr.fileExists(path.getPath())) {

                        FileMgr.rmFile(path.getPath());
                    }

                    // In au format the header is created for the tmp file and the result is written to the permanent file.
                    if (path != null && tmpPath != null && ExecutionDetour.isAudioTypeAU()) {
                        // With no current test, the task returns before writing the file or
                        // notifying the delegate.
                        if (TestMgr.getInstance().getCurrentTest() == null) {
                            // If test is exited by the user
                            Logger.log(Log.WARN, "MediaManager probably test is exited by the user");
                            return;
                        }

                        TestRepresentation tr = TestMgr.getInstance().getCurrentTest().getTestRepresentation();
                        // Without a response, both ids stay 0 in the header.
                        int groupId = 0;
                        int itemId = 0;
                        if (response != null) {
                            groupId = response.getGroupId().intValue();
                            itemId = response.getItemId().intValue();
                        }
                        // Both test values must parse as integers for the header to be built.
                        byte[] header = AudioHeaderManager.createHeaderForFile_andSatId_andLocalCall_andGroupId_andAnsId(
                                tmpPath.getPath(), Integer.parseInt(tr.getTelServer()),
                                Integer.parseInt(tr.getLocalCall()), groupId, itemId);
                        FileMgr.writeByteBufferToFile(AudioHeaderManager.replaceHeaderForFile_withHeader(tmpPath.getPath(), header), path);
                    }
                } else {
                    Logger.log(Log.WARN, "MediaManager not done with the group, returning");
                    return;
                }


                // If path exists at this point, the write or move is taken as successful and the
                // fixed rec.pcm and rec.au scratch files in the tmp dir are removed.
                if (path != null) {
                    if (FileMgr.fileExists(path.getPath())) {
                        Logger.log(Log.VERBOSE, "MediaManager moved temp file {} to {} ", tmpPath, path);

                        try {
                            File tmpRec = new File(FileMgr.getTmpDir(), "rec.pcm");
                            File tmpRec2 = new File(FileMgr.getTmpDir(), "rec.au");
                            tmpRec.delete();
                            tmpRec2.delete();
                        } catch(Exception e) {
                            Logger.log(Log.WARN,"Error during deleting temp file {}", e);
                        }
                    } else {//move failed
                        Logger.log(Log.WARN, "MediaManager could not move temp file {} to {}",tmpPath, path);
                    }

                    // This runs whether or not the file was found above, and passes only the file
                    // name, not the full path, to the current session.
                    if (response != null) {
                        String outputFilePath = path.getName();
                        TestMgr.getInstance().getCurrentSession().finalizeResponseMoveForUpload(outputFilePath);
                    }

                    Logger.log(Log.DEBUG, "MediaManager posting callback to audio recording listener: {}",
                            recorderCallback == null ? null : recorderCallback.getClass());
                }

                // The delegate is told last, after the file work, and only when no earlier return
                // or IOException ended the task.
                if (recorderCallback.get() != null) {
                    recorderCallback.get().audioRecorderDidFinishRecording_successfully(recorder, replace);
                }

            } catch (IOException ex) {
                Logger.log(Log.WARN, "MediaManager error in audioRecorderDidFinishRecording_successfully", ex);
            }
        });
    }

    /**
     * Setting loop to 0 means the next marker on the main player notifies the delegate instead of
     * resuming.
     */
    public void endLooping() {
        loop = 0;
    }

	/**
     * Get movie's current playback time.
     */
	public double getCurrentPlaybackTime() {
        // Returns the movie's time only while AudioState lists the movie as playing; otherwise the
        // result is 1.0.
        for( MediaObject m : audioState.currentlyPlayingPlayers() ) {
            if (m == movie) return movie.getMovieCurrentPlaybackTime();
        }
        return 1.0;
    }

	public String getDefaultAudioFileExtension() {
		return defaultAudioFileExtension;
	}

	public String getDefaultImageFileExtension() {
		return defaultImageFileExtension;
	}

	public String getDefaultVideoFileExtension() {
		return defaultVideoFileExtension;
	}

	public MoviePlayer getMovie() {
		return movie;
	}

    /**
     * Get movie's playback duration
     *
     */
	public double getPlaybackDuration() {

        // Like getCurrentPlaybackTime, this gives 1.0 whenever the movie is not among the playing
        // objects.
        for( MediaObject m : audioState.currentlyPlayingPlayers() ) {
            if (m == movie) return movie.getPlaybackDuration();
        }
        return 1.0;
    }
	
	public AudioPlayerDelegates getPlayerCallback() {
		// May be null if no delegate was set or the weakly held one has been collected.
		return playerCallback.get();
	}

	public float getVolume() {
		return volume;
	}

	/**
	 * Is audio played at the moment?
	 */
	public boolean isAudioPlaying() {
		// Checks only the main audio player, not the clip or voice-over players.
		return player.isPlaying();
	}

    /**
     * Is any media currently playing?
     */
    public boolean isMediaPlaying() {
        return audioState.currentlyPlayingPlayers().size() > 0;
    }

	/**
	 * Is movie played at the moment?
	 */
	public boolean isMoviePlaying() {
		return movie.isPlaying();
	}

	/**
	 * Is recorder currently recording audio?
	 */
	public boolean isRecorderPlaying() {
		return recorder.isPlaying();
	}

	/**
	 * Helper functions that checks if media type is supported
	 */
	public boolean isSupportedMediaType(String type) {
		// Lookup is by extension: "MP4" lowercases to mp4 and is supported, while "mov" or null
		// gives false.
		if (type == null) {
			return false;
		}
		String lowerCaseType = type.toLowerCase();
		return null != mediaTypesTable.get(lowerCaseType);
	}

	/**
	 * For example, loopAudioWithTimes(2) makes the main player resume twice more at its marker
	 * before the delegate is told.
	 */
	public void loopAudioWithTimes(int times) {
		loop = times;
	}

    /**
     * Notification sent after media finished playing from.
     * MediaPlayer.OnCompletionListener interface for the MediaPlayer
     */
    @Override
    public void onCompletion(android.media.MediaPlayer mp) {

        // When the movie's own player finishes, its playback timer is cancelled and dropped and
        // its position is set to the full duration. The null timer is what resumeAll later checks
        // before seeking to the end frame.
        if (getMovie() != null && mp == getMovie().getMediaPlayer() &&  getMovie().mVideoplayBackTimer != null)
        {
            getMovie().mVideoplayBackTimer.cancel();
            getMovie().mVideoplayBackTimer.purge();
            getMovie().mVideoplayBackTimer = null;
            getMovie().setCurrentPosition(getMovie().getPlaybackDuration());
        }

        // At most one delegate is told per completion: the movie delegate if the finished player
        // is the movie's, otherwise the audio delegate if it is the main player's, which is
        // stopped first. Completions from other players reach no delegate.
        if (movieCallback.get() != null && mp == movie.getMediaPlayer()) {
            movieCallback.get().onCompletion(mp);

        } else if (playerCallback.get() != null && mp == player.getMediaPlayer()) {
            player.stop();
            playerCallback.get().onCompletion(mp);
        }

    }

	@Override
	public void onMarkerReached(AudioTrack track) {
        Logger.log(Log.DEBUG, "MediaManager.onMarkerReached handling callback from AudioTrack, audio player finished playing");

        String logInfo = "AudioTrack info: ";
        // If any AudioTrack query throws, the event is logged and dropped: the player is not
        // stopped and no loop or delegate step runs.
        try {
            logInfo += "getPositionNotificationPeriod: " + track.getPositionNotificationPeriod();
            logInfo += ", getPlaybackHeadPosition: " + track.getPlaybackHeadPosition();
            logInfo += ", getNotificationMarkerPosition: " + track.getNotificationMarkerPosition();
            Logger.log(Log.DEBUG, "MediaManager.onMarkerReached: {}", logInfo);
        } catch(Exception ex) {
            Logger.log(Log.WARN, "MediaManager.onMarkerReached: {}", logInfo, ex);
            return;
        }

        // The main player is stopped whenever it still reports playing; the track argument is not
        // compared with it.
        if(player != null) {
            if (player.isPlaying()) {
                Logger.log(Log.DEBUG, "MediaManager.onMarkerReached stopping audio player");
                player.stop();
            }
        }

        // Post-decrement trace with loop at 2: the first marker sees 2 and resumes (loop becomes
        // 1), the second sees 1 and resumes (loop 0), and the third sees 0, leaves loop at -1 and
        // goes on to notify the delegate.
        if (loop-- > 0) {
            Logger.log(Log.DEBUG, "MediaManager.onMarkerReached resuming audio player");
            player.resume();
        } else {
            if (envokedVOPlayer) {
                envokedVOPlayer = false;
            }
            Logger.log(Log.DEBUG, "MediaManager.onMarkerReached before playerCallback");
            if (playerCallback != null) {
                Logger.log(Log.DEBUG, "MediaManager.onMarkerReached posting callback to audio playback listener: {}",
                        playerCallback == null ? null : playerCallback.getClass());

                // The delegate hears about the marker only once looping is used up.
                if (playerCallback.get() != null) {
                    playerCallback.get().onMarkerReached(track);
                }
            }
        }
	}

    @Override
    public void onPeriodicNotification(AudioTrack track) {

    }

    /**
     * Pause everything running.
     */
    public void pauseAll() {
        // Only objects reported as playing are paused; resumeAll later resumes whatever AudioState
        // reports as paused.
        ArrayList<MediaObject> playing = audioState.currentlyPlayingPlayers();
        Logger.log(Log.DEBUG, "MediaManager currently playing players {}, currently playing players {}",
                playing.size(), playing);
        for (MediaObject mediaPlayer : playing) {
            mediaPlayer.pause();
            Logger.log(Log.VERBOSE, "MediaManager pausing mediaPlayer: {}", mediaPlayer);
        }
    }


    /**
     * Play audio file.
     *
     * @param path
     */
	public void playAudioWithPath_sender_allowConcurrent(Context context, Uri path, AudioPlayerDelegates delegate, boolean isConcurrentPlayback) {
	    Logger.log(Log.DEBUG, "MediaManager request to play audio: {}, isConcurrentPlayback: {}",
	            path, isConcurrentPlayback);
	    
		// The delegate is replaced before anything is stopped or started.
		setPlayerCallback(delegate);

		// Unless playback is concurrent, every playing object, including the movie and the
		// recorder, is stopped first.
		if (!isConcurrentPlayback) {
            stopAll();
		}

        // A second IllegalStateException during the retry propagates to the caller.
        try {
            player.playMediaWithFilePath(context, path, null);
        } catch (IllegalStateException e) {
			Logger.log(Log.DEBUG, "AudioPlayer IllegalStateException: uri={}, ex={}", path, e);
            // Retry once after the illegal state
            player.playMediaWithFilePath(context, path, null);
        }
        Logger.log(Log.DEBUG, "MediaManager playing audio: {}", path);
	}

    public VideoView playMovieWithURL_sender_allowConcurrent(Context context, String filePath, 
            android.media.MediaPlayer.OnCompletionListener delegate, boolean isConcurrentPlayback) {
    	// The delegate set here is the one onCompletion forwards to when the movie's player
    	// finishes.
    	setMovieCallback(delegate);

        if (!isConcurrentPlayback) {
            stopAll();
        }

        movie.playMediaWithFilePath(context, Uri.parse(filePath), null);
        // Returns the movie's VideoView so the caller can display it.
        return movie.getMovie();
    }

	public void playShortClipAsync(Context context, String file) {
		// Clip playback stops nothing else and takes no delegate, so onCompletion never forwards
		// its completion.
		clipPlayer.playMediaWithFilePath(context,  Uri.parse(file), null);
	}

    /**
     * Start recording audio.
     */
	public void recordAudioWithDestinationPath_andInitSilence_andEndSilence_andMaxDuration_sender_allowConcurrent(
			String file, int initialSilenceDuration, int endSilenceDuration, int maxDuration, 
			AudioRecorderDelegate delegate, boolean isConcurrentRecord) throws FileNotFoundException {
            // Same as the response variant with no response and the default recording type.
            recordAudioWithDestinationPath_andInitSilence_andEndSilence_andMaxDuration_sender_allowConcurrent_andResponse_andType(
                                                                                                                      file,
                                                                                                                      initialSilenceDuration,
                                                                                                                      endSilenceDuration,
                                                                                                                      maxDuration,
                                                                                                                      delegate,
                                                                                                                      isConcurrentRecord,
                                                                                                                      null,
                                                                                                                      DEFAULT_AUDIO_TYPE);
    }
    /**
     * Start recording audio.
     */
    public void recordAudioWithDestinationPath_andInitSilence_andEndSilence_andMaxDuration_sender_allowConcurrent_andResponse(
                                                 String file, int initialSilenceDuration, int endSilenceDuration,
                                                 int maxDuration, AudioRecorderDelegate delegate,
                                                 boolean isConcurrentRecord, AudioResponse response) throws FileNotFoundException {
        // Uses the default recording type chosen at construction.
        recordAudioWithDestinationPath_andInitSilence_andEndSilence_andMaxDuration_sender_allowConcurrent_andResponse_andType(
                                                                                file,
                                                                                initialSilenceDuration,
                                                                                endSilenceDuration,
                                                                                maxDuration,
                                                                                delegate,
                                                                                isConcurrentRecord,
                                                                                response,
                                                                                DEFAULT_AUDIO_TYPE);
    }
    /**
     * Start recording audio.
     */
    public void recordAudioWithDestinationPath_andInitSilence_andEndSilence_andMaxDuration_sender_allowConcurrent_andResponse_andType(
                                                 String file, int initialSilenceDuration, int endSilenceDuration,
                                                 int maxDuration, AudioRecorderDelegate delegate,
                                                 boolean isConcurrentRecord, AudioResponse response, RecordingType type)
            throws FileNotFoundException{
        Logger.log(Log.DEBUG,
                "MediaManager request to record audio: {}, isConcurrentRecord: {}, init: {}, end: {}, max: {}",
                file, isConcurrentRecord, initialSilenceDuration, endSilenceDuration,
                maxDuration);
        
        // A null response leaves the recorder's earlier response in place.
        if (response != null) {
            recorder.setResponse(response);
        }
        setRecorderCallback(delegate);
        // A null file path reaches the recorder as a null File.
        File outFile = (file == null ? null : new File(file));

        if (outFile != null) {
            Logger.log(Log.VERBOSE, "MediaManager recording to: {}", outFile);
        }

        // Other media is stopped after the delegate is set and before recording starts.
        if (!isConcurrentRecord) {
            stopAll();
        }

        recorder.recordWithDestinationFile_andInitSilence_andEndSilence_andMaxDuration_andType(outFile,
                                            initialSilenceDuration, endSilenceDuration, maxDuration, type);
    }

	/**
     * Resume all paused players, or pause all players while in background.
     */
	public void resumeAll() {
        Logger.log(Log.DEBUG, "MediaManager resuming any paused players, current backgroundState={}", BackgroundMgr.isInBackground());
        // In the background this pauses everything instead, so returning to the foreground needs
        // another resumeAll call.
        if(!BackgroundMgr.isInBackground()) {
            ArrayList<MediaObject> paused = audioState.currentlyPausedPlayers();
            Logger.log(Log.DEBUG, "MediaManager currently paused players {}, currently paused players {}",
                    paused.size(), paused);
            for(MediaObject mediaPlayer : paused) {
                Logger.log(Log.VERBOSE, "MediaManager resuming {}", mediaPlayer);
                mediaPlayer.resume();
            }

            // A movie whose timer has been cleared, for example by onCompletion, is put back on
            // its end frame.
            if (movie != null && movie.mVideoplayBackTimer == null
                    && movie.getMovie() != null) {
                movie.seekToEndFrame();
            }
        } else {
            Logger.log(Log.INFO, "MediaManager pausing all players, current backgroundState={}", BackgroundMgr.isInBackground());
            pauseAll();
        }
    }

	/**
	 * Binds the view to the main audio player and clears its recorder before setup; the recorder
	 * variant does the reverse.
	 */
	public void setGraphicsViewForPlayer(MediaIndicator graphPlayer) {
		playerGraphicsView = graphPlayer;
		playerGraphicsView.setPlayer(player);
		playerGraphicsView.setRecorder(null);
		playerGraphicsView.setup();

		Logger.log(Log.VERBOSE, "MediaManager setting graphics view for audio player! {}", playerGraphicsView);
	}

	public void setGraphicsViewForRecorder(MediaIndicator graphRecorder) {
		recorderGraphicsView = graphRecorder;
		recorderGraphicsView.setPlayer(null);
		recorderGraphicsView.setRecorder(recorder);
		recorderGraphicsView.setup();

		Logger.log(Log.VERBOSE, "MediaManager setting graphics view for recorder player! {}",
                recorderGraphicsView);
	}
	
	public void setMovieCallback(android.media.MediaPlayer.OnCompletionListener deligate) {
		// Replacing the weak reference drops the previous delegate; passing null stops forwarding
		// movie completions.
		movieCallback = new WeakReference<android.media.MediaPlayer.OnCompletionListener>(deligate);
	}
		
	public void setPlayerCallback(AudioPlayerDelegates deligate) {
		Logger.log(Log.VERBOSE, "MediaManager setPlayerCallback = {}", deligate);
		// Later audio completion and marker events go only to this delegate.
		playerCallback = new WeakReference<AudioPlayerDelegates>(deligate);
	}

	public void setRecorderCallback(AudioRecorderDelegate deligate) {
		recorderCallback = new WeakReference<AudioRecorderDelegate>(deligate);
	}

	public void setVolume(float currentVolume) {
		volume = currentVolume;
		// Applies to the main, movie and voice-over players, in both their MediaPlayer and
		// AudioTrack forms where present; the clip player is left as it is.
		android.media.MediaPlayer mediaPlayer = player.getMediaPlayer();
		android.media.MediaPlayer moviePlayer = movie.getMediaPlayer();
		android.media.MediaPlayer voiceOverPlayer = VOPlayer.getMediaPlayer();
		AudioTrack audioPlayer = player.getAudioTrack();
        AudioTrack voiceOverTrack = VOPlayer.getAudioTrack();
		// An exception from one player skips the remaining ones without any report.
		try {
			if (mediaPlayer != null) mediaPlayer.setVolume(volume, volume);
            if (audioPlayer != null) audioPlayer.setStereoVolume(volume, volume);
            if (moviePlayer != null) moviePlayer.setVolume(volume, volume);
			if (voiceOverPlayer != null) voiceOverPlayer.setVolume(volume, volume);
            if (voiceOverTrack != null) voiceOverTrack.setStereoVolume(volume, volume);
		} catch (Exception e) {
		}
	}

    /**
     * Stop all players that are playing.
     */
    public void stopAll() {
        // Only objects reported as playing are stopped; paused ones need stopAllPaused.
        ArrayList<MediaObject> playing = audioState.currentlyPlayingPlayers();
        for (MediaObject mediaPlayer : playing) {
            Logger.log(Log.VERBOSE, "MediaManager stopping mediaPlayer: {}", mediaPlayer);
            mediaPlayer.stop();
        }
    }


	public void stopAllPaused() {
		ArrayList<MediaObject> paused = audioState.currentlyPausedPlayers();
    	for (MediaObject mediaPlayer : paused) {
    		Logger.log(Log.VERBOSE, "MediaManager stopping paused mediaPlayer: {}", mediaPlayer);
    		mediaPlayer.stop();
    	}
    }

    /**
     * Stop recording audio.
     */
    public void stopRecording() {
        // Stops only the recorder; any players keep running.
        recorder.stop();
    }



}
