package com.renrenix;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.renrenix.controllers.NotificationController;
import com.renrenix.prefs.StorageRenrenix;
import com.renrenix.service.DataUpdater;

/**
 * The service GCM hands its results to: the registration id is kept for the server calls, which
 * ends Launcher's wait for it; each push the server sends raises the notification of its type.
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

	/**
	 * The push's data: type, and as the type needs the sender's name, the check-in, the place's
	 * name and the message.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		String type = intent.getStringExtra("type");
		String name = intent.getStringExtra("name");
		if ("friendship".equals(type)) {
			// The requests are fetched first; the notification names the first and counts them.
			DataUpdater.updateQueryFriends(context);
		} else if ("checkInComment".equals(type)) {
			NotificationController.addChekinCommentNotify(intent.getStringExtra("checkIn"), name, intent.getStringExtra("message"));
		} else if ("invite".equals(type)) {
			StorageRenrenix.setInvites(true);
			NotificationController.inviteToPlaceNotify(name, intent.getStringExtra("placeName"));
		} else if ("groupMessage".equals(type)) {
			NotificationController.offlineMessagesNotify(name, intent.getStringExtra("message"));
		} else if ("tokenExpired".equals(type)) {
			NotificationController.tokenExpiredNotify();
		}
	}

	@Override
	protected void onError(Context context, String errorId) {
		L.e("GCM error " + errorId);
	}
}
