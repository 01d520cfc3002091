/*
 * Sorts news newest first by case-insensitive comparison of their time strings.
 */
package com.renrenix.utils.comparators;

import com.renrenix.classes.News;

import java.util.Comparator;

public class NewsComparatorByDate implements Comparator<News> {
	
	@Override
	public int compare(News lhs, News rhs) {
		return lhs.getTime().compareToIgnoreCase(rhs.getTime()) * -1;
	}
}
