/*
 * Describes the settings of a session: behaviour flags, two update frequencies, video and audio
 * configuration, and three picture image configurations. Each field is public and also has a
 * getter and setter, so reading or writing either way has the same effect.
 */
package com.evsara.mdt.vrm.dto;

public class SessionProfile
{
    public boolean isBestEffortProctoring;
    public boolean isDetachable;
    public boolean isContinuesRecognition;
    public boolean isRecInfoForClient;
    /**
     * Both frequencies are plain ints that default to 0 until set; no range is checked here.
     */
    public int     configUpdatesFrequency;
    public int     sessionUpdatesFrequency;
    /**
     * Typed as Object, so these two fields accept any value and callers must cast or inspect them
     * to use their contents.
     */
    public Object  videoConfig;
    public Object  audioConfig;
    /**
     * The three picture fields share the PictureImgConfig type but are separate references;
     * setting one leaves the others unchanged.
     */
    public PictureImgConfig pictureImgConfig;
    public PictureImgConfig referenceVideoConfig;
    public PictureImgConfig referencePictureImgConfig;


    public Object getAudioConfig() {
        return audioConfig;
    }

    public int getConfigUpdatesFrequency() {
        return configUpdatesFrequency;
    }

    public PictureImgConfig getPictureImgConfig() {
        return pictureImgConfig;
    }

    public PictureImgConfig getReferencePictureImgConfig() {
        return referencePictureImgConfig;
    }

    public PictureImgConfig getReferenceVideoConfig() {
        return referenceVideoConfig;
    }

    public int getSessionUpdatesFrequency() {
        return sessionUpdatesFrequency;
    }

    public Object getVideoConfig() {
        return videoConfig;
    }

    /**
     * The flag getters read the same public fields, so a direct field write is seen here at once.
     */
    public boolean isBestEffortProctoring() {
        return isBestEffortProctoring;
    }

    public boolean isContinuesRecognition() {
        return isContinuesRecognition;
    }

    public boolean isDetachable() {
        return isDetachable;
    }

    public boolean isRecInfoForClient() {
        return isRecInfoForClient;
    }

    public void setAudioConfig(Object audioConfig) {
        this.audioConfig = audioConfig;
    }

    /**
     * The boolean setters drop the is prefix from their parameter names, so they can assign the
     * is-prefixed fields without this.
     */
    public void setBestEffortProctoring(boolean bestEffortProctoring) {
        isBestEffortProctoring = bestEffortProctoring;
    }

    public void setConfigUpdatesFrequency(int configUpdatesFrequency) {
        this.configUpdatesFrequency = configUpdatesFrequency;
    }

    public void setContinuesRecognition(boolean continuesRecognition) {
        isContinuesRecognition = continuesRecognition;
    }

    public void setDetachable(boolean detachable) {
        isDetachable = detachable;
    }

    public void setPictureImgConfig(PictureImgConfig pictureImgConfig) {
        this.pictureImgConfig = pictureImgConfig;
    }

    public void setRecInfoForClient(boolean recInfoForClient) {
        isRecInfoForClient = recInfoForClient;
    }

    public void setReferencePictureImgConfig(PictureImgConfig referencePictureImgConfig) {
        this.referencePictureImgConfig = referencePictureImgConfig;
    }

    public void setReferenceVideoConfig(PictureImgConfig referenceVideoConfig) {
        this.referenceVideoConfig = referenceVideoConfig;
    }

    public void setSessionUpdatesFrequency(int sessionUpdatesFrequency) {
        this.sessionUpdatesFrequency = sessionUpdatesFrequency;
    }

    public void setVideoConfig(Object videoConfig) {
        this.videoConfig = videoConfig;
    }

    @Override
    public String toString() {
        // Builds the text by concatenation, so null configs print as null and non-null configs use
        // their own toString.
        return "SessionProfile{" +
               "isBestEffortProctoring=" + isBestEffortProctoring +
               ", isDetachable=" + isDetachable +
               ", isContinuesRecognition=" + isContinuesRecognition +
               ", isRecInfoForClient=" + isRecInfoForClient +
               ", configUpdatesFrequency=" + configUpdatesFrequency +
               ", sessionUpdatesFrequency=" + sessionUpdatesFrequency +
               ", videoConfig=" + videoConfig +
               ", audioConfig=" + audioConfig +
               ", pictureImgConfig=" + pictureImgConfig +
               ", referenceVideoConfig=" + referenceVideoConfig +
               ", referencePictureImgConfig=" + referencePictureImgConfig +
               '}';
    }
}
