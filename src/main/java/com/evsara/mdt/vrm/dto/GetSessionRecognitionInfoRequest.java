/*
 * Gson request for a session's recognition results over a range of media sequence numbers. The
 * constructor argument requestDate is stored and sent under the key submissionTimePT.
 */
package com.evsara.mdt.vrm.dto;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class GetSessionRecognitionInfoRequest {
    @SerializedName("sessionKey")
    String sessionKey;
    /**
     * The start and end numbers are stored as given; nothing checks that start is not above end.
     */
    @SerializedName("startMediaSequenceNum")
    int startMediaSequenceNum;
    @SerializedName("endMediaSequenceNum")
    int endMediaSequenceNum;
    @SerializedName("submissionTimePT")
    Date submissionTimePT;
    
    public GetSessionRecognitionInfoRequest(String sessionKey, int startSeqNum, int endSeqNum, Date requestDate) {
        this.sessionKey = sessionKey;
        this.startMediaSequenceNum = startSeqNum;
        this.endMediaSequenceNum = endSeqNum;
        this.submissionTimePT = requestDate;
    }
}
