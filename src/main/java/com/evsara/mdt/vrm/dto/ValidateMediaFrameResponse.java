/*
 * Reads the validation verdict; acceptable is a primitive, so an absent key yields false.
 */
package com.evsara.mdt.vrm.dto;

import com.google.gson.annotations.SerializedName;

public class ValidateMediaFrameResponse {

    @SerializedName("acceptable")
    boolean acceptable;

    @SerializedName("details")
    String details;


    public String getDetails() {
        return details;
    }

    public boolean isAcceptable() {
        return acceptable;
    }
}
