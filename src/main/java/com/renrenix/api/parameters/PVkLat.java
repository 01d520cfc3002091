/*
 * Sends a latitude as the "lat" parameter; get returns null for exactly 0, otherwise the
 * String.valueOf text, so 55.5 becomes "55.5".
 */
package com.renrenix.api.parameters;

public class PVkLat extends Parameter
{

	private static final long serialVersionUID = -7912720278254867263L;

	private static final String P = "lat";


	public PVkLat (String o)
	{
		super (P, o);
	}


	public static PVkLat get (double o)
	{
		return (0 == o? null : new PVkLat (String.valueOf (o)));
	}

}
