/*
 * Sends a boolean as the "visible4Friends" parameter; get encodes true as "1" and false as "0", so
 * it never returns null.
 */
package com.renrenix.api.parameters;

public class PVisible4Friends extends Parameter
{

	private static final long serialVersionUID = -8417007231429423386L;

	private static final String PNAME = "visible4Friends";


	public PVisible4Friends (String o)
	{
		super (PNAME, o);
	}


	public static PVisible4Friends get (boolean o)
	{
		return new PVisible4Friends (o? "1" : "0");
	}

}
