package com.evsara.mdt.media;

import java.util.ArrayList;

/**
 * Holds the media players and tells which of them are
 * currently playing or paused.
 */
public class AudioState
{
	/**
	 * The given list is stored directly, so later changes to it show up here.
	 */
	private ArrayList<MediaObject> MediaPlayers;

	public AudioState(ArrayList<MediaObject> MediaPlayers) {
		this.MediaPlayers = MediaPlayers;
	}
	
	/**
	 * Get a list of only the currently paused players
	 */
	public ArrayList<MediaObject> currentlyPausedPlayers() {
		ArrayList<MediaObject> returnedPlayers = new ArrayList<MediaObject>();
		// Null entries are skipped.
		for (MediaObject player : this.MediaPlayers)
			if (player != null && player.isPaused())
				returnedPlayers.add(player);
		
		return returnedPlayers;
	}
	
	/**
	 * Get a list of the currently playing players.
	 */
	public ArrayList<MediaObject> currentlyPlayingPlayers() {
		ArrayList<MediaObject> returnedPlayers = new ArrayList<MediaObject>();
		for (MediaObject player : this.MediaPlayers)
			if (player != null && player.isPlaying())
				returnedPlayers.add(player);
		
		return returnedPlayers;
	}

}
