/*
 * Records analytics events: each call takes an event name and a Bundle.
 */
package app.analytics;

import android.os.Bundle;

public interface AnalyticsLogger {
  void logEvent(String name, Bundle bundle);
}
