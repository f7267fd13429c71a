/*
 * Stand-in for the Flurry analytics agent (no served version has these methods): sessions, page
 * views and events go to the log.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {

    static final String LOG_TAG = "FlurryAgent";

    private static String s_strApiKey;

    /** The agent's own debug logging; sessions and events are handed to the log either way. */
    public static void setLogEnabled(boolean enabled) { }

    public static void setCaptureUncaughtExceptions(boolean capture) { }

    public static void init(Context context, String apiKey) { s_strApiKey = apiKey; }

    public static void onStartSession(Context context) { log("session started for " + s_strApiKey); }

    public static void onEndSession(Context context) { log("session ended"); }

    public static void onPageView() { log("page view"); }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        log("event " + eventId + " " + parameters);
    }

    private static void log(String message) {
        Log.i(LOG_TAG, message);
    }
}
