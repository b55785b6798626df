/*
 * Static logging facade over one SLF4J logger that drops any message whose numeric level is below
 * logLevel, where trace 1 is lowest and error 5 highest. setLogLevel_withExpirationInSecs changes
 * logLevel, records an expiry and stores both in AppConfig. The level reverts to defaultLogLevel
 * only when expireCurrentLogLevelIfApplicable runs after that expiry. The test-token setters build
 * the MDC context string through LoggerContext, and rollLogFile flags the custom rolling policy to
 * roll on the next event.
 */
package com.evsara.mdt.logger;

import com.evsara.mdt.config.AppConfig;

import java.util.Date;

import org.slf4j.LoggerFactory;

public class Logger {

    private static final org.slf4j.Logger logger = LoggerFactory.getLogger(Logger.class);

    public static final int debug = 2; // Debug all
    public static final int info = 3; // Debug for verbose and important logs
    public static final int trace = 1; // Debug all very detailed including references
    public static final int warn = 4; // Only Warning and errors
    public static final int error = 5; // Only errors

    /**
     * Stays 0 until setDefaultLogLevel is called; expireCurrentLogLevelIfApplicable resets
     * logLevel to this value.
     */
    private static int defaultLogLevel;
    private static Date expirationDateForCurrentLogLevel = null; // expiration of the current log level
    private static int logLevel = info;
    private static Logger mdtLogger = null;
    private static String testAuthTokens = null;

    public static void expireCurrentLogLevelIfApplicable() {
        // reset to the default log level once the current one has expired
        if (defaultLogLevel != logLevel && expirationDateForCurrentLogLevel != null && expirationDateForCurrentLogLevel.before(new Date())) {
            // Kept only for the log line, which runs after the reset and so is filtered by the
            // default level.
            int previousLogLevel = logLevel;
            logLevel = defaultLogLevel;
            AppConfig.getInstance().setCurrentLogLevel(logLevel);
            AppConfig.getInstance().setCurrentLogLevelDurationInSecs(0);
            Logger.log(info, "resetting log level:{} to default level:{}, current date:{}", previousLogLevel, defaultLogLevel, new Date());
        }
    }

    public static void log(int level, String text) {
        // The dummy argument has no {} placeholder to fill, so the text is logged as given.
        log(level, text, new Object());
    }

    public static void resetTestLoggingTokens() {
        LoggerContext.setLogContext(String.format("[dvn=%s]", com.evsara.mdt.system.System.getDeviceName()));
    }

    public static void rollLogFile() {
        // turn on roll trigger
        CustomTriggerAndSizeAndTimeBasedRollingPolicy.rolloverLogFile();
    }

    public static void setDefaultLogLevel(int level) {
        Logger.defaultLogLevel = level;
    }

    public static void setLogLevel(int logLevel) {
        // Any level set this way reverts after one hour, 3600 s, provided the expiry check runs.
        setLogLevel_withExpirationInSecs(logLevel, 3600);
    }

    public static void setLogLevel_withExpirationInSecs(int level, int secsWhithinWhichLevelWillBeReverted) {
        if (secsWhithinWhichLevelWillBeReverted > 0) {
            // The 1000L literal makes the product a long, so large second counts do not overflow
            // int; 3600 s gives now plus 3,600,000 ms.
            expirationDateForCurrentLogLevel = new Date(new Date().getTime() + secsWhithinWhichLevelWillBeReverted * 1000L);
        }
        else {
            // Zero or negative durations leave no expiry, so expireCurrentLogLevelIfApplicable
            // never reverts this level.
            expirationDateForCurrentLogLevel = null;
        }

        // Logged before logLevel changes, so the old level decides whether this line appears.
        Logger.log(info, "setting new log level:{} with expiration date:{}, current date {}", level, expirationDateForCurrentLogLevel, new Date());

        logLevel = level;
        AppConfig.getInstance().setCurrentLogLevel(logLevel);
        AppConfig.getInstance().setCurrentLogLevelDurationInSecs(secsWhithinWhichLevelWillBeReverted);

    }

    public static void setTestLoggingTokens_With_deviceUUID() {
        LoggerContext.setLogContext(String.format("[dvn=%s][ac=%s][tid=%s][pin=%s]", com.evsara.mdt.system.System.getDeviceName(), 0, 0, 0));
    }

    public static void setTestLoggingTokens_pin(String pin) {
        LoggerContext.setLogContext(String.format("[dvn=%s][pin=%s]", com.evsara.mdt.system.System.getDeviceName(), pin));
    }

    public static void setTestLoggingTokens_testId_pin(String accountNumber, String testId, String pin) {
        LoggerContext.setLogContext(String.format("[dvn=%s][ac=%s][tid=%s][pin=%s]", com.evsara.mdt.system.System.getDeviceName(), accountNumber, testId, pin));
    }

    public static void log(int level, String text, Object... varargs) {
        // With logLevel info (3), warn 4 passes and debug 2 is dropped; a level outside 1 to 5
        // that passes the check matches no case and logs nothing.
        if (level >= logLevel) {
            switch (level) {
                case debug:
                    logger.debug(text, varargs);
                    break;
                case info:
                    logger.info(text, varargs);
                    break;
                case trace:
                    logger.trace(text, varargs);
                    break;
                case warn:
                    logger.warn(text, varargs);
                    break;
                case error:
                    logger.error(text, varargs);
                    break;

            }

        }
    }
}
