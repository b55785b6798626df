/*
 * Response that lists the available delivery modalities.
 */
package com.evsara.mdt.vrm.dto;

import java.util.List;

public class GetModalitiesResponse {
    /**
     * No constructor sets this list, so it stays null until setDeliveryModalities is called or
     * package code assigns it.
     */
    List<Enums.Modality> deliveryModalities;

    /*-----------------------------------------------------------------------------------------------------------
     * Properties
     *----------------------------------------------------------------------------------------------------------*/
	public List<Enums.Modality> getDeliveryModalities() {
		return deliveryModalities;
	}
	public void setDeliveryModalities(List<Enums.Modality> deliveryModalities) {
		this.deliveryModalities = deliveryModalities;
	}
}
