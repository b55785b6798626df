package com.evsara.mdt.logger;

import ch.qos.logback.core.joran.spi.NoAutoStart;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Triggers on the size of the log file, and also rolls the log file over once
 * {@link #rolloverLogFile()} has been requested.
 */
@NoAutoStart
public class CustomTriggerAndSizeAndTimeBasedRollingPolicy<E> extends SizeBasedTriggeringPolicy<E> {

    /**
     * Shared by every instance. True means no rollover is pending and false marks a pending
     * request, so the starting value requests nothing.
     */
    private static AtomicBoolean trigger = new AtomicBoolean(true);

    /**
     * Only flags the request. The roll happens on the next event that reaches isTriggeringEvent,
     * and only if the active file is non-empty.
     */
    public static void rolloverLogFile() {
        trigger.set(false);
    }

    /**
     * compareAndSet consumes a pending request once, so two concurrent events cannot both force a
     * rollover for the same request.
     */
    @Override
    public boolean isTriggeringEvent(File activeFile, final E event) {
        // a rollover was requested and the active file is not empty
        if (trigger.compareAndSet(false, true) && activeFile.length() > 0) {
            // temporarily reassign the max file size while the parent policy is consulted
            String oldMaxRollingSize = this.getMaxFileSize();
            this.setMaxFileSize("1");
            // The parent is consulted with a one-byte limit, and the original limit is restored
            // before returning true.
            super.isTriggeringEvent(activeFile, event);
            this.setMaxFileSize(oldMaxRollingSize);
            return true;
        }
        return super.isTriggeringEvent(activeFile, event);
    }
}
