/*
 * Request pairing a tin with the delivery modality and time of the request. The constructor sets
 * all three values, and the setters can replace them later. No value is checked, so null passes
 * through.
 */
package com.evsara.mdt.vrm.dto;

import java.util.Date;

public class GetProfileRequest {
    String tin;
    /**
     * Must be one of the Enums.Modality values, or null.
     */
    Enums.Modality deliveryModality;

    /**
     * Holds the Date reference itself, so changes made to that object by the caller show up here
     * as well.
     */
    Date requestTimePT;

    public GetProfileRequest(String tin, Enums.Modality deliveryModality, Date requestTimePT) {
        this.tin = tin;
        this.deliveryModality = deliveryModality;
        this.requestTimePT = requestTimePT;
    }
    /*-----------------------------------------------------------------------------------------------------------
     * Properties
     *----------------------------------------------------------------------------------------------------------*/
	public Enums.Modality getDeliveryModality() {
		return deliveryModality;
	}
	public Date getRequestTimePT() {
		return requestTimePT;
	}
	public String getTin() {
		return tin;
	}
	public void setDeliveryModality(Enums.Modality deliveryModality) {
		this.deliveryModality = deliveryModality;
	}
	public void setRequestTimePT(Date requestTimePT) {
		this.requestTimePT = requestTimePT;
	}
	public void setTin(String tin) {
		this.tin = tin;
	}
}
