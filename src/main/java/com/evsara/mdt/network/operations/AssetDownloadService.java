/*
 * Holds the state of one asset download service: its url, its position in the service list, its
 * session and total error counts, and the session start and end times. The two counters are
 * protected, so classes in the same package can increment them directly. toString renders every
 * field for logging.
 */
package com.evsara.mdt.network.operations;

import java.util.Date;

public class AssetDownloadService {

	private Date activitySessionEndTime;
	private Date activitySessionStartTime;
	/**
	 * Position of this service in the ordered service list, compared with the active index to tell
	 * whether this service is the one in use.
	 */
	private int index;
	/**
	 * Callers may set this below zero, so more errors are needed before it passes a positive
	 * threshold.
	 */
	protected int sessionErrorCnt; // errors in the current activity session
	protected int totalErrorCnt; // errors over all sessions
	private String url;
	
	public Date getActivitySessionEndTime() {
		return activitySessionEndTime;
	}
	public Date getActivitySessionStartTime() {
		return activitySessionStartTime;
	}
	public int getIndex() {
		return index;
	}
	public int getSessionErrorCnt() {
		return sessionErrorCnt;
	}
	public int getTotalErrorCnt() {
		return totalErrorCnt;
	}
	public String getUrl() {
		return url;
	}
	public void setActivitySessionEndTime(Date activitySessionEndTime) {
		this.activitySessionEndTime = activitySessionEndTime;
	}
	public void setActivitySessionStartTime(Date activitySessionStartTime) {
		this.activitySessionStartTime = activitySessionStartTime;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public void setSessionErrorCnt(int sessionErrorCnt) {
		this.sessionErrorCnt = sessionErrorCnt;
	}
	public void setTotalErrorCnt(int totalErrorCnt) {
		this.totalErrorCnt = totalErrorCnt;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	 @Override
	public String toString()
	 {
		 return String.format("url:%s totalErrorCnt:%s activitySessionStartTime:%s activitySessionEndTime:%s index:%d sessionErrorCnt;%d",
   				url, totalErrorCnt, activitySessionStartTime, activitySessionEndTime, index, sessionErrorCnt);
	 }
}
