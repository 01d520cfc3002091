/*
 * A Vector that can show only the items that match a Filter. While a filter is active, the full
 * list lives in all and the Vector itself holds only the matching subset. Every add or remove is
 * applied to all, and then filter() rebuilds the visible subset from scratch. removeFilter copies
 * all back into the Vector and returns it to plain Vector behaviour.
 */
package com.renrenix.lists.adapters;

import java.util.Collection;
import java.util.Vector;

public class FiltrableVector<E> extends Vector<E> {

	private static final long serialVersionUID = 7576075469822940969L;

	private Filter<E> filter = null;

	/**
	 * Null while no filter is active; the first filter() call sets it to a clone of the current
	 * contents.
	 */
	private Vector<E> all;

	@Override
	public synchronized boolean add(E e) {

		if (all != null) {

			boolean res = all.add(e);
			filter();
			return res;

		} else {

			return super.add(e);

		}

	}

	@Override
	public void add(int location, E object) {

		if (all != null) {

			// While a filter is active, indexes given to add and remove refer to the full list,
			// not to the visible one.
			all.add(location, object);
			filter();

		} else {

			super.add(location, object);

		}

	}

	@Override
	public synchronized boolean addAll(Collection<? extends E> collection) {

		if (all != null) {

			boolean res = all.addAll(collection);
			filter();
			return res;

		} else {

			return super.addAll(collection);

		}

	}

	@Override
	public synchronized boolean addAll(int location, Collection<? extends E> collection) {

		if (all != null) {

			boolean res = all.addAll(location, collection);
			filter();
			return res;

		} else {

			return super.addAll(location, collection);

		}

	}

	@Override
	public synchronized void addElement(E object) {

		if (all != null) {

			all.addElement(object);
			filter();

		} else {

			super.addElement(object);

		}

	}

	@Override
	public synchronized E remove(int location) {

		if (all != null) {

			E res = all.remove(location);
			filter();
			return res;

		} else {

			return super.remove(location);

		}

	}

	@Override
	public boolean remove(Object object) {

		if (all != null) {

			boolean res = all.remove(object);
			filter();
			return res;

		} else {

			return super.remove(object);

		}

	}

	@Override
	public synchronized boolean removeAll(Collection<?> collection) {

		if (all != null) {

			boolean res = all.removeAll(collection);
			filter();
			return res;

		} else {

			return super.removeAll(collection);

		}

	}

	@Override
	public synchronized void removeAllElements() {

		if (all != null) {

			all.removeAllElements();
			filter();

		} else {

			super.removeAllElements();

		}

	}

	@Override
	public synchronized boolean removeElement(Object object) {

		if (all != null) {

			boolean res = all.remove(object);
			filter();
			return res;

		} else {

			return super.removeElement(object);

		}

	}

	@Override
	public synchronized void removeElementAt(int location) {

		if (all != null) {

			all.removeElementAt(location);
			filter();

		} else {

			super.removeElementAt(location);

		}

	}

	@Override
	public void clear() {

		if (all != null) {

			all.clear();
			filter();

		} else {

			super.clear();

		}

	}

	// keeps the full list in "all" and shows only the matching items
	private void filter() {

		// The clone copies all as null, so calls made on all take the plain Vector branches.
		if (all == null)
			all = (Vector<E>) clone();
		// Calls go to super so the changes reach the visible list instead of being redirected to
		// all. For example, with a, b and c and a filter matching a and c, the visible list
		// becomes a, c; adding a matching d makes all a, b, c, d and shows a, c, d.
		while (size() > 0)
			super.remove(0);
		for (E item : all) {

			if (filter.match(item))
				super.add(item);

		}

	}

	public void setFilter(Filter<E> filter) {

		// The filter is stored before filter() runs, because filter() applies it to every item.
		this.filter = filter;
		filter();

	}

	public void removeFilter() {

		if (all == null)
			return;

		// Refills the Vector with every item of all, in order, then sets all and filter to null so
		// later calls go straight to Vector.
		while (size() > 0)
			super.remove(0);
		for (E item : all)
			super.add(item);
		all = null;
		filter = null;

	}

	public boolean isFiltred() {

		// True from setFilter until removeFilter.
		return filter != null;

	}

}
