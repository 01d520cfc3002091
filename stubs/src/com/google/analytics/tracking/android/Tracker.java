/* Stand-in for Google Analytics v2 (com.google.analytics.tracking.android), which no registry serves: a tracker that sends nothing. */
package com.google.analytics.tracking.android;

public class Tracker {

	Tracker() {
	}

	public void setStartSession(boolean start) {
	}

	public void sendView(String screenName) {
	}

	public void sendEvent(String category, String action, String label, Long value) {
	}
}
