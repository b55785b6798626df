package com.evsara.mdt.media;

import com.evsara.mdt.logger.Logger;

/**
 * Container of criterias for group of sounds during recording.
 *
 */
public class Group {
	
	/**
	 * Counts in seconds, decremented by addAudibleSecond and addSilentSecond.
	 */
	private int initialTimeout;
	private int endTimeout;
	/**
	 * Holds the original endTimeout so each audible second can restart the end countdown.
	 */
	private int resetTimeout;
	private int maxTime;
	private boolean didStartTalking;
	private boolean done;
	
	/**
	 * @param initialTimeout - Just the time that the recorder should wait in between letting 
	 * the user start talking and beginning to time out. (0 if none)
	 * @param endTimeout - The time that the recording will continue after the user stops talking. 
	 * If no endTimeout is specified, the recording will end immediately after 
	 * it stops detecting talking.
	 * @param maxTime - maximum number of seconds to record
	 */
	public Group(double initialTimeout, double endTimeout, double maxTime) {
		// Fractions are truncated, so 2.9 becomes 2.
		this.initialTimeout = (int)initialTimeout;
		this.endTimeout = (int)endTimeout; 
		this.maxTime = (int)maxTime;
		this.didStartTalking = false;
		this.resetTimeout = (int)endTimeout;
		this.done = false;
	}
	
	/**
	 * Supplies a one second worth of audibly detectable audio
	 */
	public void addAudibleSecond() {
		maxTime--;
		didStartTalking = true;
		endTimeout = resetTimeout;
	}
	
	/**
	 * Supplies a second that did not have any audible sounds in it.
	 */
	public void addSilentSecond() {
		maxTime--;
		if (didStartTalking)
		{ if (--endTimeout < 0) { Logger.log(Logger.debug, "Found reason to terminate!, EndTimeout < 0"); this.done = true; } }
		else
		{ if (--initialTimeout < 0) { Logger.log(Logger.debug, "Found reason to terminate!, , initialTimeout < 0"); this.done = true; } }
	}
	
	/**
	 * Tells if we're done with the current group
	 */
	public boolean isDone() {
		// Checked on every call and never stored in done.
		if (maxTime <= 0) { Logger.log(Logger.debug, "Found reason to terminate!, maxTime < 0"); return true; }
		return this.done;
	}

	/**
	 * Get the group by its code
	 * @param intialTimeoutCode
	 */
	public Group(int intialTimeoutCode)
	{
		// Any unlisted code leaves maxTime at 0, so isDone() is true immediately.
		switch (intialTimeoutCode)
		{
			case 1:
			case 2:
			case 4:
			case 15:
			this.maxTime = 15; 
			this.initialTimeout = 6; 
			this.endTimeout = 2;
			break;
			
			case 8:
			this.maxTime = 8; 
			this.initialTimeout = 6; 
			this.endTimeout = 2; 
			break;
			
			case 12:
			this.maxTime = 20; 
			this.initialTimeout = 6; 
			this.endTimeout = 2; 
			break;
			
			case 20:
			this.maxTime = 15; 
			this.initialTimeout = 8; 
			this.endTimeout = 2; 
			break;
			
			case 60:
			this.maxTime = 40; 
			this.initialTimeout = 40; 
			this.endTimeout = 40; 
			break;

			case 75:
			this.maxTime = 30; 
			this.initialTimeout = 30; 
			this.endTimeout = 30; 
			break;
		}
		
		this.didStartTalking = false;
		this.resetTimeout = this.endTimeout;
		this.done = false;
	}
}
