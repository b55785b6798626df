package com.melvivik.tell.exception;

/**
 * Indicator of general logical error.
 */

public class TELLLogicalException extends Exception {
    /**
     * The message is passed on as the standard exception detail message.
     */
    public TELLLogicalException(String message) {
        super(message);
    }
}
