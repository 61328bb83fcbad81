/*
 * Stand-in for Google Analytics v4's Tracker, a tracking service that is not rebuilt here: a hit
 * is written to the log and sent nowhere.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setAnonymizeIp(boolean anonymize) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void enableExceptionReporting(boolean enabled) {
    }

    public void send(Map<String, String> params) {
        Log.d("Tracker", trackingId + " " + params);
    }
}
