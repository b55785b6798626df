package com.evsara.mdt.vrm.dto;

import g4.c_2;

import java.util.List;

/**
 * No setters are declared. Times are held as Strings, unlike the Date fields of the request
 * classes.
 */
public class GetSessionRecognitionInfoResponse {
    @c_2("sessionKey")
    String sessionKey;
    @c_2("startMediaSequenceNum")
    int startMediaSequenceNum;
    @c_2("endMediaSequenceNum")
    int endMediaSequenceNum;
    @c_2("receivedTimePT")
    String receivedTimePT;
    @c_2("recognitionInfos")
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
