/*
 * Stand-in for a Google Analytics tracker: each hit sent gets the current screen name and is kept
 * until GoogleAnalytics.dispatchLocalHits hands it on.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    final String m_strTrackingId;
    private String m_strScreenName;
    private List<Map<String, String>> m_aoHits = new ArrayList<Map<String, String>>();

    Tracker(String trackingId) {
        m_strTrackingId = trackingId;
    }

    public synchronized void setScreenName(String screenName) {
        m_strScreenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        if (m_strScreenName != null)
            hit.put("&cd", m_strScreenName);
        m_aoHits.add(hit);
    }

    synchronized List<Map<String, String>> takeHits() {
        List<Map<String, String>> hits = m_aoHits;
        m_aoHits = new ArrayList<Map<String, String>>();
        return hits;
    }
}
