/*
 * Keeps the latest log-context string and writes it into the SLF4J MDC under one key; since MDC is
 * per thread, setCurrentLogContext copies the last value set anywhere onto the calling thread.
 */
package com.evsara.mdt.logger;

import org.slf4j.MDC;

public class LoggerContext {
    private static String testLoginTokensString = "[dvn=android][ac=0000][tid=0000][pin=0000]";

    private static final Object sentinel = new Object();

    public static void setCurrentLogContext() {
        synchronized (sentinel) {
            MDC.put("testLoginTokensString", testLoginTokensString);
        }
    }

    public static void setLogContext(final String value) {
        synchronized (sentinel) {
            MDC.put("testLoginTokensString", value);
            testLoginTokensString = value;
        }
    }
}
