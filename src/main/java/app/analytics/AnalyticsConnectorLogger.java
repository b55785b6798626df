/*
 * Adapts AnalyticsLogger onto an AnalyticsConnector that is supplied once at construction, passing
 * each event's name and bundle through unchanged.
 */
package app.analytics;

import android.os.Bundle;

import connector.AnalyticsConnector;

public class AnalyticsConnectorLogger implements AnalyticsLogger {

  private final AnalyticsConnector analyticsConnector;

  public AnalyticsConnectorLogger(AnalyticsConnector analyticsConnector) {
    this.analyticsConnector = analyticsConnector;
  }

  @Override
  public void logEvent(String name, Bundle bundle) {
    analyticsConnector.logEvent("", name, bundle);
  }
}
