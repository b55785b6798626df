/*
 * Provides one shared instance that forwards crash-component messages to Logger at three levels.
 * Each message is passed as the only argument of a "{}" pattern.
 */
package app.crash.ndk;

import com.evsara.mdt.logger.Logger;

/**
 * The crash component's log, written through the app's Logger.
 */
public final class CrashLogger {
    private static final CrashLogger logger = new CrashLogger();

    private CrashLogger() {
    }

    public static CrashLogger getLogger() {
        return logger;
    }

    public void log(String message) {
        Logger.log(Logger.info, "{}", message);
    }

    public void debug(String message) {
        Logger.log(Logger.debug, "{}", message);
    }

    /**
     * Verbose messages go to Logger.trace, not to a level named verbose.
     */
    public void verbose(String message) {
        Logger.log(Logger.trace, "{}", message);
    }
}
