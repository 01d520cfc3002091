/*
 * A section divider with a title and a counter that also records how tall dividers are drawn, in a
 * static field. Each holder registers a pre-draw listener that copies its root height into
 * DIVIDERHEIGHT. The static get reuses a tagged holder or inflates a new one.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.ext.ui.DividerCounter;

public class DividerHolder extends BaseHolder implements
		ViewTreeObserver.OnPreDrawListener {

	/**
	 * Shared by all instances and overwritten by whichever divider pre-draws last. It stays 0
	 * until some divider is laid out with a height.
	 */
	public static int DIVIDERHEIGHT = 0;

	private TextView title;
	private DividerCounter count;

	public DividerHolder(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.item_divider, null));
	}

	public DividerHolder(View root) {
		super(root);
	}

	protected void init() {
		title = (TextView) getRoot().findViewById(R.id.title);
		count = (DividerCounter) getRoot().findViewById(R.id.count);

		// Registered once per holder and removed once this divider has been pre-drawn with a
		// non-zero height, which it stores in DIVIDERHEIGHT.
		getRoot().getViewTreeObserver().addOnPreDrawListener(DividerHolder.this);
	}
	
	@Override
	public boolean onPreDraw() {
		DividerHolder.DIVIDERHEIGHT = getRoot().getHeight();
		if (DividerHolder.DIVIDERHEIGHT > 0)
			getRoot().getViewTreeObserver().removeOnPreDrawListener(this);
		return true;
	}

	public void setTitle(int resourceId) {
		setTitle(getContext().getString(resourceId));
	}

	public void setTitle(String s) {
		title.setText(s);
	}

	public void setCount(int count) {
		this.count.setCount(count);
	}

	public void setCount(String strcount) {
		this.count.setCount(strcount);
	}

	public void showCount(boolean show) {
		if (show)
			count.setVisibility(View.VISIBLE);
		else
			count.setVisibility(View.GONE);
	}

	/**
	 * Lets adapters test a view's tag for a divider without casting it.
	 */
	public static boolean isInstance(Object tag) {
		return tag instanceof DividerHolder;
	}

	public static DividerHolder get(Context context, View v) {
		if (v != null && v.getTag() instanceof DividerHolder) {
			return (DividerHolder) v.getTag();
		}
		return new DividerHolder(context);
	}

}
