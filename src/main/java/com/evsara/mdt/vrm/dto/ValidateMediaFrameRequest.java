/*
 * Holds the metadata for validating one media frame: tin, modality, encryption flag and request
 * timestamp, each mapped to a JSON key of the same name.
 */
package com.evsara.mdt.vrm.dto;

import com.google.gson.annotations.SerializedName;

public class ValidateMediaFrameRequest {

    @SerializedName("tin")
    String tin;

    @SerializedName("modality")
    Enums.Modality modality;

    @SerializedName("isEncrypted")
    Boolean isEncrypted;

    @SerializedName("requestTimestamp")
    Long requestTimestamp;

    /**
     * The encrypted parameter is a primitive boolean boxed into the Boolean field, so isEncrypted
     * is never null after construction, while requestTimestamp is a Long and can be.
     */
    public ValidateMediaFrameRequest(String tin, Enums.Modality modality, boolean encrypted, Long requestTimestamp) {
        this.tin = tin;
        this.modality = modality;
        isEncrypted = encrypted;
        this.requestTimestamp = requestTimestamp;
    }


    @Override
    public String toString() {
        return "ValidateMediaFrameRequest{" +
               "tin='" + tin + '\'' +
               ", modality=" + modality +
               ", isEncrypted=" + isEncrypted +
               ", requestTimestamp=" + requestTimestamp +
               '}';
    }
}
