package com.evsara.mdt.vrm.session;

import com.evsara.mdt.vrm.dto.Enums;
import com.evsara.mdt.vrm.dto.MediaFrame;

import java.util.Date;

/**
 * One VRM session on the service, known by its session key. Holds the API it talks through and
 * the modality it was started with.
 */
public class VRMSession {

    private final VRMAPI vrmAPI;
    private final Enums.Modality modality;
    private final String sessionKey;

    public VRMSession(VRMAPI vrmAPI, Enums.Modality modality, String sessionKey) {
        this.vrmAPI = vrmAPI;
        this.modality = modality;
        this.sessionKey = sessionKey;
    }

    /**
     * The time stamp sent with each request: the current device time.
     */
    public static Date getTime() {
        return new Date();
    }

    /**
     * MIME type of a frame's payload, e.g. Jpg gives "image/jpeg". A format with no type gives
     * null.
     */
    public static String getMediaTypeFromFormat(Enums.MediaFormat mediaFormat) {
        switch (mediaFormat) {
            case Png:
                return "image/png";
            case Jpg:
                return "image/jpeg";
            default:
                return null;
        }
    }

    /**
     * A captured frame: its metadata and its unencrypted bytes.
     */
    public static class MediaFrameItem {
        public final MediaFrame mediaFrame;
        public final byte[] data;

        public MediaFrameItem(MediaFrame mediaFrame, byte[] data) {
            this.mediaFrame = mediaFrame;
            this.data = data;
        }
    }
}
