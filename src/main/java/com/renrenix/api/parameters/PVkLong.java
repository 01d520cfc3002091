/*
 * Sends a longitude as the "long" parameter; get returns null for exactly 0, otherwise the
 * String.valueOf text, so 37.6 becomes "37.6".
 */
package com.renrenix.api.parameters;

public class PVkLong extends Parameter
{

	private static final long serialVersionUID = 4713466480969395453L;

	private static final String P = "long";


	public PVkLong (String o)
	{
		super (P, o);
	}


	public static PVkLong get (double o)
	{
		return (0 == o? null : new PVkLong (String.valueOf (o)));
	}

}
