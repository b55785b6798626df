/*
 * Defines a contract for a session record: getters and setters for the key, VRMSessionState,
 * sequence number and captured frame count, plus an isValid check whose rule each implementation
 * decides.
 */
package com.evsara.mdt.vrm.session;

public interface VRMSessionStorage {

    void setSessionKey(String sessionKey);

    String getSessionKey();

    void setSessionState(VRMSessionState sessionState);

    VRMSessionState getSessionState();

    void setSequenceNumber(int sequenceNumber);

    int getSequenceNumber();

    boolean isValid();

    void setCapturedFramesCnt(int capturedFramesCnt);

    int getCapturedFramesCnt();
}
