/*
 * Maps a session status payload onto fields through SerializedName keys: a session key, eight
 * per-category counts and a status string. There are only getters, so values arrive through
 * deserialization or code in this package.
 */
package com.evsara.mdt.vrm.dto;

import com.google.gson.annotations.SerializedName;

/**
 * POJO class that reflects the serialized status of a session.
 */
public class SessionStatus
{

    @SerializedName("sessionKey")
    String sessionKey;

    /**
     * Count keys start with a capital letter while sessionKey does not; renaming a Java field
     * leaves matching unchanged, but editing an annotation changes which key is read. A missing
     * key leaves its int at 0, which looks the same as a reported zero.
     */
    @SerializedName("FaceMatchedCnt")
    int faceMatchedCnt;

    @SerializedName("FaceUnmatchedCnt")
    int faceUnmatchedCnt;

    @SerializedName("NoFaceTargetCnt")
    int noFaceTargetCnt;

    @SerializedName("PoseBoundsExceededCnt")
    int poseBoundsExceededCnt;

    @SerializedName("MultiFaceTargetCnt")
    int multiFaceTargetCnt;

    @SerializedName("MultiFaceReferenceCnt")
    int multiFaceReferenceCnt;

    @SerializedName("NoFaceReferenceCnt")
    int noFaceReferenceCnt;

    @SerializedName("InternalErrorCnt")
    int internalErrorCnt;

    /**
     * A String, so it stays null when the key is absent.
     */
    @SerializedName("SessionStatus")
    String sessionStatus;


    public int getFaceMatchedCnt() {
        return faceMatchedCnt;
    }

    public int getFaceUnmatchedCnt() {
        return faceUnmatchedCnt;
    }

    public int getInternalErrorCnt() {
        return internalErrorCnt;
    }

    public int getMultiFaceReferenceCnt() {
        return multiFaceReferenceCnt;
    }

    public int getMultiFaceTargetCnt() {
        return multiFaceTargetCnt;
    }

    public int getNoFaceReferenceCnt() {
        return noFaceReferenceCnt;
    }

    public int getNoFaceTargetCnt() {
        return noFaceTargetCnt;
    }

    public int getPoseBoundsExceededCnt() {
        return poseBoundsExceededCnt;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getSessionStatus() {
        return sessionStatus;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and counts are printed bare.
        return "GetSessionStatusResponse{" +
               "sessionKey='" + sessionKey + '\'' +
               ", faceMatchedCnt=" + faceMatchedCnt +
               ", faceUnmatchedCnt=" + faceUnmatchedCnt +
               ", noFaceTargetCnt=" + noFaceTargetCnt +
               ", poseBoundsExceededCnt=" + poseBoundsExceededCnt +
               ", multiFaceTargetCnt=" + multiFaceTargetCnt +
               ", multiFaceReferenceCnt=" + multiFaceReferenceCnt +
               ", noFaceReferenceCnt=" + noFaceReferenceCnt +
               ", internalErrorCnt=" + internalErrorCnt +
               ", sessionStatus='" + sessionStatus + '\'' +
               '}';
    }
}
