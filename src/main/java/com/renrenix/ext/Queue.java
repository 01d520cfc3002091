/*
 * First-in, first-out queue built on a synchronized Vector. push appends at the end, while pop and
 * peek read from the front and throw EmptyStackException when the queue is empty.
 */
package com.renrenix.ext;

import java.util.EmptyStackException;
import java.util.Vector;

public class Queue<T> extends Vector<T>
{
	private static final long	serialVersionUID	= 3956722371910427761L;

	public synchronized T push(T object)
	{
		addElement(object);
		return object;
	}

	public synchronized T pop()
	{
		T obj = peek();
		removeElementAt(0);
		return obj;
	}

	public synchronized T peek()
	{
		if (size() == 0) throw new EmptyStackException();
		return elementAt(0);
	}
}
