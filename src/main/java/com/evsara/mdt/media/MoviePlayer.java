/*
 * Plays a video file through a VideoView and tracks the playback position in milliseconds.
 * playMediaWithFilePath_VideoView must run first: it stores the view, wires the prepare, error and
 * completion listeners, starts playback and starts a 10 ms timer that refreshes currentPosition.
 * The prepare listener captures the underlying Android player and its duration, which the timer
 * and getters then read. Pause, resume, stop and seeking all act on the view stored at start.
 */
package com.evsara.mdt.media;

import android.content.Context;
import android.net.Uri;
import android.widget.VideoView;

import com.evsara.mdt.config.SystemConfig;
import com.evsara.mdt.logger.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class MoviePlayer implements MediaPlayer {

	private MediaManager mediaManager;
	private android.media.MediaPlayer mMediaPlayer;
	/**
	 * Volatile because the timer thread writes it while caller threads read and set it.
	 */
	private volatile int currentPosition = 0;
	public Timer mVideoplayBackTimer;
	private TimerTask mVideoplayBackTimerTask;
	private double mDurationInMilliSec;
	private boolean isPaused = false;
	private VideoView videoView;

	/**
	 * Runs on the timer thread every 10 ms while not paused. Once the player is prepared (duration
	 * non-zero) it takes the player's real position; before that it adds 10 ms per tick, so three
	 * ticks before preparation give 30.
	 */
	private void updateInterval() {
		if (!isPaused) {
			if (mMediaPlayer != null && mDurationInMilliSec != 0) {
				try { 
					setCurrentPosition(mMediaPlayer.getCurrentPosition()); 
				} catch (Exception e) {
					currentPosition += 10;
				}
			} else {
				currentPosition += 10;
			}
		}
	}

	public MediaManager getMediaManager() {
		return mediaManager;
	}

	public android.media.MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}

	public VideoView getMovie() {
		return videoView;
	}

	@Override
	public double getMovieCurrentPlaybackTime() {
		// Falls back to the tracked value when the player is not yet prepared or the call throws.
		try {
			return mMediaPlayer.getCurrentPosition();
		} catch (Exception e) {
			return currentPosition;
		}
	}

	@Override
	public double getPlaybackDuration() {
		return mDurationInMilliSec;
	}

	@Override
	public boolean isPaused() {
		return isPaused;
	}

	@Override
	public boolean isPlaying() {
		// Stop clears the timer, so a stopped player reports false here even though the view
		// remains.
		if (videoView != null && mVideoplayBackTimer != null && !isPaused) {
			return true;
		}
		return false;
	}

	@Override
	public void pause() {
		isPaused = true;
		Logger.log(Logger.debug, "MoviePlayer pausing, currentPosition={}, videoView={}", currentPosition, videoView);
		videoView.pause();
	}

	@Override
	public void playMediaWithFilePath(Context context, final Uri fileUri,
			OnPlayMediaCallback onPlayMediaCallback) {

		VideoView videoview = new VideoView(SystemConfig.context);
		playMediaWithFilePath_VideoView(fileUri.getPath(), videoview);
	}

	public void playMediaWithFilePath_VideoView(final String fileUri, VideoView vv) {
		videoView = vv;
		Logger.log(Logger.debug, "Playing movie at : {}", fileUri);
		videoView.setVideoPath(fileUri);
		videoView.requestFocus();

		// Reset so the timer estimates from zero until the new prepare callback reports a
		// duration.
		mDurationInMilliSec = 0;
		currentPosition = 0;

		videoView
				.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(android.media.MediaPlayer mediaPlayer) {
						mMediaPlayer = mediaPlayer;
						mMediaPlayer.setVolume(MediaManager.getInstance()
								.getVolume(), MediaManager.getInstance()
								.getVolume());
						Logger.log(Logger.debug, "Duration ={}",
								mMediaPlayer.getDuration());
						mDurationInMilliSec = mMediaPlayer.getDuration();
					}
				});

		videoView
		.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				Logger.log(Logger.error, "Error playing video {}: ({},{})", fileUri, what, extra);
				// Returning true marks the error as handled, so VideoView skips its own error
				// handling.
				return true;
			}
		});
		
		videoView.setOnCompletionListener(mediaManager);
		videoView.start();

		isPaused = false;

		mVideoplayBackTimer = new Timer();

		// Tracks the playback position every 10 ms
		mVideoplayBackTimerTask = new TimerTask() {
			@Override
			public void run() {
				updateInterval();
			}
		};

		// First run after 10 ms, then every 10 ms, on the Timer's own background thread.
		mVideoplayBackTimer.schedule(mVideoplayBackTimerTask, 10, 10);
	}
	
	@Override
	public void resume() {
		isPaused = false;
		// Zero is taken as the start, so no seek is made.
		if (currentPosition != 0)
			videoView.seekTo(currentPosition);
		Logger.log(Logger.debug, "MoviePlayer resuming, currentPosition={}", currentPosition);
		videoView.start();
	}

	public void seekToEndFrame() {
		videoView.seekTo((int) mDurationInMilliSec);
		Logger.log(Logger.debug, "MoviePlayer seekToEndFrame, currentPosition={}", currentPosition);
	}

	@Override
	public void setCurrentPlaybackTime(float playbackTime) {
		// playbackTime is in seconds: 1.5 becomes 1500 ms. The direct assignment lets backward
		// seeks lower currentPosition.
		videoView.seekTo((int) (playbackTime * 1000));
		currentPosition = (int) (playbackTime * 1000);
	}

	/**
	 * Only moves forward: with currentPosition 500, a reported 480 leaves it at 500.
	 */
	public void setCurrentPosition(double d) {
		if (currentPosition <= d)
			currentPosition = (int) d;
	}

	@Override
	public void setMediaManager(MediaManager mediaManager) {
		this.mediaManager = mediaManager;
	}

	@Override
	public void stop() {
		isPaused = false;
		Logger.log(Logger.debug, "MoviePlayer stopping, currentPosition={}", currentPosition);
		videoView.stopPlayback();
		videoView.suspend();
		// Cancelling ends the timer thread; clearing the field makes isPlaying return false.
		if (mVideoplayBackTimer != null) {
			mVideoplayBackTimer.cancel();
			mVideoplayBackTimer.purge();
			mVideoplayBackTimer = null;
		}
	}
}
