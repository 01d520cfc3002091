/*
 * Wraps a string as the "value" request parameter; get returns null for a null string rather than
 * a pair.
 */
package com.renrenix.api.parameters;

public class PValue extends Parameter
{

	private static final long serialVersionUID = -5103607451331667650L;

	private static final String P_VALUE = "value";


	public PValue (String o)
	{
		super (P_VALUE, o);
	}


	public static PValue get (String o)
	{
		return (null == o? null : new PValue (o));
	}

}
