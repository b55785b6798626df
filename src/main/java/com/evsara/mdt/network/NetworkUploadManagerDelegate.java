/*
 * Callbacks for reporting upload service reachability, upload daemon exit, and per-test uploaded
 * versus total responses with finalized status.
 */
package com.evsara.mdt.network;

public interface NetworkUploadManagerDelegate {
    public void updateUploadServiceReachibilityState(boolean isReachable);
    public void updateWithUploadDaemonDidExit(boolean isExit);
    public void updateProgressInforForPin_totalResponses_uploadedResponses_isFinalized(String tin, int totalResponses, int uploadedResponses, boolean isTestFinalized);
};
