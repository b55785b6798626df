/*
 * Request naming a session key and request time. The SerializedName annotations fix the Gson JSON
 * keys to the field names.
 */
package com.evsara.mdt.vrm.dto;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class GetSessionConfigRequest {
    @SerializedName("sessionKey")
    String sessionKey;
    @SerializedName("requestTimePT")
    Date requestTimePT;

    public GetSessionConfigRequest(String sessionKey, Date requestTimePT) {
        this.sessionKey = sessionKey;
        this.requestTimePT = requestTimePT;
    }
}
