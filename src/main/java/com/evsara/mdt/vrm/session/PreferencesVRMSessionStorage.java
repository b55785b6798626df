/*
 * Keeps the VRM session fields (captured frame count, sequence number, session key and state) in
 * one private SharedPreferences file named "vrmSession". Reads fall back to 0 or null when a key
 * was never written. Each setter writes its own field in a separate edit. Every instance reads and
 * writes that same file, whatever tin it was built with.
 */
package com.evsara.mdt.vrm.session;

import android.content.Context;
import android.content.SharedPreferences;

class PreferencesVRMSessionStorage implements VRMSessionStorage {

    private final SharedPreferences preferences;
    private final String tin;

    public PreferencesVRMSessionStorage(Context context, String tin) {
        this.tin = tin;
        this.preferences = context.getSharedPreferences("vrmSession", Context.MODE_PRIVATE);
    }

    @Override
    public int getCapturedFramesCnt() {
        return preferences.getInt("capturedFramesCnt", 0);
    }

    @Override
    public int getSequenceNumber() {
        return preferences.getInt("sequenceNumber", 0);
    }

    @Override
    public String getSessionKey() {
        return preferences.getString("sessionKey", null);
    }

    @Override
    public VRMSessionState getSessionState() {
        // The state is stored as the enum constant's name, so null here means no state was ever
        // written.
        String state = preferences.getString("sessionState", null);
        // valueOf throws IllegalArgumentException if the stored text is not the name of a
        // VRMSessionState constant.
        return state != null ? VRMSessionState.valueOf(state) : null;
    }

    @Override
    public boolean isValid() {
        // Only a null key counts as invalid here, so an empty string stored as the key still makes
        // the session valid.
        return getSessionKey() != null;
    }

    @Override
    public void setCapturedFramesCnt(int capturedFramesCnt) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getter already sees the new value.
        preferences.edit()
                .putInt("capturedFramesCnt", capturedFramesCnt)
                .apply();
    }

    @Override
    public void setSequenceNumber(int sequenceNumber) {
        preferences.edit()
                .putInt("sequenceNumber", sequenceNumber)
                .apply();
    }

    @Override
    public void setSessionKey(String sessionKey) {
        preferences.edit()
                .putString("sessionKey", sessionKey)
                .apply();
    }

    @Override
    public void setSessionState(VRMSessionState sessionState) {
        // name() is called on the argument, so passing null throws NullPointerException and this
        // setter cannot clear a stored state.
        preferences.edit()
                .putString("sessionState", sessionState.name())
                .apply();
    }

}
