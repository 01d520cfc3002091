/*
 * Builds bar buttons of five kinds, chosen at construction: image buttons, progress views inflated
 * from a layout, or a transparent spacer, each with the fixed bar button width and full height.
 * Every instance writes its laid-out size into one static BUTTONSIZE shared by all buttons, and
 * when a layout produces a different size every registered listener is told. Instances come only
 * from the static create methods, which set the kind and an optional view id.
 */
package com.renrenix.ext.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renrenix.R;
import com.renrenix.interfaces.Change;

import java.util.Iterator;
import java.util.Vector;

public class BarButton extends LinearLayout {

	public static final int BUTTON_LEFT = 1;
	public static final int BUTTON_RIGHT = 2;
	public static final int PROGRESS_LEFT = 3;
	public static final int PROGRESS_RIGHT = 4;
	public static final int INVISIBLE = 5;
	/**
	 * Holds the last size seen by any button's layout; it starts at (0, 0), so the first real
	 * layout of a button always triggers the listeners.
	 */
	public static Point BUTTONSIZE = new Point();
	/**
	 * Shared by all buttons; entries are only ever removed when a null listener is found during
	 * notification.
	 */
	private static final Vector<Change> onSizeChangeListeners = new Vector<Change>();
	
	private BarButton(Context context, int type) {
		super(context);
		this.type = type;
		init();
	}
	
	/**
	 * One of the five kind constants; it decides the background and the child views in init.
	 */
	private int type = 0;
	/**
	 * Created only for BUTTON_LEFT and BUTTON_RIGHT, so setImage must be called only on those
	 * kinds.
	 */
	private ImageView imageView;
	
	private void init() {
		LayoutParams lp = new LayoutParams((int) getResources().getDimension(R.dimen.bar_button_width), LayoutParams.MATCH_PARENT);
		setLayoutParams(lp);
		setGravity(Gravity.CENTER);
		if (type == BUTTON_LEFT || type == PROGRESS_LEFT) setBackgroundResource(R.drawable.bg_topbar_bl);
		if (type == BUTTON_RIGHT || type == PROGRESS_RIGHT) setBackgroundResource(R.drawable.bg_topbar_br);
		if (type == INVISIBLE) setBackgroundColor(Color.TRANSPARENT);
		if (type == BUTTON_LEFT || type == BUTTON_RIGHT) {
			imageView = new ImageView(getContext());
			// Lets the image follow the button's pressed and other states, so state-list drawables
			// react to touches anywhere on the button.
			imageView.setDuplicateParentStateEnabled(true);
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			addView(imageView, lp);
		}
		if (type == PROGRESS_LEFT || type == PROGRESS_RIGHT)
			LayoutInflater.from(getContext()).inflate(R.layout.bar_progress, this);
	}
	
	public void setImage(int image) {
		this.imageView.setImageResource(image);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		Point newTabSize = new Point(getWidth(), getHeight());
		// Point.equals compares x and y, so the listeners run only when the width or height
		// actually changes, for example from 0x0 to 96x72, not on every layout pass.
		if (!newTabSize.equals(BUTTONSIZE)) {
			BUTTONSIZE = newTabSize;
			Iterator<Change> changeListeners = onSizeChangeListeners.iterator();
			while (changeListeners.hasNext()) {
				Change changeListener = changeListeners.next();
				// Null listeners are dropped through the iterator, which allows removal while
				// iterating.
				if (changeListener != null) changeListener.onChange();
				else changeListeners.remove();
			}
		}
	}
	
	/**
	 * The overloads that take no id pass 0.
	 */
	private static BarButton create(Context context, int type, int id) {
		BarButton newButton = new BarButton(context, type);
		newButton.setId(id);
		return newButton;
	}
	
	public static BarButton createButtonLeft(Context context, int id) {
		return create(context, BUTTON_LEFT, id);
	}

	public static BarButton createButtonLeft(Context context) {
		return create(context, BUTTON_LEFT, 0);
	}

	public static BarButton createButtonRight(Context context, int id) {
		return create(context, BUTTON_RIGHT, id);
	}

	public static BarButton createButtonRight(Context context) {
		return create(context, BUTTON_RIGHT, 0);
	}

	public static BarButton createProgressRight(Context context) {
		return create(context, PROGRESS_RIGHT, 0);
	}

	public static BarButton createProgressLeft(Context context) {
		return create(context, PROGRESS_LEFT, 0);
	}

	public static BarButton createInvisible(Context context) {
		return create(context, INVISIBLE, 0);
	}

	public static void addOnSizeChangeListener(Change listener) {
		onSizeChangeListeners.add(listener);
	}
}
