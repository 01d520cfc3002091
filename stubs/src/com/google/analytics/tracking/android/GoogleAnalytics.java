/* Stand-in for Google Analytics v2 (com.google.analytics.tracking.android), which no registry serves: analytics is not rebuilt, so it only hands out no-op trackers. */
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	public Tracker getTracker(String trackingId) {
		return new Tracker();
	}
}
