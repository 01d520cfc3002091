/*
 * Orders categories by name using case-sensitive String comparison, so uppercase initials sort
 * before lowercase.
 */
package com.renrenix.utils.comparators;

import com.renrenix.classes.PlaceCategory;

import java.util.Comparator;

public class PlaceCategoryComparatorByName implements Comparator<PlaceCategory> {

	@Override
	public int compare(PlaceCategory lhs, PlaceCategory rhs) {
		return lhs.getName().compareTo(rhs.getName());
	}
}
