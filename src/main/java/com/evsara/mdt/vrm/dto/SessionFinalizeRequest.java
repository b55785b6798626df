/*
 * Bundles what is needed to finalize a session: tin, session key, submitted frame count, delivery
 * modality and the client's end time. The constructor fills every field, and the setters let each
 * one be replaced afterwards.
 */
package com.evsara.mdt.vrm.dto;

import java.util.Date;

public class SessionFinalizeRequest
{
    String           tin;
    String           sessionKey;
    /**
     * A primitive int, so it is never null; nothing here rejects zero or negative counts.
     */
    int              submittedFramesCnt;
    Enums.Modality  deliveryModality;
    Date             clientSessionEndTimePT;


    /**
     * The Date is stored as passed, not copied, so later changes to that Date object show through
     * getClientSessionEndTimePT.
     */
    public SessionFinalizeRequest(String tin, String sessionKey, int submittedFramesCnt, Enums.Modality deliveryModality, Date clientSessionEndTimePT) {
        this.tin = tin;
        this.sessionKey = sessionKey;
        this.submittedFramesCnt = submittedFramesCnt;
        this.deliveryModality = deliveryModality;
        this.clientSessionEndTimePT = clientSessionEndTimePT;
    }

    public Date getClientSessionEndTimePT() {
        return clientSessionEndTimePT;
    }

    public Enums.Modality getDeliveryModality() {
        return deliveryModality;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public int getSubmittedFramesCnt() {
        return submittedFramesCnt;
    }

    public String getTin() {
        return tin;
    }

    public void setClientSessionEndTimePT(Date clientSessionEndTimePT) {
        this.clientSessionEndTimePT = clientSessionEndTimePT;
    }

    public void setDeliveryModality(Enums.Modality deliveryModality) {
        this.deliveryModality = deliveryModality;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setSubmittedFramesCnt(int submittedFramesCnt) {
        this.submittedFramesCnt = submittedFramesCnt;
    }

    public void setTin(String tin) {
        this.tin = tin;
    }
}
