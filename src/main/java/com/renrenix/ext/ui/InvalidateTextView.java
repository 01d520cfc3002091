/*
 * A TextView with the same invalid drawable state as the custom EditText but without a text
 * watcher: validation runs only when validate is called, or the flag is set directly through
 * setInvalid.
 */
package com.renrenix.ext.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renrenix.R;

public class InvalidateTextView extends TextView {
	
	public InvalidateTextView(Context context) {
		super(context);
	}

	public InvalidateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private static final int[] STATE_VALIDATE = {R.attr.state_invalid};
	public static interface IValidator {
		public boolean isValid(InvalidateTextView editText);
	}

	private IValidator validator;
	private boolean isInvalid = false;
	
	@Override
	protected int[] onCreateDrawableState(int nb) {
		// The extra slot leaves room for the invalid state merged in below.
		int[] drawableState = super
				.onCreateDrawableState(nb + 1);
		if (isInvalid) mergeDrawableStates(drawableState, STATE_VALIDATE);
		return drawableState;
	}

	public boolean isInvalid() {
		return isInvalid;
	}

	public void setInvalid(boolean isInvalid) {
		this.isInvalid = isInvalid;
		refreshDrawableState();
	}
	
	public void setValidator(IValidator valid) {
		setValidator(valid, false);
	}
	
	public void setValidator(IValidator valid, boolean notify) {
		this.validator = valid;
		if (notify) onTextChanged(getText().toString(), 0, 0, 0);
	}
	
	public void validate() {
		if (validator != null) setInvalid(!validator.isValid(this));
	}

}
