/*
 * Keeps bitmaps by string key behind soft references; get returns null both for an unknown key and
 * for a bitmap the collector has already reclaimed, so callers must be ready to reload it.
 */
package com.renrenix.utils;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class MemoryImageCache {

	private static final HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

	public static synchronized void put(String key, Bitmap bmp) {
		cache.put(key, new SoftReference<Bitmap>(bmp));
	}

	public static synchronized Bitmap get(String key) {
		SoftReference<Bitmap> bmpRef = cache.get(key);
		return bmpRef != null ? bmpRef.get() : null;
	}

	public static synchronized void clear() {
		cache.clear();
	}
}
