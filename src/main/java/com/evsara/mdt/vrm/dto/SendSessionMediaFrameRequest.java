/*
 * Request carrying a session key, one MediaFrame and the submission time. It stores the references
 * as given. MediaFrame itself cannot change, but setMediaFrame can swap which frame this request
 * holds.
 */
package com.evsara.mdt.vrm.dto;

import java.util.Date;

public class SendSessionMediaFrameRequest {
	String sessionKey;
    MediaFrame mediaFrame;
    /**
     * Set by the caller and kept as the same Date object.
     */
    Date submissionTimePT;

    public SendSessionMediaFrameRequest(String sessionKey, MediaFrame mediaFrame, Date submissionTimePT) {
        this.sessionKey = sessionKey;
        this.mediaFrame = mediaFrame;
        this.submissionTimePT = submissionTimePT;
    }
    
	public MediaFrame getMediaFrame() {
		return mediaFrame;
	}
	public String getSessionKey() {
		return sessionKey;
	}
	public Date getSubmissionTimePT() {
		return submissionTimePT;
	}
	public void setMediaFrame(MediaFrame mediaFrame) {
		this.mediaFrame = mediaFrame;
	}
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	public void setSubmissionTimePT(Date submissionTimePT) {
		this.submissionTimePT = submissionTimePT;
	}
	
}
