/*
 * Stand-in for Google Analytics (not served as a package here). Trackers keep the hits they are
 * sent; dispatchLocalHits hands every kept hit on, to the log, and clears them.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    static final String LOG_TAG = "GAv4";

    private static GoogleAnalytics s_oInstance;

    private final List<Tracker> m_aoTrackers = new ArrayList<Tracker>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (s_oInstance == null)
            s_oInstance = new GoogleAnalytics();
        return s_oInstance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        m_aoTrackers.add(tracker);
        return tracker;
    }

    public synchronized void dispatchLocalHits() {
        for (Tracker tracker : m_aoTrackers) {
            for (Map<String, String> hit : tracker.takeHits())
                Log.i(LOG_TAG, "Dispatch hit " + tracker.m_strTrackingId + ": " + hit);
        }
    }
}
