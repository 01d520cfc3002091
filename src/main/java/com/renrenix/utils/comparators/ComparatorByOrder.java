/*
 * Orders items by their integer order value, ascending unless desc is set.
 */
package com.renrenix.utils.comparators;

import com.renrenix.interfaces.Order;

import java.util.Comparator;

public class ComparatorByOrder implements Comparator<Order> {
	
	/**
	 * Defaults to false, so the no-argument constructor sorts ascending.
	 */
	private boolean desc;
	
	public ComparatorByOrder() {}
	
	public ComparatorByOrder(boolean desc) {
		this.desc = desc;
	}

	@Override
	public int compare(Order lhs, Order rhs) {
		int res = Integer.valueOf(lhs.getOrder()).compareTo(Integer.valueOf(rhs.getOrder()));
		if (desc) {
			res = res * (-1);
		}
		return res;
	}

}
