/*
 * Draws one tab as three layers: a dithered background, a centered column with the icon above the
 * title, and a highlight strip along the bottom. Children copy the tab's drawable state, so their
 * state-dependent backgrounds and colors follow it. Each layout pass compares the tab's size with
 * the static TABSIZE, which all tabs share. When the size differs, TABSIZE is updated and every
 * listener registered through the static addOnSizeChangeListener is called.
 */
package com.renrenix.ext.ui;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.interfaces.Change;

import java.util.Iterator;
import java.util.Vector;

public class TabLayout extends RelativeLayout {

	public static final int HL_GREEN = 1;
	public static final int HL_RED = 2;
	
	/**
	 * Holds the last size recorded by any instance. It starts at 0,0, so the first tab laid out
	 * with a nonzero size fires the listeners.
	 */
	public static Point TABSIZE = new Point();

	private FrameLayout background;
	private FrameLayout highlight;

	private ImageView icon;

	private TextView title;

	/**
	 * Static, so the listeners are shared by all tabs and outlive any single instance; entries are
	 * only dropped when they are null.
	 */
	private static final Vector<Change> onSizeChangeListeners = new Vector<Change>();

	public TabLayout(Context context) {
		super(context);

		// Weight 1 gives each tab an equal share of a LinearLayout parent.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1f);
		setLayoutParams(lp);

		init();

	}

	private void init() {

		// Clears the children first, so calling init again does not stack duplicate views.
		removeAllViews();

		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp.addRule(CENTER_IN_PARENT);

		background = new FrameLayout(getContext());
		background.setDuplicateParentStateEnabled(true);
		background.setBackgroundResource(R.drawable.bg_tabbar);
		background.getBackground().setDither(true);
		addView(background, lp);

		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);

		LinearLayout body = new LinearLayout(getContext());
		body.setDuplicateParentStateEnabled(true);
		body.setOrientation(LinearLayout.VERTICAL);
		body.setGravity(Gravity.CENTER);

		icon = new ImageView(getContext());
		icon.setDuplicateParentStateEnabled(true);
		body.addView(icon);

		title = new TextView(getContext());
		title.setDuplicateParentStateEnabled(true);
		title.setTextColor(getContext().getResources().getColorStateList(R.color.tab_txt));
		title.setTextSize(13);
		body.addView(title);

		addView(body, lp);

		lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_VERTICAL);
		lp.addRule(ALIGN_PARENT_BOTTOM);

		highlight = new FrameLayout(getContext());
		highlight.setBackgroundResource(R.drawable.bg_hl_green);
		setHighlightVisible(false);

		addView(highlight, lp);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		Point newTabSize = new Point(getWidth(), getHeight());
		// Only a size different from the last one recorded fires the listeners. A second tab of
		// the same size, for example 120x80 after another 120x80 tab, fires nothing.
		if (!newTabSize.equals(TABSIZE)) {
			
			TABSIZE = newTabSize;
			
			Iterator<Change> i = onSizeChangeListeners.iterator();
			while (i.hasNext()) {
				Change onSizeChangeListener = i.next();
				// Null entries are removed through the iterator itself, which is allowed while
				// iterating.
				if (onSizeChangeListener != null)
					onSizeChangeListener.onChange();
				else
					i.remove();
			}
			
		}

	}

	public void setHighlightVisible(boolean visible) {

		if (visible) {
			highlight.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE hides the strip but keeps it measured in the layout.
			highlight.setVisibility(View.INVISIBLE);
		}

	}

	public void setIcon(int resId) {

		icon.setImageResource(resId);

	}

	public void setIconVisible(boolean visible) {

		if (visible) {
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.INVISIBLE);
		}

	}

	public void setTitle(String text) {

		title.setText(text);

	}

	public static void addOnSizeChangeListener(Change onSizeChangeListener) {
		onSizeChangeListeners.add(onSizeChangeListener);
	}

}
