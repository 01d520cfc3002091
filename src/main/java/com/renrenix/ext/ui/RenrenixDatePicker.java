/*
 * Shows a date picker in a dialog using the Renrenix_Dialog style. The constructor inflates the
 * picker layout, seeds the picker with the given date and wires the save and cansel buttons to
 * onClick. Save passes the picker's year, month and day to the listener and then dismisses; cansel
 * only dismisses. Touches outside the dialog do not close it.
 */
package com.renrenix.ext.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.renrenix.R;

/**
 * Date picker dialog
 */
public class RenrenixDatePicker extends Dialog implements View.OnClickListener {

	private DatePickerDialog.OnDateSetListener onDateSetListener;
	private LinearLayout root;
	private DatePicker datePicker;

	public RenrenixDatePicker(Context context, DatePickerDialog.OnDateSetListener onDateSetListener, int year, int month, int day) {
	    // Same dialog style as RenrenixDialog, but without its title frame.
	    super(context, R.style.Renrenix_Dialog);
	    this.onDateSetListener = onDateSetListener;
	    this.root = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.dialog_datepicker, null);
	    this.datePicker = (DatePicker)this.root.findViewById(R.id.datepicker);
	    // No change listener is given here; the date is read only when save is clicked, with the
	    // month in the picker's 0 to 11 range as passed to init.
	    this.datePicker.init(year, month, day, null);

	    this.root.findViewById(R.id.save).setOnClickListener(this);
	    this.root.findViewById(R.id.cansel).setOnClickListener(this);

	    this.setContentView(this.root);
	    this.setCanceledOnTouchOutside(false);
	}

	/**
	 * Set dialog view from layout
	 *
	 * @param layoutResID Layout file Id
	 */
	@Override
	public void setContentView(int layoutResID) {
		// The inflated view goes to setContentView(View), which replaces the whole dialog content,
		// picker included.
		this.setContentView(LayoutInflater.from(this.getContext()).inflate(layoutResID, null));
	}

	public void onClick(View view) {
		int id = view.getId();

		// Cansel clicking
		if (id == R.id.cansel) {
			this.dismiss();
		}

		// Save clicking
		else if (id == R.id.save) {
			// With no listener, save acts like cansel and just closes the dialog.
			if (this.onDateSetListener != null) {
				this.datePicker.clearFocus();
				this.onDateSetListener.onDateSet(this.datePicker, this.datePicker.getYear(), this.datePicker.getMonth(), this.datePicker.getDayOfMonth());
			}

			// Hide dialog
			this.dismiss();
		}
	}
}
