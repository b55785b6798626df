/*
 * Fixed value sets for the DTOs: delivery modality, and a media frame's type, format and frame
 * kind.
 */
package com.evsara.mdt.vrm.dto;

public class Enums {
    
    public static enum Modality {
        CDT, VfW, VersantMobile
    }
    
    public static enum MediaType {
        Picture 
    }

    public static enum MediaFormat {
        Png, Jpg
    }

    public static enum FrameType {
        Monitoring
    }
}
