package com.evsara.mdt.vrm.dto;

import g4.c_2;

/**
 * Carries only the session key, set once through the constructor.
 */
public class GetSessionStatusRequest {
    @c_2("sessionKey")
    String sessionKey;

    public GetSessionStatusRequest(String sessionKey) {
        this.sessionKey = sessionKey;
    }
}
