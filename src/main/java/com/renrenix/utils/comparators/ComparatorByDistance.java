package com.renrenix.utils.comparators;

import com.renrenix.interfaces.Distance;

import java.util.Comparator;

/**
 * Sorts by getDistance(), nearest first; NaN sorts last.
 */
public class ComparatorByDistance implements Comparator<Distance> {

	@Override
	public int compare(Distance lhs, Distance rhs) {
		return Double.compare(lhs.getDistance(), rhs.getDistance());
	}

}
