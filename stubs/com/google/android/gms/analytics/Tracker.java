/*
 * Stand-in for a Google Analytics tracker (com.google.android.gms.analytics.Tracker): it writes
 * each hit, with the current screen name, to the Android log, nothing more.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("Tracker", trackingId + " screen:" + screenName + " " + hit);
    }
}
