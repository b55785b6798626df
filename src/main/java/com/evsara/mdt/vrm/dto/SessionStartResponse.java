/*
 * Holds the reply to a session start: session key, start time and tin, filled through setters.
 */
package com.evsara.mdt.vrm.dto;

public class SessionStartResponse {

    String sessionKey;
    /**
     * Kept as a String, so no date parsing happens here; callers parse it if they need a time.
     */
    String sessionStartTimePT;
    String tin;

    public String getSessionKey() {
        return sessionKey;
    }

    public String getSessionStartTimePT() {
        return sessionStartTimePT;
    }

    public String getTin() {
        return tin;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setSessionStartTimePT(String sessionStartTimePT) {
        this.sessionStartTimePT = sessionStartTimePT;
    }

    public void setTin(String tin) {
        this.tin = tin;
    }
}
