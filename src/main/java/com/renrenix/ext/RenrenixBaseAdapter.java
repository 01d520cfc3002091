/*
 * Adapter base class that adds checks for the first and last row and looks up drawables through a
 * shared in-memory cache keyed by resource id.
 */
package com.renrenix.ext;

import android.graphics.drawable.Drawable;
import android.widget.BaseAdapter;

import com.renrenix.utils.MemoryDrawableCache;

public abstract class RenrenixBaseAdapter extends BaseAdapter
{
	public boolean isFirstInList(int position)
	{
		return position == 0;
	}

	public boolean isLastInList(int position)
	{
		return position == getCount() - 1;
	}

	public Drawable getDrawable(int resId)
	{
		return MemoryDrawableCache.get(resId);
	}
}
