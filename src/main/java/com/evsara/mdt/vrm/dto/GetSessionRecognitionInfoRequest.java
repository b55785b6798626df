package com.evsara.mdt.vrm.dto;

import g4.c_2;

import java.util.Date;

public class GetSessionRecognitionInfoRequest {
    @c_2("sessionKey")
    String sessionKey;
    @c_2("startMediaSequenceNum")
    int startMediaSequenceNum;
    @c_2("endMediaSequenceNum")
    int endMediaSequenceNum;
    @c_2("submissionTimePT")
    Date submissionTimePT;
    
    /**
     * Asks for recognition results from startSeqNum to endSeqNum. requestDate is stored as
     * submissionTimePT.
     */
    public GetSessionRecognitionInfoRequest(String sessionKey, int startSeqNum, int endSeqNum, Date requestDate) {
        this.sessionKey = sessionKey;
        this.startMediaSequenceNum = startSeqNum;
        this.endMediaSequenceNum = endSeqNum;
        this.submissionTimePT = requestDate;
    }
}
