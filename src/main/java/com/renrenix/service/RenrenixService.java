/*
 * Base for started-only services: onBind returns null, so clients cannot bind.
 */
package com.renrenix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

abstract public class RenrenixService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
