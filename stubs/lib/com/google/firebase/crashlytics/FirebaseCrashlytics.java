/*
 * Stand-in for the crash-report service (com.google.firebase:firebase-crashlytics), which no
 * served repository offers. Only the members the app calls: it sends nothing anywhere, it writes
 * the log lines and recorded exceptions to the app's log (slf4j, configured by the app).
 */
package com.google.firebase.crashlytics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FirebaseCrashlytics {

    private static final Logger logger = LoggerFactory.getLogger(FirebaseCrashlytics.class);
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String message) {
        logger.info("crash report log: {}", message);
    }

    public void recordException(Throwable throwable) {
        logger.error("crash report non-fatal exception", throwable);
    }
}
