/*
 * Carries the data for a video file submission: session key, tin, videoUID, two timestamps, media
 * format, an encryption flag and device name, all set once by the constructor.
 */
package com.evsara.mdt.vrm.dto;

import java.util.Date;

public class SendVideoFileRequest {

    String sessionKey;
    String tin;
    String videoUID;
    Date recordingTimePT;
    Date submissionTimePT;
    String mediaFormat;
    Boolean isEncrypted;
    String deviceName;

    /**
     * Fields are package-private with no getters, so only code in this package or reflection can
     * read them.
     */
    public SendVideoFileRequest(String sessionKey, String tin, String videoUID, Date recordingTimePT, Date submissionTimePT, String mediaFormat, Boolean isEncrypted, String deviceName) {
        this.sessionKey = sessionKey;
        this.tin = tin;
        this.videoUID = videoUID;
        this.recordingTimePT = recordingTimePT;
        this.submissionTimePT = submissionTimePT;
        this.mediaFormat = mediaFormat;
        this.isEncrypted = isEncrypted;
        this.deviceName = deviceName;
    }
}
