/*
 * Checked exception with no fields and no message, so only its type carries meaning.
 */
package com.renrenix.exceptions;

public class CacheObjectExpiredExeption extends Exception
{
	private static final long	serialVersionUID	= -928867127328319064L;

	public CacheObjectExpiredExeption()
	{
	}
}
