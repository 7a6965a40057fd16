/* Stand-in for a Google Analytics tracker (no analytics service here): it sends nothing. */
package com.google.android.gms.analytics;

public class Tracker {
    final String trackingId;
    boolean autoActivityTracking;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }
}
