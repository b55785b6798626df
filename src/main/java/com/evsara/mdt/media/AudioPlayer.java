/*
 * Plays one audio URI, from app assets or a file path, through one of two engines. MP3, WAV and
 * WAV-in-AU files go to a MediaPlayer; other files are parsed as .snd/AU by getDataOffset and
 * loaded whole into a static-mode AudioTrack, either as 16-bit big-endian PCM or as u-law decoded
 * by UlawCodecHelper. isAudioFileMP3OrWav, set on each play, chooses which engine pause, resume
 * and isPlaying use, and pauseTime carries the position from pause to resume. The end of playback
 * is reported to MediaManager and to the caller's callback.
 */
package com.evsara.mdt.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.net.Uri;

import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.media.codec.UlawCodecHelper;
import com.evsara.mdt.utils.MusicFileUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioPlayer implements MediaObject {

    /**
     * Static, so each parsed AU header overwrites it for every instance; 8000 is used until then
     * and whenever the header gives a negative rate.
     */
    public static int sampleRateInHz = 8000;

    private android.media.MediaPlayer mediaPlayer;
    private AudioTrack audioTrack;
    /**
     * Position in seconds saved by pause and read by resume; 0 means no seek.
     */
    private float pauseTime;
    private float durationInSec;// Duration of file
    private MediaManager mediaManager;
    private boolean isAudioFileMP3OrWav = false;
    private boolean is16BitPCMAudioData = false;

    private float getCurrentTime() {
        float currentTime;
        // MediaPlayer positions are in milliseconds and AudioTrack head positions in frames, so
        // dividing by 1000 or by the sample rate gives seconds; 16000 frames at 8000 Hz is 2.0 s.
        float sampleRate = 1000f; // for the mediaplayer

        if (audioTrack != null) {
            currentTime = audioTrack.getPlaybackHeadPosition();
            sampleRate = audioTrack.getSampleRate();
        } else {
            currentTime = mediaPlayer.getCurrentPosition();
        }
        return currentTime / sampleRate;
    }

    public AudioTrack getAudioTrack() {
        return audioTrack;
    }

    /**
     * Reads the five 4-byte big-endian AU fields, magic, data offset, data size, encoding and
     * sample rate, then skips to the audio data. Returns the offset skipped to, or 0 when the
     * header claims 20 bytes or less. A wrong magic is only logged and parsing goes on.
     */
    public int getDataOffset(String filePath, InputStream audioStream) throws IOException {
        byte[] b = new byte[4];

        int offset = 0;
        int dataOffset = 0;

        audioStream.read(b, 0, 4);
        if (!((char) b[0] == '.' && (char) b[1] == 's' && (char) b[2] == 'n' && (char) b[3] == 'd')) {
            Logger.log(Logger.error, "AudioPlayer not a au file {}", filePath);
        }

        audioStream.read(b, 0, 4);
        // Each byte is shifted then masked to drop sign extension: a byte 0x80 at b[1] shifts to
        // 0xFF800000 and the mask leaves 0x00800000.
        dataOffset = (b[0] << 24) & 0xFF000000 | (b[1] << 16) & 0x00FF0000 |
                (b[2] << 8) & 0x0000FF00 | (b[3] << 0) & 0x000000FF;

        // data size
        audioStream.read(b, 0, 4);

        /*
            0          =  Unknown.
            1          =  8-bit ISDN u-law
            2          =  8-bit linear PCM [REF-PCM] (Linear sample size is based on the bytes in the data chunk)
            3          =  16-bit linear PCM
            4          =  24-bit linear PCM
            5          =  32-bit linear PCM
            6          =  32-bit IEEE floating point
            7          =  64-bit IEEE floating point
            8          =  Fragmented sample data
            9          =  32-bit integer PCM Linear
            10         =  8-bit ISDN A-law
         */
        audioStream.read(b, 0, 4);
        // Only the low byte of the encoding is checked; any code other than 3 is later decoded as
        // u-law.
        is16BitPCMAudioData = b[3] == 3; // see note above

        audioStream.read(b, 0, 4);
        sampleRateInHz = ByteBuffer.wrap(b).order(ByteOrder.BIG_ENDIAN).getInt();
        Logger.log(Logger.debug, "AudioPlayer sampling rate is {} Hz", sampleRateInHz);

        if (sampleRateInHz < 0) {
            sampleRateInHz = 8000;
        }


        // Twenty header bytes are already consumed, so a 64-byte offset, as AudioHeaderManager
        // writes, skips 44 more.
        if (dataOffset > 20) {
            long skipped = audioStream.skip(dataOffset - 20);
            Logger.log(Logger.trace, "AudioPlayer skipped bytes {}", skipped);
            offset = dataOffset;
        }

        return offset;
    }

    public float getDurationInSec() {
        return durationInSec;
    }

    public MediaManager getMediaManager() {
        return mediaManager;
    }

    public android.media.MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public double getMovieCurrentPlaybackTime() {
        return 0f;
    }

    public double getPlaybackDuration() {
        float durationInSec = getDurationInSec();
        Logger.log(Logger.debug, "AudioPlayer {} durationInSec: {}", audioTrack, durationInSec);
        return durationInSec;
    }

    public AudioTrack getPlayer() {
        return audioTrack;
    }

    @Override
    public boolean isPaused() {
        if (audioTrack != null) {
            // The play state is checked, so a pause at position 0 also reads as paused.
            return audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED;
        } else if (mediaPlayer != null) {
            // Any non-playing state counts as paused here, including after playback completes or
            // stops.
            return !mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public boolean isPlaying() {
        // Chooses the engine by the type of the last file played, not by which engine exists.
        if (isAudioFileMP3OrWav) {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } else {
            return audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
        }

    }

    public boolean isStopped() {
        return mediaPlayer == null && audioTrack == null;
    }

    @Override
    public void pause() {
        Logger.log(Logger.trace, "info before pause applied, au player:{} mp3/wav player {} currentTime:{} durationInSec:{} isPlaying:{}",
                audioTrack, mediaPlayer, getCurrentTime(), getDurationInSec(), isPlaying());

        if (isAudioFileMP3OrWav) {
            mediaPlayer.pause();
            // Stored in seconds to match getCurrentTime and resume, which multiplies by 1000 for
            // seekTo.
            pauseTime = mediaPlayer.getCurrentPosition() / 1000f;

        } else {
            audioTrack.pause();
            pauseTime = getCurrentTime();
        }

        Logger.log(Logger.debug, "AudioPlayer pause requested in playing audio, pauseTime={}, pauseTimeOld={}", pauseTime);
    }

    public void playMediaWithFilePath(final Context context, final Uri audioFileUri, final MediaPlayer.OnPlayMediaCallback callback) {
        String audioFilePath = audioFileUri.getPath();
        Logger.log(Logger.info, "AudioPlayer play audio prompt: {}", audioFilePath);

        try {
            // A new file starts from the beginning, so no saved pause position carries into it.
            pauseTime = 0;
            Logger.log(Logger.debug, "AudioPlayer playing file with {}", audioFilePath);

            if (MusicFileUtils.isMp3File(audioFilePath) || MusicFileUtils.isWavFile(audioFilePath) || MusicFileUtils.isWavInAuFile(context, audioFileUri)) {
                isAudioFileMP3OrWav = true;
                int audioLength;
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }

                mediaPlayer = new android.media.MediaPlayer();

                mediaPlayer.setAudioStreamType(MediaManager.DefaultStreamType);

                // The AudioTrack branch also uses session 1 and logs when the system assigns
                // another.
                mediaPlayer.setAudioSessionId(1);

                mediaPlayer.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                        if (callback != null) {
                            callback.onPlayMediaError(audioFileUri);
                        }

                        // Returning false makes MediaPlayer also call the completion listener, so
                        // the callback gets both an error and a completion.
                        return false;
                    }
                });

                mediaPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(android.media.MediaPlayer mp) {

                        Logger.log(Logger.debug, "AudioPlayer onCompletion");

                        if (mediaManager != null) {
                            mediaManager.onCompletion(mp);
                        }

                        if (callback != null) {
                            callback.onPlayMediaComplete(audioFileUri);
                        }

                    }
                });

                if (MusicFileUtils.isAssetFilePath(audioFileUri)) {
                    // Asset paths are relative to the assets root, so the URI path's leading slash
                    // is removed before opening.
                    if (audioFilePath.startsWith("/")) {
                        audioFilePath = audioFilePath.substring(1);
                    }

                    AssetFileDescriptor afd = context.getAssets().openFd(audioFilePath);
                    try {
                        // An asset can sit inside the package file, so its offset and length are
                        // passed; the descriptor may be closed once setDataSource returns.
                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    } finally {
                        afd.close();
                    }

                } else if (MusicFileUtils.isFilePath(audioFileUri)) {
                    mediaPlayer.setDataSource(audioFilePath);
                }

                mediaPlayer.prepare(); // this blocks the calling thread
                audioLength = mediaPlayer.getDuration();
                // getDuration is in milliseconds; 2500 gives 2.5 s.
                durationInSec = audioLength / 1000f;
                mediaPlayer.setVolume(MediaManager.getInstance().getVolume(), MediaManager.getInstance().getVolume()); // volume setting
                mediaPlayer.start();

            } else {
                isAudioFileMP3OrWav = false;
                // Both engines are released first, so only the AudioTrack built below holds audio
                // resources.
                if (audioTrack != null) {
                    audioTrack.release();
                    audioTrack = null;
                }
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                int offset = 0;
                InputStream audioStream = null;
                long fileLength = 0;
                if (MusicFileUtils.isAssetFilePath(audioFileUri)) {

                    if (audioFilePath.startsWith("/")) {
                        audioFilePath = audioFilePath.substring(1);
                    }

                    AssetManager assets = context.getAssets();
                    audioStream = assets.open(audioFilePath);
                    fileLength = audioStream.available();

                } else if (MusicFileUtils.isFilePath(audioFileUri)) {

                    fileLength = (int) FileMgr.getFileSize(audioFilePath);
                    audioStream = new FileInputStream(audioFilePath);
                }
                int audioFileSize = (int) fileLength;

                try {
                offset = getDataOffset(audioFilePath, audioStream);

                // u-law decoding turns each data byte into a 2-byte 16-bit sample, so the buffer
                // is doubled: an 8064-byte file with a 64-byte offset gives 16000 bytes. 16-bit
                // PCM files fill only the first half, and readCount records how much was read.
                int audioDataSize = 2 * (audioFileSize - offset);
                byte[] audioData = new byte[audioDataSize];
                int result;
                int readCount;

                // prepare the AudioTrack to be used in static mode: we need to know the audio data size beforehand
                int bufferSize = 0;
                if (is16BitPCMAudioData) {

                    // reading entire data
                    readCount = audioStream.read(audioData);

                    // 16 bit audio:
                    // ==============
                    // AudioTrack expects each pair of bytes as one signed short value (16bit),
                    // so the bytes are collected into shorts and all shorts are written to the AudioTrack at once
                    bufferSize = readCount;
                    // In static mode the buffer size must hold all the audio, so it is set to the
                    // bytes read; the last argument attaches the track to session 1.
                    audioTrack = new AudioTrack(MediaManager.DefaultStreamType, sampleRateInHz, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STATIC, 1);

                    short[] audioDataShort = new short[readCount / 2];
                    ByteBuffer buffer = ByteBuffer.wrap(audioData, 0, readCount);
                    final ByteOrder order = ByteOrder.BIG_ENDIAN; // very important
                    buffer.order(order).asShortBuffer().get(audioDataShort);

                    // two bytes per 16 bit sample
                    bufferSize = readCount / 2;
                    // write(short[]) counts shorts, so bufferSize is now in shorts and result is
                    // compared in the same unit.
                    result = audioTrack.write(audioDataShort, 0, bufferSize);

                } else {

                    UlawCodecHelper ulaw = new UlawCodecHelper(audioStream, true);

                    // reading entire data
                    readCount = ulaw.read(audioData);


                    // u-law audio decoded into 16 bit PCM:
                    // ================
                    bufferSize = readCount;
                    audioTrack = new AudioTrack(MediaManager.DefaultStreamType, sampleRateInHz, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STATIC, 1);
                    // Here the count is in bytes, and the decoded data is already 16-bit PCM.
                    result = audioTrack.write(audioData, 0, bufferSize);
                }


                if (result < 0) {
                    // A negative result is an AudioTrack error code; this IOException subclass
                    // lands in the generic catch and reports onPlayMediaError.
                    throw new InvalidAudioTrackOperation(String.format("AudioTrack.write() operation returned %d", result));
                } else if (result < bufferSize) {
                    Logger.log(Logger.info, "AudioTrack - number of items written is lower that provided: {}/{}", result, bufferSize);
                }

                // Mono 16-bit audio has 2 bytes per frame: 16000 bytes at 8000 Hz gives 1.0 s.
                durationInSec = (float) readCount / audioTrack.getSampleRate() / 2;

                // readCount / 2 is the total frame count, so the marker fires when playback
                // reaches the end; 16000 bytes gives 8000 frames.
                audioTrack.setNotificationMarkerPosition(readCount / 2); // position at which onMarkerReached() is called

                audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
                    @Override
                    public void onMarkerReached(AudioTrack track) {
                        Logger.log(Logger.debug, "AudioPlayer onMarkerReached");
                        mediaManager.onMarkerReached(track);
                    }

                    @Override
                    public void onPeriodicNotification(AudioTrack track) {
                        mediaManager.onPeriodicNotification(track);
                    }
                });

                audioTrack.play();

                // Volume is set after play starts and uses the same MediaManager volume for both
                // channels.
                audioTrack.setStereoVolume(MediaManager.getInstance().getVolume(), MediaManager.getInstance().getVolume()); // around 0.0f to 1.0f

                // check if AudioTrack is attached to the provided audio session id
                if (audioTrack.getAudioSessionId() != 1) {
                    Logger.log(Logger.error, "AudioPlayer Audio Session is attached to different session={}, ProvidedSession={}", audioTrack.getAudioSessionId(), 1);
                }

                Logger.log(Logger.info, "AudioPlayer returning to main thread after starting audio playback: {}", audioTrack);
                } finally {
                    // Runs for both AU sources once the data is in the track or an error occurs,
                    // since a static track needs no stream after its data is written.
                    if (audioStream != null) {
                        audioStream.close();
                    }
                }
            }

            Logger.log(Logger.debug, "AudioPlayer returning from playMediaWithFilePath, durationInSec of file {} is {}", audioFilePath, durationInSec);

        } catch (IllegalStateException e) {
            Logger.log(Logger.error, "AudioPlayer did not play audio because illegal state of AudioTrack. file {}. Exception = {}", audioFilePath, e);
            // Rethrown rather than reported: the callback is not notified, so the caller must
            // handle this exception.
            throw e;

        } catch (Exception e) {
            // Every other failure, including I/O errors and InvalidAudioTrackOperation, is logged
            // and passed to onPlayMediaError instead of being thrown.
            Logger.log(Logger.error, "AudioPlayer did not play audio because file {}. Exception = {}", audioFilePath, e);

            if (callback != null) {
                callback.onPlayMediaError(audioFileUri);
            }
        }
    }

    @Override
    public void resume() {

        if (isAudioFileMP3OrWav) {
            if (pauseTime > 0) {
                // pauseTime is in seconds while seekTo takes milliseconds; 1.5 s seeks to 1500 ms.
                mediaPlayer.seekTo((int) (pauseTime * 1000));
            }

            mediaPlayer.start();

        } else {

            // The head is moved back only when pauseTime > 0, and the AudioTrack restarts in
            // every case.
            if (pauseTime > 0) {
                setCurrentPlaybackTime(pauseTime);
                // Cleared so that a later resume does not seek back to it.
                pauseTime = 0;
            }

            audioTrack.play();

        }

        Logger.log(Logger.debug, "AudioPlayer resume requested in playing audio, pauseTime={}", pauseTime);
    }

    public void setCurrentPlaybackTime(float time) {
        Logger.log(Logger.debug, "AudioPlayer BEFORE: Wrapper: {} ---- {} playback time: {}", this, audioTrack, getCurrentTime());

        // The track must be paused or stopped for its head position to change, so a playing track
        // is paused, moved and restarted.
        if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            audioTrack.pause();

            // Seconds times sample rate gives frames: 1.5 s at 8000 Hz is frame 12000.
            audioTrack.setPlaybackHeadPosition((int) (time * audioTrack.getSampleRate()));

            audioTrack.play();
        } else {
            audioTrack.setPlaybackHeadPosition((int) (time * audioTrack.getSampleRate()));
        }

        Logger.log(Logger.debug, "AudioPlayer AFTER: Wrapper: {} ---- {} playback time: {}", this, audioTrack, getCurrentTime());
    }

    public void setDurationInSec(float durationInSec) {
        this.durationInSec = durationInSec;
    }

    public void setMediaManager(MediaManager mediaManager) {
        this.mediaManager = mediaManager;
    }

    @Override
    public void stop() {
        Logger.log(Logger.debug, "AudioPlayer stop requested in playing audio");

        // The MediaPlayer is stopped only when it was the engine for the last file.
        if (isAudioFileMP3OrWav && mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (audioTrack != null) {
            // flush has effect only on a paused or stopped track, so the pause comes first to drop
            // queued data before stop and release.
            audioTrack.pause();
            audioTrack.flush(); // flushes the audio data currently queued for playback
            audioTrack.stop();

            audioTrack.release();

            // Clearing the field makes isStopped true once the MediaPlayer is also gone.
            audioTrack = null;
        }
    }

    /**
     * An IOException subclass, so it is handled by the generic catch in playMediaWithFilePath.
     */
    private class InvalidAudioTrackOperation extends IOException {
        public InvalidAudioTrackOperation(String message) {
            super(message);
        }
    }
}
