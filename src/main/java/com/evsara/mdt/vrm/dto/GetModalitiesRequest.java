/*
 * Request that carries only its request time.
 */
package com.evsara.mdt.vrm.dto;

import java.util.Date;

public class GetModalitiesRequest {
    /**
     * The Date reference is stored as given, so later changes to that Date object show through
     * here.
     */
    Date requestTimePT;

    public GetModalitiesRequest(Date requestDate) {
        this.requestTimePT = requestDate;
    }
    /*-----------------------------------------------------------------------------------------------------------
     * Properties
     *----------------------------------------------------------------------------------------------------------*/
	public Date getRequestTimePT() {
		return requestTimePT;
	}
	public void setRequestTimePT(Date requestTimePT) {
		this.requestTimePT = requestTimePT;
	}

}
