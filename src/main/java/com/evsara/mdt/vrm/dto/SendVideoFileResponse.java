/*
 * Holds the reply to a video file submission; it is built empty and filled through setters.
 */
package com.evsara.mdt.vrm.dto;

public class SendVideoFileResponse
{
    Boolean acceptable;
    String  details;
    String  videoUID;

    /**
     * Returns a Boolean that stays null until set, so unboxing it to boolean without a check
     * throws NullPointerException.
     */
    public Boolean getAcceptable() {
        return acceptable;
    }

    public String getDetails() {
        return details;
    }

    public String getVideoUID() {
        return videoUID;
    }

    public void setAcceptable(Boolean acceptable) {
        this.acceptable = acceptable;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setVideoUID(String videoUID) {
        this.videoUID = videoUID;
    }
}
