/*
 * Wraps a string as the "version" request parameter; get returns null for a null string.
 */
package com.renrenix.api.parameters;

public class PVersion extends Parameter
{

	private static final long serialVersionUID = 4565015971499569715L;

	private static final String P = "version";


	public PVersion (String o)
	{
		super (P, o);
	}


	public static PVersion get (String o)
	{
		return (null == o? null : new PVersion (o));
	}

}
