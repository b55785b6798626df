/*
 * Gson-mapped result for one media sequence number: whether it is affirmative, the result text, a
 * similarity score and the recognition time as a String.
 */
package com.evsara.mdt.vrm.dto;

import com.google.gson.annotations.SerializedName;

public class RecognitionInfo {

    @SerializedName("sequenceNum")
    int sequenceNum;
    /**
     * A primitive, so it reads false when the value is absent.
     */
    @SerializedName("isAffirmative")
    boolean isAffirmative;
    @SerializedName("result")
    String result;
    /**
     * A boxed Float, so it is null when unset. Unboxing getSimilarity() into a float then throws
     * NullPointerException.
     */
    @SerializedName("similarity")
    Float similarity;
    @SerializedName("recognitionTimePT")
    String recognitionTimePT;
    
	public String getRecognitionTimePT() {
		return recognitionTimePT;
	}
	public String getResult() {
		return result;
	}

	public int getSequenceNum() {
		return sequenceNum;
	}

	public Float getSimilarity() {
		return similarity;
	}

	public boolean isAffirmative() {
		return isAffirmative;
	}
	 @Override
    public String toString() {
        return "RecognitionInfo{" + "sequenceNum=" + sequenceNum + ", isAffirmative=" + isAffirmative + ", result='" + result + '\'' + ", similarity=" + similarity + ", recognitionTimePT='" + recognitionTimePT + '\'' +
                '}';
    }
}
