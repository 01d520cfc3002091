/*
 * Holds message payloads under long keys between posting and delivery; get removes the entry, so
 * each payload can be fetched once.
 */
package com.renrenix.messenger;

import android.support.v4.util.LongSparseArray;

public class MessagesObjects {

	private static final LongSparseArray<Object> objects = new LongSparseArray<Object>();

	public static synchronized void put(long key, Object object) {
		objects.put(key, object);
	}

	public static synchronized Object get(long key) {
		final Object obj = objects.get(key);
		objects.delete(key);
		return obj;
	}
}
