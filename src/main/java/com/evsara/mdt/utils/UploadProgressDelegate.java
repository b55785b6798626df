/*
 * Callback that UploadStatusMgr gives uploaded and total response counts for the current pin.
 */
package com.evsara.mdt.utils;

public interface UploadProgressDelegate {
    public void updateUploadProgress(String pinId, int uploadedResponses, int totalResponses);

}
