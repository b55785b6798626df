/*
 * A singleton that plays sound files from the app's assets, each on a new MediaPlayer that is
 * prepared asynchronously and started once ready. Players stay in a set until completion or an
 * error, when they are stopped if still playing, reset, released and removed. The optional
 * completion listener is called on normal completion, on a playback error and on a setup failure
 * alike.
 */
package app.font;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.evsara.mdt.logger.Logger;

import java.io.IOException;
import java.util.HashSet;

public final class SoundPlayer {

	public interface CompletionListener {
		public void onPlaySoundComplete(String soundFileName);
	}
	public static final String TAG = SoundPlayer.class.getSimpleName() + "Tag";
	/**
	 * Lock object that guards the lazy creation of the single instance.
	 */
	private static final Object sentinel = new Object();

	private static SoundPlayer instance;
	/**
	 * Holds players that have been set up and not yet finalized.
	 */
	private final HashSet<MediaPlayer> mediaPlayers = new HashSet<>();

	private SoundPlayer() {}

	private void finalizePlayer(MediaPlayer mediaPlayer) {

		if (mediaPlayer.isPlaying())
			mediaPlayer.stop();

		mediaPlayer.reset();
		mediaPlayer.release();

		// Removal happens after release, so the set never keeps a released player.
		mediaPlayers.remove(mediaPlayer);
	}

	public static SoundPlayer getInstance() {

		synchronized (sentinel) {
			if (instance == null) {
				instance = new SoundPlayer();
			}

			return instance;
		}
	}

	public void playClickSound(Context context) {

		playSound(context, "Sounds/plonk_03_a.mp3");
	}

	public void playSound(Context context, String soundRelativeAssetPath) {

		playSound(context, soundRelativeAssetPath, null);
	}

	public void playSound(Context context, final String soundRelativeAssetPath, final CompletionListener completionListener) {

		try {
			final MediaPlayer mediaPlayer = new MediaPlayer();
			MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {

					// The callback's parameter is the same player this listener was attached to.
					finalizePlayer(mediaPlayer);

					if (completionListener != null) {
						completionListener.onPlaySoundComplete(soundRelativeAssetPath);
					}
				}
			};
			mediaPlayer.setOnCompletionListener(onCompletionListener);
			MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

					Logger.log(Logger.debug, "SoundUtils: Playing sound {} onError", soundRelativeAssetPath);
					finalizePlayer(mediaPlayer);

					if (completionListener != null) {
						completionListener.onPlaySoundComplete(soundRelativeAssetPath);
					}

					// Returning true marks the error as handled, which keeps MediaPlayer from also
					// calling the completion listener, so the caller gets one callback.
					return true;
				}
			};
			mediaPlayer.setOnErrorListener(errorListener);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {

					// Starting here waits for the asynchronous preparation to finish, since a
					// player cannot start before it is prepared.
					mediaPlayer.start();
				}
			});

			try {
				AssetFileDescriptor afd = context.getAssets().openFd(soundRelativeAssetPath);
				try {
					mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				} finally {
					// The asset descriptor can be closed once setDataSource returns, so it is
					// closed even when that call throws.
					afd.close();
				}

				mediaPlayer.prepareAsync();
			} catch (IllegalStateException | IOException e) {
				// A player that fails setup is released and the exception is rethrown, so the
				// player never enters the set.
				mediaPlayer.release();
				throw e;
			}
			mediaPlayers.add(mediaPlayer);
		} catch (IllegalStateException | IOException e) {
			// Setup failures are logged, and the caller still gets its completion callback.
			Logger.log(Logger.error, "SoundUtils: Failed to play Sound.", e);
			// Even though the setup failed, the caller still gets its callback and is not left
			// waiting.
			if (completionListener != null) {
				completionListener.onPlaySoundComplete(soundRelativeAssetPath);
			}
		}
	}
}
