package com.evsara.mdt.vrm.dto;

import g4.c_2;

/**
 * acceptable is a primitive that defaults to false, so an unset value reads as not acceptable.
 */
public class ValidateMediaFrameResponse {

    @c_2("acceptable")
    boolean acceptable;

    @c_2("details")
    String details;


    public String getDetails() {
        return details;
    }

    public boolean isAcceptable() {
        return acceptable;
    }
}
