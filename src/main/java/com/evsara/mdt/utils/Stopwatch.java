/*
 * Measures elapsed wall-clock milliseconds between start and stop and splits the total into hours,
 * minutes, seconds and milliseconds. stop computes the split with getRuntimeInArr and stores each
 * part in a field, so the getters and getRuntimeInString show the most recent stop until reset
 * zeroes them. The static pair performs the same split for any millisecond count.
 */
package com.evsara.mdt.utils;

public class Stopwatch {

    // data
    private long runtime;
    private long runtimeHours;
    private long runtimeInMilliseconds;
    private double runtimeInSeconds;
    private long runtimeMilliseconds;
    private long runtimeMinutes;
    private long runtimeSeconds;
    private long startTime;
    private long stopTime;

    // indexes
    public static final int MDTSystemStopwatch_HOURS_INDEX = 0;
    /**
     * Positions of each part in the arrays returned by getRuntimeInArr and stop.
     */
    public static final int MDTSystemStopwatch_MINUTES_INDEX = 1;
    public static final int MDTSystemStopwatch_SECONDS_INDEX = 2;
    public static int MDTSystemStopwatch_MILLISECONDS_INDEX = 3;

    public Stopwatch() {
        reset();
    }

    public static long[] getRuntimeInArr(long runtime) {
        // Hours do not wrap at 24: 90,061,001 ms gives 25 h, 1 min, 1 s, 1 ms. Division truncates
        // toward zero, so a negative input gives negative parts: -1,500 yields 0, 0, -1, -500.
        long timeReminder = runtime;

        // HOURS
        long hours = (timeReminder / (1000 * 60 * 60));
        timeReminder = runtime - (hours * (1000 * 60 * 60));

        // MINUTES
        long minutes = (timeReminder / (1000 * 60));
        timeReminder = timeReminder - (minutes * (1000 * 60));

        // SECONDS
        long seconds = (timeReminder / 1000);
        timeReminder = timeReminder - (seconds * 1000);

        //MILLISECONDS
        long milliseconds = timeReminder;

        long[] runtimeDuration = new long[]{hours, minutes, seconds, milliseconds};

        return runtimeDuration;
    }

    public static String getRuntimeInString(long runtime) {
        long[] runtimeDuration = getRuntimeInArr(runtime);

        // Only the milliseconds are zero-padded, to three digits after the point: 3,723,456 ms
        // gives 1:2:3.456, and 5 ms gives 0:0:0.005.
        return String.format("%d:%d:%d.%03d", runtimeDuration[MDTSystemStopwatch_HOURS_INDEX], runtimeDuration[MDTSystemStopwatch_MINUTES_INDEX],
                runtimeDuration[MDTSystemStopwatch_SECONDS_INDEX], runtimeDuration[MDTSystemStopwatch_MILLISECONDS_INDEX]);
    }

    // GETTERS
    public long getRuntime() {
        return runtime;
    }

    public long getRuntimeHours() {
        return runtimeHours;
    }

    public long getRuntimeInMilliseconds() {
        return runtimeInMilliseconds;
    }

    public double getRuntimeInSeconds() {
        return runtimeInSeconds;
    }

    public long getRuntimeMilliseconds() {
        return runtimeMilliseconds;
    }

    public long getRuntimeMinutes() {
        return runtimeMinutes;
    }

    public long getRuntimeSeconds() {
        return runtimeSeconds;
    }

    public void reset() {
        // INIT PROPERTIES
        runtimeHours = 0;
        runtimeMinutes = 0;
        runtimeSeconds = 0;
        runtimeInSeconds = 0;
        runtimeInMilliseconds = 0;
        runtimeMilliseconds = 0;

        stopTime = 0;
        // With startTime at zero, calling stop before start measures from the epoch rather than
        // from any start.
        startTime = 0;
        runtime = 0;

    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public long[] stop() {
        stopTime = System.currentTimeMillis();
        // Every stop measures from the same startTime, so repeated stops without a new start give
        // ever larger totals.
        runtime = stopTime - startTime;
        runtimeInMilliseconds = runtime;
        // Floating-point seconds keep the fraction, e.g. 1,500 ms gives 1.5.
        runtimeInSeconds = (double) runtime / 1000;

        long[] runtimeDuration = getRuntimeInArr(runtime);

        runtimeHours = runtimeDuration[MDTSystemStopwatch_HOURS_INDEX];
        runtimeMinutes = runtimeDuration[MDTSystemStopwatch_MINUTES_INDEX];
        runtimeSeconds = runtimeDuration[MDTSystemStopwatch_SECONDS_INDEX];
        runtimeMilliseconds = runtimeDuration[MDTSystemStopwatch_MILLISECONDS_INDEX];

        return runtimeDuration;
    }

    /*
        Helpers
     */
    @Override
    public String toString() {
        return getRuntimeInString();
    }

    public String getRuntimeInString() {
        return String.format("%d:%d:%d.%03d", runtimeHours, runtimeMinutes,
                runtimeSeconds, runtimeMilliseconds);
    }

}
