/*
 * Builds a yes/no confirmation dialog on top of RenrenixDialog. The constructor puts the confirm
 * layout into the content area, titles it with the app name and sends both buttons' clicks to this
 * class's onClick. Setters change the message, the button labels and the optional per-button
 * listeners. onClick runs the matching listener, if one is set, and then dismisses the dialog.
 */
package com.renrenix.ext.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrenix.R;

/**
 * Dialog with YES NO buttons
 */
public class RenrenixConfirmDialog extends RenrenixDialog implements View.OnClickListener {

	public static final int BUTTON_YES = R.id.yes;
	public static final int BUTTON_NO = R.id.no;
	protected Button yes;
	protected Button no;
	private TextView message;
	private View.OnClickListener onYesClick;
	private View.OnClickListener onNoClick;

	public RenrenixConfirmDialog(Context context) {
	    super(context);

	    // Set title and dialog layout
	    this.setTitle(R.string.app_name);
	    // RenrenixDialog inflates this into its content area, below the title set above.
	    this.setContentView(R.layout.dialog_confirm);

	    // Store controls
	    this.yes = (Button)this.findViewById(BUTTON_YES);
	    this.no = (Button)this.findViewById(BUTTON_NO);

	    // Both buttons report to the same handler, so onClick tells them apart only by view id;
	    // BUTTON_YES and BUTTON_NO must match the ids in the confirm layout.
	    this.yes.setOnClickListener(this);
	    this.no.setOnClickListener(this);

	    // Text
	    this.message = (TextView)this.findViewById(R.id.message);
    }

	public void setMessage(String text) {
		this.message.setText(text);
	}

	public void setMessage(int text) {
		this.message.setText(text);
	}

	public void setYesText(String text) {
		this.yes.setText(text);
	}

	public void setNoText(String text) {
		this.no.setText(text);
	}

	public void setYesText(int id) {
		this.yes.setText(id);
	}

	public void setNoText(int id) {
		this.no.setText(id);
	}

	public void setOnYesClickListener(View.OnClickListener listener) {
		this.onYesClick = listener;
	}

	public void setOnNoClickListener(View.OnClickListener listener) {
		this.onNoClick = listener;
	}

	public void onClick(View view) {
		int id = view.getId();

		// The caller's listener runs before dismiss, so it is called while the dialog is still
		// showing; with no listener set, the click only closes the dialog.
		if (id == BUTTON_YES) {
			// Process clicking
			if (this.onYesClick != null) {
				this.onYesClick.onClick(view);
			}

			// Hide dialog
			this.dismiss();
		}

		if (id == BUTTON_NO) {
			// Process clicking
			if (this.onNoClick != null) {
				this.onNoClick.onClick(view);
			}

			// Hide dialog
			this.dismiss();
		}
	}
}
