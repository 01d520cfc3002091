/*
 * Wraps a string as the "message" parameter; get always constructs a pair, even for null input.
 */
package com.renrenix.api.parameters;

public class PVkMessage extends Parameter
{

	private static final long serialVersionUID = 1519038342266592067L;

	private static final String P = "message";


	public PVkMessage (String o)
	{
		super (P, o);
	}


	public static PVkMessage get (String o)
	{
		return new PVkMessage (o);
	}
}
