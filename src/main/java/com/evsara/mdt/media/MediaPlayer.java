/*
 * Adds file playback, timing and a link back to MediaManager on top of MediaObject's controls;
 * callers may pass a callback for completion or error.
 */
package com.evsara.mdt.media;

import android.content.Context;
import android.net.Uri;

public interface MediaPlayer extends MediaObject  {

    public interface OnPlayMediaCallback {
        void onPlayMediaComplete(Uri file);
        void onPlayMediaError(Uri file);
    }

    void playMediaWithFilePath(Context context, Uri file, OnPlayMediaCallback callback);

    double getPlaybackDuration();

    double getMovieCurrentPlaybackTime();

    void setCurrentPlaybackTime(float time); //i.e. currentPlaybackTime

    void setMediaManager(MediaManager mediaManager);

}
