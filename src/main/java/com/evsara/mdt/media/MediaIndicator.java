package com.evsara.mdt.media;

/**
 * Visual indicator driven by either an AudioRecorder or an AudioPlayer.
 */
public interface MediaIndicator
{
	/**
	 * Setup the Audio indicator
	 */
	public void setup();

	/**
	 * Get if audio indicator playing
	 */
	public boolean getIsPlaying();
	
	/**
	 * Set if audio indicator playing
	 */
	public void setIsPlaying(boolean isPlaying);

	/**
	 * Set Recorder for indicator
	 */
	public void setRecorder(AudioRecorder recorder);
	
	/**
	 * Set player for indicator
	 */
	public void setPlayer(AudioPlayer player);
}
