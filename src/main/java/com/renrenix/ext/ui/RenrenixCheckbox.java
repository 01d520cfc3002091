package com.renrenix.ext.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.utils.RenrenixUtils;

/**
 * Compound control made of a framed box and a label. Taps on the layout or the label toggle the
 * state, and drawables see it as state_checked.
 */
public class RenrenixCheckbox extends RelativeLayout implements View.OnClickListener, Checkable {

	/**
	 * Fixed ids let the label's RelativeLayout rule refer to the box, and let onClick tell a label
	 * tap from a tap on the layout.
	 */
	private static final int ID_CHECKBOX = -1234411;
	private static final int ID_TEXTVIEW = -1234412;
	private FrameLayout checkBox;
	private TextView textView;
	private boolean isChecked;
	private OnCheckedChangeListener onCheckedChangeListener;

	private static final int[] STATE_CHECKABLE = {android.R.attr.state_checked};

	/**
	 * Constructor
	 * 
	 * @param context Context
	 */
	public RenrenixCheckbox(Context context) {
		this(context, null);
	}

	/**
	 * Constructor
	 * 
	 * @param context Context
	 * @param attrs Attributes
	 */
	public RenrenixCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Create controls
		if (!isInEditMode()) {
			this.setOnClickListener(this);

			this.checkBox = new FrameLayout(context);
			this.checkBox.setId(ID_CHECKBOX);
			// The box takes this layout's drawable state, so its background selector reacts to the
			// state_checked added in onCreateDrawableState.
			this.checkBox.setDuplicateParentStateEnabled(true);

			this.textView = new TextView(context);
			this.textView.setId(ID_TEXTVIEW);
			// Label taps also reach onClick, with ID_TEXTVIEW, and toggle the state.
			this.textView.setOnClickListener(this);

			// Get attributes
			boolean rightLeft = false;
			TypedArray entries = context.obtainStyledAttributes(attrs, R.styleable.RenrenixCheckbox);

			for (int i = 0; i < entries.getIndexCount(); i++) {
				int attr = entries.getIndex(i);

				// Cases are index positions in the RenrenixCheckbox styleable: 0 box on the right,
				// 1 text, 2 text color, 3 text size, 4 box background.
				switch (attr) {
					// Checkbox on the right side
					case 0:
						rightLeft = entries.getBoolean(attr, false);
						break;

					// Label text
					case 1:
						this.textView.setText(entries.getText(attr));
						break;

					// Label text color
					case 2:
						ColorStateList color = entries.getColorStateList(attr);

						if (color != null) {
							this.textView.setTextColor(color);
						}
						break;

					// Label text size
					case 3:
						// The size is read as a plain integer and applied in setTextSize's default
						// unit, scaled pixels.
						this.textView.setTextSize(entries.getInteger(attr, 14));
						break;

					// Checkbox background
					case 4:
						this.checkBox.setBackgroundDrawable(entries.getDrawable(attr));
						break;
				}
			}

			// The TypedArray must not be read after this.
			entries.recycle();

			// Get margin for sides
			int sidesMargin = (int)RenrenixUtils.dipToPixels(5f);
			int betweenMargin = (int)RenrenixUtils.dipToPixels(5f);
			LayoutParams layoutParams;

			// Place checkbox from right side
			if (rightLeft) {
				layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				// The larger margin faces the label. With 5 dip each, the box gets 10 dip toward
				// the text and 5 dip toward the right edge.
				layoutParams.setMargins(sidesMargin + betweenMargin, 0, sidesMargin, 0);
				this.addView(this.checkBox, layoutParams);

				// Place textview near checkbox from left side
				layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				// The label fills the width left of the box. The rule only works because
				// ID_CHECKBOX was set on the box above.
				layoutParams.addRule(RelativeLayout.LEFT_OF, ID_CHECKBOX);
				this.addView(this.textView, layoutParams);
			}

			// Place checkbox from left side
			else {
				layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				layoutParams.setMargins(sidesMargin, 0, sidesMargin + betweenMargin, 0);
				this.addView(this.checkBox, layoutParams);

				// Place textview near checkbox from right side
				layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				layoutParams.addRule(RelativeLayout.RIGHT_OF, ID_CHECKBOX);
				this.addView(this.textView, layoutParams);
			}

			// Trigger to recalculate drawable state
			this.refreshDrawableState();
		}
	}

	/**
	 * Hook allowing a view to re-apply a representation of the data
	 * 
	 * @param extraSpace The number of extra slots
	 */
	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Reserve one extra slot so mergeDrawableStates has room for state_checked.
		final int[] state = super.onCreateDrawableState(extraSpace + 1);

		if (this.isChecked) {
			mergeDrawableStates(state, STATE_CHECKABLE);
		}

		return state;
	}

	/**
	 * Handling clicking on view
	 * 
	 * @param view View
	 */
	public void onClick(View view) {
		int id = view.getId();

		// Check click event
		if (this.isEnabled() && (id == this.getId() || id == ID_TEXTVIEW)) {
			this.toggle();
		}
	}

	/**
	 * Check if checkbox is checked
	 * 
	 * @return true if checkbox is checked
	 */
	public boolean isChecked() {
		return this.isChecked;
	}

	/**
	 * Check checkbox
	 * 
	 * @param check Value for check
	 */
	public void setChecked(boolean check) {
		// Change value
		this.isChecked = check;

		// Trigger listener
		if (this.onCheckedChangeListener != null) {
			// The listener fires on every call, even when the value is unchanged.
			this.onCheckedChangeListener.onCheckedChanged(this, this.isChecked);
		}

		// Refresh state
		this.refreshDrawableState();
	}

	/**
	 * Toggle checkbox
	 */
	@Override
	public void toggle() {
		this.setChecked(!this.isChecked);
	}

	/**
	 * Save checked listener
	 * 
	 * @param onCheckedChangeListener Listener for checked state changes
	 */
	public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
		this.onCheckedChangeListener = onCheckedChangeListener;
	}

	/**
	 * Checkbox Checked interface
	 */
	public interface OnCheckedChangeListener {

		public void onCheckedChanged(RenrenixCheckbox checkBox, boolean checked);
	}
}
