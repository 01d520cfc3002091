/*
 * Wraps another exception, logs it as soon as it is built, and maps it to a user-facing localized
 * string. Server redirects (codes 301 and 302) and network failures each get their own string
 * resource, and anything else gets the generic one.
 */
package com.renrenix.exceptions;

import com.renrenix.L;
import com.renrenix.R;
import com.renrenix.utils.Res;

public class RenrenixException extends Exception
{
	private static final long	serialVersionUID	= 4395715447395458282L;
	private Exception			e;

	public RenrenixException(Exception _e)
	{
		e = _e;
		L.d(toString());
	}

	public String getLocalizedMessage()
	{
		if (e instanceof ServerErrorException)
		{
			ServerErrorException sE = (ServerErrorException) e;
			switch (sE.getCode())
			{
				case 301:
				case 302:
					return Res.S(R.string.e_redirected);
			}
		}
		if (e instanceof NetworkUnavaliableException)
			return Res.S(R.string.e_network);
		// Server errors with other codes also end up here.
		return Res.S(R.string.e_unavaliable);
	}

	public Exception getE()
	{
		return e;
	}

	@Override
	public String toString()
	{
		return "RenrenixException { class = " + e.getClass().toString() + ", e = " + e.toString() + " } ";
	}
}
