/*
 * Turns upload events received through NetworkUploadManagerDelegate into calls on three optional
 * UI delegates, skipping any delegate that is null. The progress callback sends counts only for
 * the pin TestMgr reports as current. It shows the sync icon once per upload run and tells the
 * status delegate when the pin changes or that pin's finalized flag flips. A reachability change
 * sets the button to normal or warning. A daemon exit restores the normal button and rearms the
 * sync icon for the next run.
 */
package com.evsara.mdt.utils;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.NetworkUploadManagerDelegate;
import com.evsara.mdt.test.TestMgr;

public class UploadStatusMgr implements NetworkUploadManagerDelegate {

    private UploadButtonDelegate buttonDelegate;
    private UploadProgressDelegate progressDelegate;
    private UploadStatusDelegate statusDelegate;

    /**
     * Set only after the button delegate has really shown SYNC_IN_PROGRESS, so with no delegate
     * the icon is still shown once one is set. Cleared on daemon exit.
     */
    private boolean didShowUploadSyncIcon = false;

    /**
     * didFinalize and currentPin hold the last pin and finalized flag reported, starting at true
     * and "". currentPin changes only while a status delegate is set.
     */
    private boolean didFinalize = true;
    private String currentPin = "";

    /*--------------------------------------------------------------------------------------------
     * Properties
     *--------------------------------------------------------------------------------------------*/
    public UploadButtonDelegate getButtonDelegate() {
		return buttonDelegate;
	}

	public UploadProgressDelegate getProgressDelegate() {
		return progressDelegate;
	}

	public UploadStatusDelegate getStatusDelegate() {
		return statusDelegate;
	}

    public void setButtonDelegate(UploadButtonDelegate delegate) {
        buttonDelegate = delegate;
    }
    
    public void setProgressDelegate(UploadProgressDelegate delegate) {
        progressDelegate = delegate;
    }
    
    public void setStatusDelegate(UploadStatusDelegate delegate) {
        statusDelegate = delegate;
    }

    /*--------------------------------------------------------------------------------------------
     * Delegate implementations
     *--------------------------------------------------------------------------------------------*/
    @Override
    public void updateProgressInforForPin_totalResponses_uploadedResponses_isFinalized(String pin,
                                                                                       int totalResponses,
                                                                                       int uploadedResponses,
                                                                                       boolean isFinalized) {
        Logger.log(Logger.debug, "notifying of upload progress pin:{} "
                                     + "total response cnt:{} uploaded response cnt:{} finalized:{}", pin,
                                     totalResponses, uploadedResponses, isFinalized);

        // pin must not be null, because equals is called on it.
        if (pin.equals(TestMgr.getInstance().getCurrentPin())) {
            // Counts are passed as uploaded then total, the reverse of this method's parameter
            // order.
            if (progressDelegate != null)
                progressDelegate.updateUploadProgress(pin, uploadedResponses, totalResponses);
        }
        
        if(!didShowUploadSyncIcon){
            if (buttonDelegate != null){
                buttonDelegate.changeUploadButtonForState(ButtonState.SYNC_IN_PROGRESS);
                didShowUploadSyncIcon = true;
            }
        }

        // Example: pin A with false, then pin B with true. B is new, so it is stored with its flag
        // and reported here. The check below then sees equal flags and stays silent, so each call
        // notifies at most once.
        if (statusDelegate != null && !pin.equals(currentPin)) {
            currentPin = pin;
            didFinalize = isFinalized;
            statusDelegate.updateUploadStatusForPins(currentPin);
        }

        // Example: pin A with false, then A with true. The pin is unchanged, so only this flip
        // reports A. Without a status delegate, didFinalize still follows the flag.
        if (didFinalize != isFinalized) {
            didFinalize = isFinalized;
            if (statusDelegate != null)
                statusDelegate.updateUploadStatusForPins(currentPin);
        }
    }

    @Override
    public void updateUploadServiceReachibilityState(boolean reachable) {
        Logger.log(Logger.debug, "notifying of upload service reachability, reachable:{}", reachable);

        // reachable gives UPLOAD_NORMAL; unreachable gives NETWORK_WARNING.
        if (buttonDelegate != null)
            buttonDelegate.changeUploadButtonForState(reachable ? ButtonState.UPLOAD_NORMAL : ButtonState.NETWORK_WARNING);
    }

    @Override
    public void updateWithUploadDaemonDidExit(boolean error) {
        Logger.log(Logger.debug, "Notifying of upload daemon exit and updating upload status button");
        if (buttonDelegate != null)
            buttonDelegate.changeUploadButtonForState(ButtonState.UPLOAD_NORMAL);
        // Reset even when no button delegate is set, so the next progress event shows the sync
        // icon again.
        didShowUploadSyncIcon = false;
    }
}
