/*
 * Wraps a string as the "access_token" parameter; get constructs a pair for any input, null
 * included, with no null check.
 */
package com.renrenix.api.parameters;

public class PVkAccessToken extends Parameter
{

	private static final long serialVersionUID = 623364272659978906L;

	private static final String P = "access_token";


	public PVkAccessToken (String o)
	{
		super (P, o);
	}


	public static PVkAccessToken get (String o)
	{
		return new PVkAccessToken (o);
	}

}
