/*
 * A Vector that turns away duplicates and so acts as an insertion-ordered Set. Its add methods
 * first call contains, which compares with equals, and skip any element already present.
 * addAllItems returns how many elements were actually added, and addAll(Collection) returns
 * whether any were.
 */
package com.renrenix.ext;

import java.util.Collection;
import java.util.Set;
import java.util.Vector;

public class VectorSet<E> extends Vector<E> implements Set<E>
{
	private static final long	serialVersionUID	= 3908908379063232280L;

	@Override
	public synchronized boolean add(final E object)
	{
		if (!contains(object)) return super.add(object);
		return false;
	}

	@Override
	public void add(int location, E object)
	{
		if (!contains(object)) super.add(location, object);
	}

	@Override
	public synchronized void addElement(E object)
	{
		if (!contains(object)) super.addElement(object);
	}

	public synchronized int addAllItems(Collection<? extends E> collection)
	{
		int count = 0;
		for (E el : collection)
		{
			if (add(el)) count++;
		}
		return count;
	}

	@Override
	public synchronized boolean addAll(Collection<? extends E> collection)
	{
		return addAllItems(collection) > 0;
	}

	@Override
	public synchronized boolean addAll(int location, Collection<? extends E> collection)
	{
		// Example: inserting [x, y] at 0 into [y] places x at 0 and moves to 1; y is already
		// present and is skipped, which gives [x, y].
		for (E el : collection)
		{
			add(location, el);
			// Advance the insertion point only when the element landed there
			if ((size() > location) && (get(location).equals(el))) location++;
		}
		// Returns true even when nothing was inserted.
		return true;
	}
	
	public E getLastElement()
	{
		// When empty this throws IllegalStateException, unlike Vector.lastElement, which throws
		// NoSuchElementException.
		if (size() == 0) throw new IllegalStateException("Vector is empty");
		return this.get(size() - 1);
	}
}
