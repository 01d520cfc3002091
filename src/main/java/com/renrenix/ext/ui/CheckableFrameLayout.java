/*
 * FrameLayout made Checkable, so a selector drawable can show state_checked on it. setChecked
 * stores the flag, calls refreshDrawableState, which rebuilds the state through
 * onCreateDrawableState, and only then calls the listener; toggle goes through setChecked.
 */
package com.renrenix.ext.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * A FrameLayout with a checked state: drawables see it as state_checked, and every change of the
 * state is reported to the listener.
 */
public class CheckableFrameLayout extends FrameLayout implements Checkable {

	public interface OnCheckedChangeListener {
		void onCheckedChange(CheckableFrameLayout view, boolean isChecked);
	}

	/**
	 * Merged into the drawable state while checked.
	 */
	private static final int[] STATE_CHECKABLE = {android.R.attr.state_checked};
	private boolean isChecked;
	private OnCheckedChangeListener onCheckedChangeListener;

	public CheckableFrameLayout(Context context) {
		super(context);
	}

	public CheckableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.onCheckedChangeListener = listener;
	}

	@Override
	public boolean isChecked() {
		return isChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		// Setting the value it already has does nothing and calls no listener.
		if (isChecked != checked) {
			isChecked = checked;
			refreshDrawableState();
			if (onCheckedChangeListener != null) {
				onCheckedChangeListener.onCheckedChange(this, checked);
			}
		}
	}

	@Override
	public void toggle() {
		setChecked(!isChecked);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved because mergeDrawableStates writes state_checked into the
		// array returned here.
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked) {
			mergeDrawableStates(state, STATE_CHECKABLE);
		}
		return state;
	}
}
