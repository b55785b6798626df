/*
 * Gson request holding only the session key, sent under the JSON key sessionKey.
 */
package com.evsara.mdt.vrm.dto;

import com.google.gson.annotations.SerializedName;

public class GetSessionStatusRequest {
    @SerializedName("sessionKey")
    String sessionKey;

    public GetSessionStatusRequest(String sessionKey) {
        this.sessionKey = sessionKey;
    }
}
