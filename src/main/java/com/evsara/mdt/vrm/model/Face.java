/*
 * Exposes a face's bounding box and an Integer tracking id, which can be null.
 */
package com.evsara.mdt.vrm.model;

import android.graphics.Rect;

public interface Face {
    Rect getBoundingBox();
    Integer getTrackingId();
}
