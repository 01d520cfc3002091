package com.renrenix;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * The service GCM hands its results to: the registration id is kept for the server calls, which
 * ends Launcher's wait for it.
 */
public class GCMIntentService extends GCMBaseIntentService {

	@Override
	protected void onRegistered(Context context, String registrationId) {
		App.setGcmId(registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		L.d("GCM unregistered " + registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		L.d("GCM message " + intent.getExtras());
	}

	@Override
	protected void onError(Context context, String errorId) {
		L.e("GCM error " + errorId);
	}
}
