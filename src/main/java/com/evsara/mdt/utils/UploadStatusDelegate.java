/*
 * Callback that UploadStatusMgr tells which pin's upload status should be refreshed.
 */
package com.evsara.mdt.utils;

public interface UploadStatusDelegate {
    public void updateUploadStatusForPins(String pinId);
}
