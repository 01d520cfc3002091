/*
 * Caches drawables by resource id behind soft references, so the garbage collector may reclaim
 * them under memory pressure; get reloads a missing or cleared entry from the app resources and
 * stores it again.
 */
package com.renrenix.utils;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.renrenix.App;

import java.lang.ref.SoftReference;

public class MemoryDrawableCache {

	private static final SparseArray<SoftReference<Drawable>> cache = new SparseArray<SoftReference<Drawable>>();

	public static synchronized Drawable get(int id) {
		SoftReference<Drawable> ref = cache.get(id);

		Drawable drw = null;
		if (ref != null) {
			drw = ref.get();
		}

		if (drw == null) {
			drw = App.getAppContext().getResources().getDrawable(id);
			cache.put(id, new SoftReference<Drawable>(drw));
		}

		return drw;
	}

	public static synchronized void clear() {
		cache.clear();
	}
}
