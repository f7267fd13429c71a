package com.obmedor.videodirector;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the app's one Analytics tracker. initializeTracking creates it once, under the tracking id
 * of the "ga_trackingId" string resource ("" when that is missing); getTacker returns it, null
 * before initializeTracking.
 */
public class AnalyticsUtils {

	protected final static String LOG_TAG = "AnalyticsUtils";

	protected static Tracker s_oTracker;

	public static synchronized void initializeTracking(Context context) {
		if (s_oTracker != null)
			return;

		String strTrackingId = "";
		int nTrackingIdId = PackageUtils.GetStringId(context, "ga_trackingId");
		if (nTrackingIdId == 0)
			Log.e(LOG_TAG, "Error retrieving Google Analytics tracking ID");
		else
			strTrackingId = context.getResources().getString(nTrackingIdId);

		s_oTracker = GoogleAnalytics.getInstance(context).newTracker(strTrackingId);
	}

	public static synchronized Tracker getTacker(Context context) {
		return s_oTracker;
	}
}
