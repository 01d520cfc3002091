/* Stand-in for the GCM client library (com.google.android.gcm), which no registry serves: the receiver of GCM's broadcasts, which hands
 * each REGISTRATION and RECEIVE (push message) intent to the app's <package>.GCMIntentService, as the library does. */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		context.startService(new Intent(intent).setComponent(GCMRegistrar.serviceName(context)));
	}
}
