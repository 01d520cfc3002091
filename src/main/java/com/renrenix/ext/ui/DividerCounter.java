/*
 * A counter badge whose look depends on whether the count is zero: a white background with an
 * orange arrow for zero, and an orange background with a white arrow and white text otherwise.
 */
package com.renrenix.ext.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renrenix.R;

public class DividerCounter extends TextView {

	private int count;
	
	public DividerCounter(Context context) {
		this(context, null);
	}
	
	public DividerCounter(Context context, AttributeSet set) {
		super(context, set);
		setCount(0);
	}

	public void setCount(int count) {
		this.count = count;
		setText(String.valueOf(count));
		applyStyle();
	}

	public void setCount(String count) {
		// Any text counts as non-zero, so a label such as "5+" still gets the orange style, and
		// getCount then returns 1.
		this.count = 1;
		setText(count);
		applyStyle();
	}

	public int getCount() {
		return count;
	}
	
	private void applyStyle() {
		if (count == 0) {
			setBackgroundResource(R.drawable.bg_white_r30p0pl10);
			setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_orange, 0);
			setTextColor(getResources().getColor(R.color.color_text_default));
		} else {
			setBackgroundResource(R.drawable.bg_orange_r30p0pl10);
			setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_white, 0);
			setTextColor(Color.WHITE);
		}
		invalidate();
	}
	
}
