/*
 * Mutable holder for one local test's upload progress: pin, test code, start and end dates, and
 * status. TestMgr.getUploadStatusInfo returns lists of these, and every field stays null until
 * set.
 */
package com.evsara.mdt.test;

import java.util.Date;

public class UploadState {
    private Date endDate;
    private String pin;
    private Date startDate;
    private String testCode;

    public Date getEndDate() {
        return endDate;
    }

    public String getPin() {
        return pin;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getTestCode() {
        return testCode;
    }

    public UploadStatus getUploadStatus() {
        return uploadStatus;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setTestCode(String testCode) {
        this.testCode = testCode;
    }

    public void setUploadStatus(UploadStatus uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    private UploadStatus uploadStatus;

    /**
     * Values set through setUploadStatus; none is assigned by default.
     */
    public enum UploadStatus {
        PENDING, COMPLETE, TEST_UNFINISHED
    }
}
