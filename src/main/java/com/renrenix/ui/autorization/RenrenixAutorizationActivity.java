/*
 * Hosts the authorization screens, opening on the splash fragment and wrapping each start-to-stop
 * span in an analytics session.
 */
package com.renrenix.ui.autorization;

import android.os.Bundle;

import com.renrenix.ui.RenrenixActivity;
import com.renrenix.utils.GA;

public class RenrenixAutorizationActivity extends RenrenixActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFragment(new SplashFragment(), 0, false, false);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		GA.startSession();
	}
	
	@Override
	protected void onStop() {
		GA.closeSession();
		super.onStop();
	}
	
	@Override
	public void finish() {
		// finish only moves the task to the background, so the activity survives.
		moveTaskToBack(true);
	}
}
