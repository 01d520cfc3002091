/*
 * Orders objects by name, ignoring case, and reverses the order when constructed with desc true.
 */
package com.renrenix.utils.comparators;

import com.renrenix.classes.RenrenixObject;

import java.util.Comparator;

public class RenrenixObjectComparatorByName implements Comparator<RenrenixObject> {
	
	private boolean desc = false;
	
	public RenrenixObjectComparatorByName() {}
	
	public RenrenixObjectComparatorByName(boolean desc) {
		this.desc = desc;
	}

	@Override
	public int compare(RenrenixObject lhs, RenrenixObject rhs) {
		// Case-insensitive, so "apple" and "Apple" compare equal and keep their relative order in
		// a stable sort.
		int res = lhs.getName().compareToIgnoreCase(rhs.getName());
		if (desc) {
			res *= -1;
		}
		return res;
	}
}
