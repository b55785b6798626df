package com.evsara.mdt.vrm.dto;

import g4.c_2;

/**
 * POJO class that reflects the serialized status of a session.
 */
public class SessionStatus
{

    @c_2("sessionKey")
    String sessionKey;

    /**
     * Most annotation names begin with a capital letter, unlike the fields. Renaming a field
     * leaves its annotation name as it is.
     */
    @c_2("FaceMatchedCnt")
    int faceMatchedCnt;

    @c_2("FaceUnmatchedCnt")
    int faceUnmatchedCnt;

    @c_2("NoFaceTargetCnt")
    int noFaceTargetCnt;

    @c_2("PoseBoundsExceededCnt")
    int poseBoundsExceededCnt;

    @c_2("MultiFaceTargetCnt")
    int multiFaceTargetCnt;

    @c_2("MultiFaceReferenceCnt")
    int multiFaceReferenceCnt;

    @c_2("NoFaceReferenceCnt")
    int noFaceReferenceCnt;

    @c_2("InternalErrorCnt")
    int internalErrorCnt;

    @c_2("SessionStatus")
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

    /**
     * Output is labelled GetSessionStatusResponse instead of this class name, so log searches must
     * use that label.
     */
    @Override
    public String toString() {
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
