/*
 * Yes/no dialog asking the user to turn on location. Its yes button opens the system
 * location-source settings screen before the dialog dismisses; no only dismisses it.
 */
package com.renrenix.ext.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.renrenix.R;

/**
 * Dialog for GPS
 */
public class RenrenixDialogGPS extends RenrenixConfirmDialog {

	public RenrenixDialogGPS(Context context) {
		super(context);
		
		this.setMessage(R.string.dialog_gpsoption);
		this.setYesText(R.string.dialog_gps_ok);
		this.setNoText(R.string.dialog_gps_cancel);
		this.setOnYesClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				RenrenixDialogGPS.this.getContext().startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
	}
}
