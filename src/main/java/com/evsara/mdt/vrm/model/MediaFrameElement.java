/*
 * Pairs a MediaFrame with its encoded bytes and the Bitmap compression format, all fixed at
 * construction.
 */
package com.evsara.mdt.vrm.model;

import android.graphics.Bitmap;

import com.evsara.mdt.vrm.dto.MediaFrame;

public class MediaFrameElement {

    private final MediaFrame mediaFrame;

    private final byte[] byteArray;

    private final Bitmap.CompressFormat format;

    public MediaFrameElement(MediaFrame mediaFrame, byte[] byteArray, Bitmap.CompressFormat format) {
        this.mediaFrame = mediaFrame;
        this.byteArray = byteArray;
        this.format = format;
    }

    /**
     * Returns the stored array itself, not a copy, so writes by a caller change this element's
     * bytes.
     */
    public byte[] getByteArray() {
        return byteArray;
    }

    public Bitmap.CompressFormat getFormat() {
        return format;
    }

    public MediaFrame getMediaFrame() {
        return mediaFrame;
    }
}
