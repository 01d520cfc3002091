/*
 * Entry activity that makes sure a server configuration and a GCM registration exist before the
 * app opens. onCreate starts GCM registration when it is needed. onStart then either goes straight
 * to startUI or runs ConfigureTask, which loads the configuration and waits for registration
 * behind a progress dialog. startUI opens the main activity when the user is authorized and the
 * authorization activity otherwise.
 */
package com.renrenix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.google.android.gcm.GCMRegistrar;
import com.renrenix.App;
import com.renrenix.Autorization;
import com.renrenix.L;
import com.renrenix.R;
import com.renrenix.classes.Configuration;
import com.renrenix.ext.RenrenixAsyncTask;
import com.renrenix.ext.ui.RenrenixAlertDialog;
import com.renrenix.ui.autorization.RenrenixAutorizationActivity;

public class Launcher extends Activity {

	private ConfigureTask configureTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Register in GCM
		if (Autorization.needToRegInGCM()) {
			try {
				GCMRegistrar.checkDevice(App.getAppContext());
				GCMRegistrar.checkManifest(App.getAppContext());
				String regId = GCMRegistrar.getRegistrationId(App.getAppContext());
				// An empty id means the device is not registered yet, so registration is
				// requested; otherwise the stored id is handed to App.
				if (regId.equals("")) {
					GCMRegistrar.register(App.getAppContext(), getString(R.string.app_gcm));
				} else {
					App.setGcmId(regId);
				}
			} catch (Exception e) {
				L.e(e.toString());
			}
		}
	}

	private void startUI() {
		if (Autorization.isAutorized()) {

			App.init();

			startActivity(new Intent(this, RenrenixMainActivity.class));
			// Only the authorized path finishes the launcher; when the authorization activity
			// closes, onStart runs here again and rechecks.
			finish();

		} else {
			startActivity(new Intent(this, RenrenixAutorizationActivity.class));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!Autorization.needToUpdConfig() && !Autorization.needToRegInGCM()) {
			startUI();
		} else {
			// Any earlier task is cancelled so only one configure run is live; onStop cancels it
			// as well.
			if (configureTask != null) {
				configureTask.cancel();
			}
			configureTask = new ConfigureTask();
			configureTask.execute();
		}
	}

	@Override
	protected void onStop() {
		if (configureTask != null) {
			configureTask.cancel();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		try {
			GCMRegistrar.onDestroy(App.getAppContext());
		} catch (Exception e) {}
		super.onDestroy();
	}

	private class ConfigureTask extends RenrenixAsyncTask<Void, Void, Boolean> {

		private Configuration newConfig;

		public ConfigureTask() {
			super(Launcher.this);
		}

		@Override
		protected void preExecute() {
			showProgressDialog(Launcher.this, App.getAppContext().getString(R.string.launcher_01));
			// Touches outside the dialog do not cancel it; any other cancel reaches
			// onProgressDialogCanceled.
			progressDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			newConfig = Configuration.loadFromServer();
			if (newConfig != null) {
				Configuration.saveToPreferences(newConfig);
			}

			// Ждем регистрации в GCM
			if (Autorization.needToRegInGCM()) {
				long currentTime = SystemClock.elapsedRealtime();
				// Polls every 2000 ms for about 20 s at most. The time check comes before the
				// sleep, so a check at 19.9 s still sleeps, and the wait can reach about 22 s.
				while (SystemClock.elapsedRealtime() - currentTime < 20000L) {
					if (Autorization.needToRegInGCM()) {
						SystemClock.sleep(2000);
					} else {
						break;
					}
				}
			}

			// Success depends only on the configuration; a registration still pending after the
			// wait does not fail the launch.
			return newConfig != null ? true : false;
		}

		@Override
		protected void postExecute(Boolean success) {
			if (success) {
				App.setConfig(newConfig);
				startUI();
			} else {
				RenrenixAlertDialog adb = new RenrenixAlertDialog(Launcher.this);
				adb.setOkText(R.string.oke);
				adb.setMessage(R.string.launcher_03);
				adb.setOnOkClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Launcher.this.finish();
					}
				});
				adb.show();
			}
		}

		@Override
		protected void onProgressDialogCanceled() {
			// Cancelling the progress dialog closes the launcher.
			Launcher.this.finish();
		}

	}
}
