/*
 * Describes one captured media frame: its sequence number, kinds, format, payload size,
 * encryption, the test item where it was captured and the recording time. Every field is final and
 * set once by the constructor, so a frame cannot be changed after it is built, apart from the
 * contents of the mutable Date it refers to. Only some fields have getters; frameType, mediaType
 * and mediaPayloadSize can be read only inside the package or seen in toString.
 */
package com.evsara.mdt.vrm.dto;

import java.util.Date;

public class MediaFrame {

    final boolean isReferenceFrame;
    final int sequenceNum;
    final Enums.FrameType frameType;
    final Enums.MediaType mediaType;
    final Enums.MediaFormat mediaFormat;
    final long mediaPayloadSize;
    final boolean isEncrypted;
    final String capturedAtTestItem;
    final Date recordingTimePT;

    /**
     * The parameter order differs from the field order: isEncrypted comes before mediaPayloadSize.
     * Callers must pass the boolean and the long in that order.
     */
    public MediaFrame(boolean isReferenceFrame, int sequenceNum, Enums.FrameType frameType, Enums.MediaType mediaType,
    		Enums.MediaFormat mediaFormat, boolean isEncrypted, long mediaPayloadSize,
    		String capturedAtTestItem, Date recordingTimePT) {
        this.isReferenceFrame = isReferenceFrame;
        this.sequenceNum = sequenceNum;
        this.frameType = frameType;
        this.mediaType = mediaType;
        this.mediaFormat = mediaFormat;
        this.mediaPayloadSize = mediaPayloadSize;
        this.isEncrypted = isEncrypted;
        this.capturedAtTestItem = capturedAtTestItem;
        this.recordingTimePT = recordingTimePT;
    }
    
    /*-----------------------------------------------------------------------------------------------------------
     * Service accessors
     *----------------------------------------------------------------------------------------------------------*/
    public String getCapturedAtTestItem() {
		return capturedAtTestItem;
	}
	public Enums.MediaFormat getMediaFormat() {
		return mediaFormat;
	}
	public Date getRecordingTimePT() {
		return recordingTimePT;
	}
	public int getSequenceNum() {
		return sequenceNum;
	}
	public boolean isEncrypted() {
		return isEncrypted;
	}
	public boolean isReferenceFrame() {
		return isReferenceFrame;
	}
	
	@Override
    public String toString() {
        // Lists every field, including the three that have no getter.
        return "MediaFrame{" +
               "isReferenceFrame=" + isReferenceFrame +
               ", sequenceNum=" + sequenceNum +
               ", frameType=" + frameType +
               ", mediaType=" + mediaType +
               ", mediaFormat=" + mediaFormat +
               ", mediaPayloadSize=" + mediaPayloadSize +
               ", isEncrypted=" + isEncrypted +
               ", capturedAtTestItem='" + capturedAtTestItem + '\'' +
               ", recordingTimePT=" + recordingTimePT +
               '}';
    }
    
}
