/*
 * Base comparator carrying a desc flag that subclasses use to reverse their order; ascending by
 * default.
 */
package com.renrenix.utils.comparators;

import java.util.Comparator;

public abstract class RenrenixBaseComparator<T> implements Comparator<T> {

	protected boolean desc = false;
	
	public RenrenixBaseComparator() {}
	
	public RenrenixBaseComparator(boolean desc) {
		this.desc = desc;
	}	
}
