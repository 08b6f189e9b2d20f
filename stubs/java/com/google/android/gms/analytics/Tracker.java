// Stand-in for Google Play services' analytics Tracker
// (com.google.android.gms:play-services-analytics), which no registry here serves. Sent hits are
// logged and kept in memory, never sent anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Nothing is reported or tracked automatically here. */
    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    /** The app's id and name are not part of the kept hits. */
    public void setAppId(String appId) {
    }

    public void setAppName(String appName) {
    }

    /** The screen name goes into each later hit under "&cd". */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new LinkedHashMap<>(hit);
        if (screenName != null) {
            sent.put("&cd", screenName);
        }
        hits.add(sent);
        Log.i("Tracker", trackingId + " " + sent);
    }

    /** The hits sent so far, oldest first. */
    public List<Map<String, String>> getHits() {
        // The live list, not a copy; Play services' Tracker has no such method.
        return hits;
    }
}
