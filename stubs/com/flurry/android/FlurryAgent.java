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

    private static boolean s_fLogEnabled = true;
    private static String s_strApiKey;

    public static void setLogEnabled(boolean enabled) { s_fLogEnabled = enabled; }

    public static void setCaptureUncaughtExceptions(boolean capture) { }

    public static void init(Context context, String apiKey) { s_strApiKey = apiKey; }

    public static void onStartSession(Context context) { log("session started for " + s_strApiKey); }

    public static void onEndSession(Context context) { log("session ended"); }

    public static void onPageView() { log("page view"); }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        log("event " + eventId + " " + parameters);
    }

    private static void log(String message) {
        if (s_fLogEnabled)
            Log.i(LOG_TAG, message);
    }
}
