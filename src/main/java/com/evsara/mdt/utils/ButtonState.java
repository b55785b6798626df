/*
 * Three named button states, with no fields or behavior attached.
 */
package com.evsara.mdt.utils;

public enum ButtonState {
    UPLOAD_NORMAL,
    SYNC_IN_PROGRESS,
    NETWORK_WARNING

}
