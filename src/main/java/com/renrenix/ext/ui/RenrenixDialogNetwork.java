/*
 * Same yes/no dialog as the GPS one, but with a network message and the GPS button labels. Yes
 * opens the general system settings screen before the dialog dismisses; no only dismisses it.
 */
package com.renrenix.ext.ui;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.renrenix.R;

/**
 * Dialog for Network
 */
public class RenrenixDialogNetwork extends RenrenixConfirmDialog implements View.OnClickListener {

	public RenrenixDialogNetwork(Context context) {
		super(context);
		
		this.setMessage(R.string.dialog_network);
		this.setYesText(R.string.dialog_gps_ok);
		this.setNoText(R.string.dialog_gps_cancel);
		this.setOnYesClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				RenrenixDialogNetwork.this.getContext().startActivity(new Intent(Settings.ACTION_SETTINGS));
			}
		});
	}
}
