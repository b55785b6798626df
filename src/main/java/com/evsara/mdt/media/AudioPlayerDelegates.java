/*
 * Combines AudioTrack position callbacks and MediaPlayer completion callbacks in one type.
 */
package com.evsara.mdt.media;

import android.media.AudioTrack;

public interface AudioPlayerDelegates extends AudioTrack.OnPlaybackPositionUpdateListener, android.media.MediaPlayer.OnCompletionListener {
}
