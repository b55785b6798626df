/*
 * Tracks how long face detection has gone without a success and tells a listener when that gap
 * reaches the configured timeout or falls back below it. Both setters stamp the current time and
 * then run checkAbnormality, but only the success time feeds the check. The abnormalityDetected
 * flag keeps the last reported state, so the listener hears only transitions.
 */
package com.evsara.mdt.vrm.session;

import android.util.Log;

import com.evsara.mdt.config.AppConfig;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.vrm.model.Face;

import java.util.Date;
import java.util.List;

public class VRMSuspiciousBehaviorDetector {

    interface VRMSuspiciousBehaviorDetectorListener {
        void faceDetectionAbnormalityDetected(boolean abnormalityIsPresent);
    }
    
    protected boolean abnormalityDetected = false;
    private final VRMSuspiciousBehaviorDetectorListener listener;
    private Date lastFaceDetectionSuccessTimestamp;
    private Date lastFaceDetectionErrorTimestamp;

    public VRMSuspiciousBehaviorDetector(VRMSuspiciousBehaviorDetectorListener listener) {
        this.listener = listener;
    }
    private void abnormalityDetected(boolean b) {
        listener.faceDetectionAbnormalityDetected(b);

        if(b) {
            Logger.log(Log.DEBUG, "[VRM][Sampling] Abnormal activity detected increasing increased sampling rate");
        }else {
            Logger.log(Log.DEBUG, "[VRM][Sampling] Abnormal activity discontinued back off to default sampling rate");
        }
    }
    private void checkAbnormality() {
        // Does nothing until a first success is recorded, so errors alone never raise an
        // abnormality.
        if (lastFaceDetectionSuccessTimestamp != null) {
            Date now = new Date();
            // Truncates to whole seconds: a gap of 29.9 s gives 29, which is not yet suspicious
            // against a timeout of 30.
            long delta = (now.getTime() - lastFaceDetectionSuccessTimestamp.getTime()) / 1000;
            int timeout = AppConfig.getInstance().getVRMSuspiciousActivityTimeoutInSecs();
            // Right after a success delta is 0, so this clears the abnormality unless the timeout
            // is 0 or less.
            boolean suspicious = delta >= timeout;
            if (!abnormalityDetected) {
                if (suspicious) {
                    abnormalityDetected = true;
                    abnormalityDetected(true);
                }
            } else {
                if (!suspicious) {
                    abnormalityDetected = false;
                    abnormalityDetected(false);
                }
            }
        }
    }

    public void setLastFaceDetectionError(List<Face> lastError) {
        lastFaceDetectionErrorTimestamp = new Date();
        checkAbnormality();
    }

    public void setLastFaceDetectionSuccess(List<Face> lastSuccess) {
        lastFaceDetectionSuccessTimestamp = new Date();
        checkAbnormality();
    }
}
