/*
 * A single-button alert built on the confirm dialog: the "no" button is hidden and the "yes"
 * button serves as OK.
 */
package com.renrenix.ext.ui;

import android.content.Context;
import android.view.View;

import com.renrenix.R;

public class RenrenixAlertDialog extends RenrenixConfirmDialog implements View.OnClickListener {

	public RenrenixAlertDialog(Context context) {
		super(context);
		yes.setOnClickListener(this);
		no.setVisibility(View.GONE);
	}
	
	private View.OnClickListener onOkClick;
	
	public void setOnOkClickListener(View.OnClickListener listener) {
		onOkClick = listener;
	}
	
	public void setOkText(String text) {
		yes.setText(text);
	}
	
	public void setOkText(int resource) {
		yes.setText(resource);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.yes) {
			// The optional listener runs before the dialog closes, and the dialog always dismisses
			// on OK.
			if (onOkClick != null) onOkClick.onClick(v);
			dismiss();
		}
	}
	
}
