/*
 * Orders pin holders by the y coordinate of their pin point, ascending, so pins nearer the top
 * come first.
 */
package com.renrenix.utils.comparators;

import com.renrenix.lists.holders.PinHolder;

import java.util.Comparator;

public class PinHolderComparatoryByTopPosition implements Comparator<PinHolder> {

	@Override
	public int compare(PinHolder lhs, PinHolder rhs) {		
		return lhs.getPinPoint().y > rhs.getPinPoint().y ? 1 : lhs.getPinPoint().y < rhs.getPinPoint().y ? -1 : 0;
	}
}
