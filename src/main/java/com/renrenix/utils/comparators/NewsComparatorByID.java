/*
 * Parses ids as integers and compares rhs to lhs, so higher ids sort first; a non-numeric id
 * throws.
 */
package com.renrenix.utils.comparators;

import com.renrenix.classes.News;

import java.util.Comparator;

public class NewsComparatorByID implements Comparator<News> {

	@Override
	public int compare(News lhs, News rhs) {
		final int lhsID = Integer.valueOf(lhs.getId());
		final int rhsID = Integer.valueOf(rhs.getId());
		return Integer.compare(rhsID, lhsID);
	}
}
