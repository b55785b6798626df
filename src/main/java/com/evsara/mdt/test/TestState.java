/*
 * Holds one state report for a test, identified by its tin, with an optional reason. The
 * constructor stamps the report with the device name and the current time. The class has no
 * setters, so values stay as created. The constants are state names a caller can pass in.
 */
package com.evsara.mdt.test;

public class TestState {

    public static final String EXPIRED = "EXPIRED";
    public static final String CALIBRATING = "CALIBRATING";
    public static final String DOWNLOADING = "DOWNLOADING";
    public static final String RESPONSES_UPLOADED = "RESPONSES_UPLOADED";
    public static final String IN_PROGRESS = "IN_PROGRESS";

    public static final String CANCELLED = "CANCELLED";
    public static final String RESUMED = "RESUMED";
    public static final String FINISHED = "FINISHED";

    private String state;
    private String tin;
    private String devicename;
    private long timestamp;
    private String reason;

    public TestState(String state, String tin, String reason) {
        this.state = state;
        this.tin = tin;
        this.reason = reason;

        this.devicename = com.evsara.mdt.system.System.getDeviceName();
        // Unix time in whole seconds, truncated from milliseconds.
        this.timestamp = System.currentTimeMillis() / 1000;
    }

    public String getDevicename() {
        return devicename;
    }

    public String getReason() {
        // A null reason reads as empty here, though toString prints it as null.
        return reason == null ? "" : reason;
    }

    public String getState() {
        return state;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTin() {
        return tin;
    }

    @Override
    public String toString() {
        return "[" + String.format("state:%s tin:%s devicename:%s timestamp:%s reason:%s",
                getState(), tin, devicename, timestamp, reason) + "]";
    }
}
