package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Analytics tracker (the SDK is not served): each hit is written to logcat under
 * the tag "Analytics" instead of being sent.
 */
public class Tracker {
    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> params = new HashMap<>(hit);
        params.put("screen", mScreenName);
        Log.i("Analytics", mTrackingId + " " + params);
    }
}
