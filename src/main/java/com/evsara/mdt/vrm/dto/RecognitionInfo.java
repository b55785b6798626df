package com.evsara.mdt.vrm.dto;

import g4.c_2;

public class RecognitionInfo {

    @c_2("sequenceNum")
    int sequenceNum;
    @c_2("isAffirmative")
    boolean isAffirmative;
    @c_2("result")
    String result;
    /**
     * Boxed Float may be null. Unboxing it into a float then throws NullPointerException.
     */
    @c_2("similarity")
    Float similarity;
    @c_2("recognitionTimePT")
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
