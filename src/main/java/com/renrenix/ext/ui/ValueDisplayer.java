/*
 * A plain TextView whose two shorter constructors default to the platform edit text style, so it
 * looks like an input field.
 */
package com.renrenix.ext.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ValueDisplayer extends TextView {

	public ValueDisplayer(Context context) {
		this(context, null);
	}

	public ValueDisplayer(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ValueDisplayer(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

	}

}
