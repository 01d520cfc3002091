/* Stand-in for Google Analytics v2 (com.google.analytics.tracking.android), which no registry serves: there is no queue, so dispatching does nothing. */
package com.google.analytics.tracking.android;

public class GAServiceManager {

	private static final GAServiceManager INSTANCE = new GAServiceManager();

	private GAServiceManager() {
	}

	public static GAServiceManager getInstance() {
		return INSTANCE;
	}

	public void setDispatchPeriod(int dispatchPeriodSeconds) {
	}

	public void dispatch() {
	}
}
