/*
 * Calls to the native crash component; three of the four take a session id string.
 */
package app.crash.ndk;

import crashmodel.SessionData;

public interface NativeCrashBridge {
    void openSession(String sessionId, String label, long startTime, SessionData sessionData);

    NativeFiles getSessionFiles(String sessionId);

    boolean isNativeReady();

    boolean hasCrashData(String sessionId);
}
