/*
 * Callback through which UploadStatusMgr switches the upload button to a ButtonState.
 */
package com.evsara.mdt.utils;

public interface UploadButtonDelegate {
    public void changeUploadButtonForState(ButtonState state);
}
