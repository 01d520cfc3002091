/*
 * Lays out a Vector of items as rows of child views inside itemplace, starting a new row when the
 * measured row width exceeds the available width. Subclasses supply one view holder per item
 * through getHolder. Each holder is tagged with its index, so onClick can report the position to
 * an OnItemClickListener. Layout depends on lastAvaliableWidth, which onPreDraw takes from
 * itemplace; while it is 0, layout yields an empty row, and it reruns once a real width is seen.
 * Reads of items are synchronized on the vector itself.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.renrenix.utils.RenrenixUtils;

import java.util.Vector;

public abstract class ItemsGroupHolder<T> extends GroupHolder implements ViewTreeObserver.OnPreDrawListener,
		View.OnClickListener {

	protected Vector<T> items;
	private static final String TAG_POSITION = "TAG_POSITION";

	public interface OnItemClickListener {
		void onItemClick(ItemsGroupHolder<?> holder, Vector<?> items, int position);
	}

	protected int lastAvaliableWidth = 0;

	public ItemsGroupHolder(Context ctx) {
		super(ctx);
	}

	public ItemsGroupHolder(View v) {
		super(v);
	}

	@Override
	protected void init() {
		super.init();
		itemplace.getViewTreeObserver().addOnPreDrawListener(this);
	}

	@Override
	public final boolean onPreDraw() {
		boolean res = true;
		// Itemplace padding is excluded from the width. When the width changes, the rows are
		// rebuilt and returning false cancels this draw so the rebuilt rows are drawn instead.
		int width = itemplace.getWidth() - itemplace.getPaddingLeft() - itemplace.getPaddingRight();
		if (lastAvaliableWidth != width) {
			lastAvaliableWidth = width;
			layout();
			res = false;
		}
		return res;
	}

	public void clear() {
		itemplace.removeAllViews();
	}

	public void setItems(Vector<T> items) {
		synchronized (items) {
			this.items = items;
		}
		layout();
	}

	protected void layout() {
		clear();

		if (items != null && items.size() > 0) {
			empty.setVisibility(View.GONE);

			int margin = (int) RenrenixUtils.dipToPixels(defaultMargin);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, 0, margin, 0);

			int pos = 0;
			do {
				LinearLayout line = new LinearLayout(getContext());
				line.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				line.setGravity(Gravity.BOTTOM);

				int next;
				synchronized (items) {
					next = items.size();
					for (int i = pos; i < items.size(); i++) {
						T item = items.get(i);
						BaseHolder itemHolder = getHolder(item);
						if (itemHolder != null) {
							itemHolder.setOnClickListener(this);
							itemHolder.setTag(TAG_POSITION, i);
							line.addView(itemHolder.getRoot(), lp);
							line.measure(0, 0);
							// Example: with 300 px available and items measuring 110 px each
							// including margins, two items fill 220 px. The third makes 330 px, so
							// it is removed and next becomes 2, which starts the next row with it.
							if (line.getMeasuredWidth() > lastAvaliableWidth) {
								line.removeView(itemHolder.getRoot());
								// If the row is still empty, the lone item is too wide by itself,
								// so next = i + 1 skips it and pos always advances.
								next = line.getChildCount() > 0 ? i : i + 1;
								break;
							}
						}
					}
				}

				// On the first line, spread the items evenly if little room is left
				if (pos == 0 && line.getChildCount() > 0) {
					int childWidth = line.getChildAt(0).getMeasuredWidth();
					int freespace = lastAvaliableWidth - line.getChildCount() * childWidth;
					if (freespace <= childWidth) {
						// Example: 300 px with three 90 px children leaves 30 px, which is not
						// more than one child, so each side margin becomes 30 / 3 / 2 = 5 px. lp
						// stays replaced for every later row.
						int newMarginLen = freespace / line.getChildCount()
								/ 2;
						lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(newMarginLen, 0, newMarginLen, 0);
						for (int i = 0; i < line.getChildCount(); i++) {
							line.getChildAt(i).setLayoutParams(lp);
						}
					}
				}

				// Further rows are built only in multyline mode with a known width; otherwise
				// items past the first row are not shown.
				pos = next;
				itemplace.addView(line);

			} while (lastAvaliableWidth > 0 && multyline && pos < items.size());

		} else if (!empty.getText().equals(RenrenixUtils.EMPTY_STRING))
			empty.setVisibility(View.VISIBLE);
	}

	/**
	 * Counts the item views across all lines.
	 */
	public int getCount() {
		int count = 0;
		for (int i = 0; i < itemplace.getChildCount(); i++) {
			View view = itemplace.getChildAt(i);
			if (view instanceof ViewGroup) {
				count += ((ViewGroup) view).getChildCount();
			}
		}
		return count;
	}

	private OnItemClickListener onItemClickListener;
	private boolean multyline = false;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public void onClick(View v) {
		if (onItemClickListener != null && v.getTag() instanceof BaseHolder) {
			BaseHolder holder = (BaseHolder) v.getTag();
			// The position is the index stored by the last layout, so it matches items only while
			// the vector is unchanged since then.
			onItemClickListener.onItemClick(this, items, (Integer)holder.getTag(TAG_POSITION));
		}
	}

	protected abstract BaseHolder getHolder(T item);

	public void setMultyline(boolean multyline) {
		this.multyline = multyline;
		layout();
	}

	private int defaultMargin = 1;

	public void setDefaultMargin(int margin) {
		// The new margin applies from the next layout; this setter does not rebuild the rows.
		this.defaultMargin = margin;
	}
}
