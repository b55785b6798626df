/*
 * Holds the data for starting a session: tin, delivery modality, videoUID and client time in UTC,
 * all fixed by the constructor.
 */
package com.evsara.mdt.vrm.dto;

import java.util.Date;

public class SessionStartRequest
{
    private final String          tin;
    private final Enums.Modality deliveryModality;
    private final String          videoUID;
    private final Date            clientTimeUTC;

    /**
     * Only tin has a getter; the Date is stored as passed, so its owner can still change it.
     */
    public SessionStartRequest(String tin, Enums.Modality deliveryModality, String videoUID, Date clientTimeUTC)
    {
        this.tin      = tin;
        this.deliveryModality = deliveryModality;
        this.videoUID = videoUID;
        this.clientTimeUTC   = clientTimeUTC;
    }

    public String getTin()
    {
        return tin;
    }
}
