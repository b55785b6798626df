/*
 * Mutable settings for capturing pictures: whether pictures are required, allowed dimension and
 * frame-rate lists, accepted formats, sampling rate and image quality. Getters and setters pass
 * list references as they are, so a caller changing a returned list changes this config too.
 * toString prints every field.
 */
package com.evsara.mdt.vrm.dto;

import java.util.List;

public class PictureImgConfig {
	boolean isManadatory;
	/**
	 * A list of integer lists; nothing here checks the size or order of the inner lists.
	 */
	List<List<Integer>> minMaxXYDimensions;
	List<Integer> minMaxFPS;
	List<String> acceptedFormats;
	int samplingRatePerMin;
	/**
	 * Stored as given; no range is enforced.
	 */
	int imageQualityPercentage;
	
	/*-----------------------------------------------------------------------------------------------------------
     * Properties
     *----------------------------------------------------------------------------------------------------------*/
	public List<String> getAcceptedFormats() {
		return acceptedFormats;
	}
	
	public int getImageQualityPercentage() {
		return imageQualityPercentage;
	}


	public List<Integer> getMinMaxFPS() {
		return minMaxFPS;
	}
	public List<List<Integer>> getMinMaxXYDimensions() {
		return minMaxXYDimensions;
	}
	public int getSamplingRatePerMin() {
		return samplingRatePerMin;
	}
	public boolean isManadatory() {
		return isManadatory;
	}
	public void setAcceptedFormats(List<String> acceptedFormats) {
		this.acceptedFormats = acceptedFormats;
	}
	public void setImageQualityPercentage(int imageQualityPercentage) {
		this.imageQualityPercentage = imageQualityPercentage;
	}
	
	/**
	 * The setter is named setManadatory and writes the isManadatory field, which isManadatory()
	 * reads back.
	 */
	public void setManadatory(boolean isManadatory) {
		this.isManadatory = isManadatory;
	}
	public void setMinMaxFPS(List<Integer> minMaxFPS) {
		this.minMaxFPS = minMaxFPS;
	}
	
	public void setMinMaxXYDimensions(List<List<Integer>> minMaxXYDimensions) {
		this.minMaxXYDimensions = minMaxXYDimensions;
	}
	public void setSamplingRatePerMin(int samplingRatePerMin) {
		this.samplingRatePerMin = samplingRatePerMin;
	}
	 @Override
	    public String toString() {
	        return "PictureImgConfig{" +
	               "isManadatory=" + isManadatory +
	               ", minMaxXYDimensions=" + minMaxXYDimensions + 
	               ", minMaxFPS=" + minMaxFPS + 
	               ", acceptedFormats=" + acceptedFormats + 
	               ", samplingRatePerMin=" + samplingRatePerMin +
	               ", imageQualityPercentage=" + imageQualityPercentage +
	               '}';
	    }
}
