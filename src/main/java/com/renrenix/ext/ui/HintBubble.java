/*
 * A hint bubble with a close control in a top corner and text that flows around it. Styled
 * attributes set the maximum width, close side, text, raw pixel text size, colour and shadow.
 * Before each draw, lines of the first text view that reach below the close control are moved into
 * a second, full-width text view beneath it, and the frame is skipped so the new layout is drawn
 * instead. This repeats on each pass until the first view is no taller than the close control.
 * onMeasure caps the width at the maximum.
 */
package com.renrenix.ext.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.utils.RenrenixUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HintBubble extends RelativeLayout implements ViewTreeObserver.OnPreDrawListener {

	/**
	 * Fixed ids let the RelativeLayout rules below refer to the close control and the first text
	 * view.
	 */
	private static final int ID_CLOSE = -995412;
	private static final int ID_TW1 = -995413;
	String text1;
	String text2 = "";
	/**
	 * -1 means not yet checked and 0 means the text fits, which stops onPreDraw from splitting; a
	 * positive value is the last count of lines moved.
	 */
	int overLine = -1;
	/**
	 * 0 turns off the width cap in onMeasure.
	 */
	int maxWidth = 0;
	private FrameLayout close;
	private TextView textView1;
	private TextView textView2;

	public HintBubble(final Context context) throws IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		this(context, null);
	}
	
	public HintBubble(final Context context, final AttributeSet attrs) throws IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		this(context, attrs, 0);
	}

	public HintBubble(Context context, AttributeSet attrs, int defStyle) throws IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		super(context, attrs, defStyle);

		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.HintBubble);

		// Read the styled attributes by their index in R.styleable.HintBubble.
		maxWidth = ta.getDimensionPixelOffset(2, 0);
		// 0 puts the close control on the left and any other value puts it on the right; the first
		// text view is placed on the opposite side.
		int closePosition = ta.getInt(8, 0);
		String text = ta.getString(3);
		int textSize = ta.getDimensionPixelSize(0, 0);
		ColorStateList textColor = ta.getColorStateList(1);
		float radius = ta.getFloat(7, 0);
		float dx = ta.getFloat(5, 0);
		float dy = ta.getFloat(6, 0);
		int color = ta.getInt(4, 0);

		// Release the TypedArray so that it can be reused.
		ta.recycle();
		
		close = new FrameLayout(getContext());
		close.setId(ID_CLOSE);
		close.setBackgroundResource(R.drawable.ic_closehint);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_TOP);
		if (closePosition == 0) lp.addRule(ALIGN_PARENT_LEFT);
		else lp.addRule(ALIGN_PARENT_RIGHT);
		addView(close, lp);

		textView1 = new TextView(getContext());
		textView1.setId(ID_TW1);
		if (text != null) textView1.setText(text);
		// The size is already in pixels, so it is applied through the raw setter rather than
		// setTextSize, which would read it as sp.
		if (textSize != 0) setRawTextSize(textView1, textSize);
		if (textColor != null) textView1.setTextColor(textColor);
		if (color != 0) textView1.setShadowLayer(radius, dx, dy, color);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if (closePosition == 0) {
			lp.addRule(RIGHT_OF, ID_CLOSE);
			lp.addRule(ALIGN_PARENT_RIGHT);
			lp.leftMargin = (int) RenrenixUtils.dipToPixels(10);
		} else {
			lp.addRule(LEFT_OF, ID_CLOSE);
			lp.addRule(ALIGN_PARENT_LEFT);
			lp.rightMargin = (int) RenrenixUtils.dipToPixels(10);
		}
		lp.addRule(ALIGN_PARENT_TOP);
		addView(textView1, lp);

		textView2 = new TextView(getContext());
		textView2.setText(text2);
		if (textSize != 0) setRawTextSize(textView2, textSize);
		if (textColor != null) textView2.setTextColor(textColor);
		if (color != 0) textView2.setShadowLayer(radius, dx, dy, color);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(BELOW, ID_TW1);
		lp.addRule(ALIGN_PARENT_LEFT);
		lp.addRule(ALIGN_PARENT_RIGHT);
		// A negative 2dp top margin pulls the second text up, so the two views read as one
		// paragraph.
		lp.topMargin = (int) (-1f * RenrenixUtils.dipToPixels(2));
		addView(textView2, lp);
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnPreDrawListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnPreDrawListener(this);
		super.onDetachedFromWindow();
	}

	private static void setRawTextSize(TextView tw, float textSize) throws NoSuchMethodException,
			IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// Reaches TextView's non-public setRawTextSize by reflection; any reflection failure
		// propagates out of the constructor, which declares these exceptions.
		Method setRawTextSize = TextView.class.getDeclaredMethod("setRawTextSize", float.class);
		setRawTextSize.setAccessible(true);
		setRawTextSize.invoke(tw, textSize);
	}

	@Override
	public boolean onPreDraw() {
		boolean ret = true;
		// Runs only while the bubble is visible and until the split has settled.
		if (this.isShown() && overLine != 0) {
			int textHeight = textView1.getHeight();
			int closeHeight = close.getHeight();
			if (textHeight > closeHeight) {
				Layout layout = textView1.getLayout();
				// Without a layout the line offsets are unknown, so this frame is drawn as it is
				// and the check is retried on the next pass.
				if (layout == null) return ret;
				int start = 0;
				int end = 0;
				text1 = textView1.getText().toString();
				// Move the lines below the close button into the second text view
				overLine = (textHeight - closeHeight) / textView1.getLineHeight();
				for (int i = 1; i <= overLine; i++) {
					// Lines are taken from the end backwards, so removing one never shifts the
					// offsets of earlier lines still to be read from this layout, and prepending
					// keeps them in order.
					start = layout.getLineStart(layout.getLineCount() - i);
					end = layout.getLineEnd(layout.getLineCount() - i);
					String newLine = text1.substring(start, end);
					text2 = newLine + text2;
					text1 = text1.substring(0, start) + text1.substring(end);
				}
				textView1.setText(text1);
				textView2.setText(text2);
			} else {
				overLine = 0;
			}
			// Returning false cancels this draw, so the views are laid out again with the new text
			// first.
			ret = false;
		}
		return ret;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example, when offered 800px with a 500px maximum, the spec becomes 500px with the
		// same mode.
		if (maxWidth > 0 && MeasureSpec.getSize(widthMeasureSpec) > maxWidth) widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec));
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
