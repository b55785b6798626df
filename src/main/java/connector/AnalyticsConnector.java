package connector;

import android.os.Bundle;

/**
 * The analytics service an event is logged to.
 */
public interface AnalyticsConnector {
    void logEvent(String origin, String name, Bundle params);
}
