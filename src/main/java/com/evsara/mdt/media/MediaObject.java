/*
 * Common controls that MediaManager uses to query and drive each managed player.
 */
package com.evsara.mdt.media;

public interface MediaObject {

    boolean isPlaying();
    boolean isPaused();
    void pause();
    void resume();
    void stop();

}
