package com.renrenix.ext.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.renrenix.R;

import java.lang.reflect.Field;

/**
 * Custom LinearLayout
 */
public class RenrenixLinearLayout extends LinearLayout {

	/**
	 * 0 means no width cap.
	 */
	private int maxWidth = 0;

	/**
	 * Constructor
	 * 
	 * @param context Context
	 */
	public RenrenixLinearLayout(Context context) {
		this(context, null);
	}

	/**
	 * Constructor
	 * 
	 * @param context Context
	 * @param attrs Attributes
	 */
	public RenrenixLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Create controls
		if (!isInEditMode()) {
			// Get attributes
			TypedArray entries = context.obtainStyledAttributes(attrs, R.styleable.RenrenixLinearLayout);

			for (int i = 0; i < entries.getIndexCount(); i++) {
				int attr = entries.getIndex(i);

				// Cases are styleable index positions: 1 is maximum width, 0 is use-largest-child.
				switch (attr) {
					// Maximum width: dimension resource, screen percent or dimension
					case 1:
						int resValue = entries.getResourceId(attr, 0);
						// Checked in order: dimension resource, then a plain integer taken as a
						// percent of screen width, otherwise a dimension value.
						int numValue = entries.peekValue(attr).type == TypedValue.TYPE_INT_DEC ? entries.getInt(attr, 0) : 0;
						if (resValue > 0) {
							this.maxWidth = (int)this.getResources().getDimension(resValue);
						} else if (numValue> 0) {
							// The division by 100 happens first and truncates. A 1080 px screen at
							// 50 gives 10 * 50 = 500, not 540.
							this.maxWidth = (int)((this.getResources().getDisplayMetrics().widthPixels / 100) * numValue);
						} else {
							this.maxWidth = (int)entries.getDimension(attr, 0.0f);
						}
						break;
					// Use largest child
					case 0:
						this.setUseLargestChild(entries.getBoolean(attr, false));
						break;
				}
			}

			entries.recycle();
		}
	}

	/**
	 * Measuring view
	 *
	 * @param widthMeasureSpec Width measure
	 * @param heightMeasureSpec Height measure
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (this.isInEditMode()) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else if (this.maxWidth != 0) {
			// AT_MOST replaces the parent's width spec entirely. The layout can be narrower than
			// maxWidth, never wider.
			super.onMeasure(MeasureSpec.makeMeasureSpec(this.maxWidth, MeasureSpec.AT_MOST), heightMeasureSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Get mUseLargestChild value
	 * 
	 * @return mUseLargestChild value, false if it can't be read
	 */
	public boolean isUseLargestChild() {
		boolean useLargestChild = false;

		try {
			// Reads a private LinearLayout field by reflection. Returns false if the field can't
			// be found or read.
			Field field = LinearLayout.class.getDeclaredField("mUseLargestChild");
			field.setAccessible(true);
			useLargestChild = field.getBoolean(this);
		} catch (Exception e) {
		}

		return useLargestChild;
	}

	/**
	 * Change mUseLargestChild value
	 * 
	 * @param mUseLargestChild New value
	 */
	public void setUseLargestChild(boolean mUseLargestChild) {
		try {
			// Any failure is swallowed, leaving the value unchanged.
			Field field = LinearLayout.class.getDeclaredField("mUseLargestChild");
			field.setAccessible(true);
			field.setBoolean(this, mUseLargestChild);
			this.invalidate();
		} catch (Exception e) {
		}
	}
}
