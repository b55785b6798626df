/*
 * Gson response with a session key, the sequence range it covers, the time the request was
 * received and one RecognitionInfo per result. It has no constructor or setters, so its values
 * come only from direct field writes, such as Gson's reflective mapping via the SerializedName
 * keys.
 */
package com.evsara.mdt.vrm.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetSessionRecognitionInfoResponse {
    @SerializedName("sessionKey")
    String sessionKey;
    @SerializedName("startMediaSequenceNum")
    int startMediaSequenceNum;
    @SerializedName("endMediaSequenceNum")
    int endMediaSequenceNum;
    /**
     * The time is kept as the raw String and is not parsed into a Date.
     */
    @SerializedName("receivedTimePT")
    String receivedTimePT;
    @SerializedName("recognitionInfos")
    List<RecognitionInfo> recognitionInfos;

	public int getEndMediaSequenceNum() {
		return endMediaSequenceNum;
	}

	public String getReceivedTimePT() {
		return receivedTimePT;
	}

	public List<RecognitionInfo> getRecognitionInfos() {
		return recognitionInfos;
	}

	public String getSessionKey() {
		return sessionKey;
	}
	
	public int getStartMediaSequenceNum() {
		return startMediaSequenceNum;
	}
}
