/*
 * Checked I/O exception for lack of disk space, carrying message and cause.
 */
package com.evsara.mdt.filesystem;

import java.io.IOException;

public class OutOfDiskSpaceException extends IOException {
    public OutOfDiskSpaceException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
