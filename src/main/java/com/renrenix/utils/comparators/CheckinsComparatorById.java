/*
 * Orders checkins by the natural ordering of their ids, ascending by default and reversed when
 * desc is true.
 */
package com.renrenix.utils.comparators;

import com.renrenix.classes.Checkin;

import java.util.Comparator;

public class CheckinsComparatorById implements Comparator<Checkin> {
	
	private boolean desc = false;
	
	public CheckinsComparatorById() {}
	
	public CheckinsComparatorById(boolean desc) {
		this.desc = desc;
	}

	@Override
	public int compare(Checkin lhs, Checkin rhs) {
		int result = lhs.getId().compareTo(rhs.getId());
		if (desc) {
			result *= -1;
		}
		return result;
	}
}
