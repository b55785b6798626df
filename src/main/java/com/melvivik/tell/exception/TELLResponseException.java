/*
 * Wraps a server-returned Error in a checked exception, so callers can read its message or inspect
 * the whole Error object.
 */
package com.melvivik.tell.exception;

import com.evsara.mdt.system.Error;

/**
 * Indicator of error returned in server response
 */

public class TELLResponseException extends Exception {
    private Error userError;

    public TELLResponseException(Error userError) {
        this.userError = userError;
    }

    public String getErrorMsg() {
        return userError.getMsg();
    }

    public Error getUserError() {
        return userError;
    }
}
