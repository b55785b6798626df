/*
 * Lists five session states; declaration order fixes each ordinal, starting with NONE at 0.
 */
package com.evsara.mdt.vrm.session;

public enum VRMSessionState {
    NONE,
    COMPLETED,
    FINALIZED,
    STARTED,
    ABORTED
}
