/*
 * Stands in for a real analytics logger: each event and its bundle are dropped, and only a fixed
 * message goes to the crash logger.
 */
package app.analytics;

import android.os.Bundle;

import app.crash.ndk.CrashLogger;

public class NoOpAnalyticsLogger implements AnalyticsLogger {

  @Override
  public void logEvent(String name, Bundle bundle) {
    CrashLogger.getLogger().log("Skipping logging Crashlytics event to Firebase, no Firebase Analytics");
  }
}
