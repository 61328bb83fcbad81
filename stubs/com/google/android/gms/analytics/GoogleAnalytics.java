/*
 * Stand-in for Google Analytics v4 (com.google.android.gms:play-services-analytics), a tracking
 * service that is not rebuilt here: it hands out trackers that log their hits and send nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
    }

    public void reportActivityStart(android.app.Activity activity) {
    }

    public void reportActivityStop(android.app.Activity activity) {
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
