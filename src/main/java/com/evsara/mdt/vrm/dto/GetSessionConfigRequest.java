package com.evsara.mdt.vrm.dto;

import g4.c_2;

import java.util.Date;

/**
 * Fields are set only by the constructor. No accessors are declared.
 */
public class GetSessionConfigRequest {
    @c_2("sessionKey")
    String sessionKey;
    @c_2("requestTimePT")
    Date requestTimePT;

    public GetSessionConfigRequest(String sessionKey, Date requestTimePT) {
        this.sessionKey = sessionKey;
        this.requestTimePT = requestTimePT;
    }
}
