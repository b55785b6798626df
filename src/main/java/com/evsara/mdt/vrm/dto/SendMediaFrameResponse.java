/*
 * Gson response that echoes the session key, sequence number, received time and received payload
 * size of a sent frame. The setters also allow building one in code.
 */
package com.evsara.mdt.vrm.dto;

import com.google.gson.annotations.SerializedName;

public class SendMediaFrameResponse {
    @SerializedName("sessionKey")
    String sessionKey;
    /**
     * Boxed types, so a missing value reads as null, and unboxing it into int or long throws
     * NullPointerException.
     */
    @SerializedName("sequenceNum")
    Integer sequenceNum;
    @SerializedName("receivedTimePT")
    String receivedTimePT;
    @SerializedName("receivedMediaPayloadSize")
    Long receivedMediaPayloadSize;

       
	public Long getReceivedMediaPayloadSize() {
		return receivedMediaPayloadSize;
	}

	public String getReceivedTimePT() {
		return receivedTimePT;
	}

	public Integer getSequenceNum() {
		return sequenceNum;
	}

	public String getSessionKey() {
		return sessionKey;
	}
	public void setReceivedMediaPayloadSize(Long receivedMediaPayloadSize) {
		this.receivedMediaPayloadSize = receivedMediaPayloadSize;
	}
	public void setReceivedTimePT(String receivedTimePT) {
		this.receivedTimePT = receivedTimePT;
	}
	public void setSequenceNum(Integer sequenceNum) {
		this.sequenceNum = sequenceNum;
	}
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
}
