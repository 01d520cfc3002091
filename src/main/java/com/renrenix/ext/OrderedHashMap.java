package com.renrenix.ext;

import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * A map that keeps insertion order, with that order as vectors of keys and of values.
 */
public class OrderedHashMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = -2263409284462411372L;

	public Vector<K> keyOrder() {
		return new Vector<K>(keySet());
	}

	public Vector<V> valueOrder() {
		return new Vector<V>(values());
	}
}
