/*
 * An EditText that runs an optional validator on every text change and exposes the result as the
 * custom state_invalid drawable state, so a state-list background can mark bad input. The view
 * registers itself as its own TextWatcher, and setInvalid refreshes the drawable state.
 */
package com.renrenix.ext.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.renrenix.R;

public class EditText extends android.widget.EditText implements TextWatcher {

	public EditText(Context context) {
		this(context, null);
	}

	public EditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(this);
	}

	private static final int[] STATE_VALIDATE = {R.attr.state_invalid};
	public static interface IValidator {
		public boolean isValid(EditText editText);
	}

	private IValidator validator;
	private boolean isInvalid = false;
	
	@Override
	protected int[] onCreateDrawableState(int nb) {
		// One extra slot is requested so the invalid state can be merged in without overflowing
		// the array.
		int[] drawableState = super
				.onCreateDrawableState(nb + 1);
		if (isInvalid) mergeDrawableStates(drawableState, STATE_VALIDATE);
		return drawableState;
	}

	public void setCursorToEnd() {
		setSelection(length());
	}
	public boolean isInvalid() {
		return isInvalid;
	}

	public void setInvalid(boolean isInvalid) {
		this.isInvalid = isInvalid;
		refreshDrawableState();
	}
          
	@Override
	public void onTextChanged(CharSequence text, int start, int before,
			int count) {
		// With no validator set, the invalid flag keeps whatever value it already has.
		if (validator != null) setInvalid(!validator.isValid(this));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void afterTextChanged(Editable s) {	}
	
	public void setValidator(IValidator valid) {
		setValidator(valid, false);
	}
	
	public void setValidator(IValidator valid, boolean notify) {
		this.validator = valid;
		// Passing true validates the current text at once instead of waiting for the next edit.
		if (notify) onTextChanged(getText().toString(), 0, 0, 0);
	}
	
	public void validate() {
		if (validator != null) setInvalid(!validator.isValid(this));
		
	}

}
