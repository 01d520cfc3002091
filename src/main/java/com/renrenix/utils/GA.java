/*
 * Sends screen views and UI events to one Google Analytics tracker held in static state. The
 * static initializer builds the tracker from the app context when the class is first used, so that
 * context must already be set by then. Each track method opens a session first if none is active.
 * closeSession flushes pending hits and clears the flag, so the next hit starts a new session.
 */
package com.renrenix.utils;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.renrenix.App;
import com.renrenix.R;

public class GA {
	private static Tracker tracker;
	
	private static boolean activeSession = false;
	
	static {
		GoogleAnalytics ga = GoogleAnalytics.getInstance(App.getAppContext());
		tracker = ga.getTracker(App.getAppContext().getString(R.string.ga_trackingId));
		// Queued hits are sent every 30 seconds unless they are dispatched sooner, as trackPage
		// and closeSession do.
		GAServiceManager.getInstance().setDispatchPeriod(30);
	}
	
	public static void startSession() {
		if (!activeSession) {
			tracker.setStartSession(true);
			activeSession = true;
		}
	}
	
	public static void closeSession(){
		if (activeSession) {
			GAServiceManager.getInstance().dispatch();
			activeSession = false;
		}
	}
	
	public static void trackPage(String page) {
		if (!activeSession) startSession();
		tracker.sendView(page);
		GAServiceManager.getInstance().dispatch();
	}
	
	public static void trackClick(String label) {
		if (!activeSession) startSession();
		tracker.sendEvent("ui_action", "click", label, 0l);
	}
	
	public static void trackHint(String label) {
		if (!activeSession) startSession();
		tracker.sendEvent("hint_action", "show", label, 0l);
	}
	
	public static void trackScroll(String label) {
		if (!activeSession) startSession();
		tracker.sendEvent("ui_action", "scroll", label, 0l);
	}
	
	public static void trackButton(String label) {
		if (!activeSession) startSession();
		tracker.sendEvent("device_button", "click", label, 0l);
	}
}
