/*
 * Predicate for items; FiltrableVector shows only the items for which match returns true.
 */
package com.renrenix.lists.adapters;

public interface Filter<T> {
	
	public boolean match(T item);
	
}
