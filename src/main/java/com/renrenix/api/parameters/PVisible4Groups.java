/*
 * Sends a boolean as the "visible4Groups" parameter; get encodes true as "1" and false as "0", so
 * it never returns null.
 */
package com.renrenix.api.parameters;

public class PVisible4Groups extends Parameter
{

	private static final long serialVersionUID = -5472161914700876702L;

	private static final String PNAME = "visible4Groups";


	public PVisible4Groups (String o)
	{
		super (PNAME, o);
	}


	public static PVisible4Groups get (boolean o)
	{
		return new PVisible4Groups (o? "1" : "0");
	}

}
