/*
 * Wraps a string as the "type" request parameter; get returns null for a null string.
 */
package com.renrenix.api.parameters;

public class PType extends Parameter
{

	private static final long serialVersionUID = -3391764770113237841L;

	private static final String P_TYPE = "type";


	public PType (String o)
	{
		super (P_TYPE, o);
	}


	public static PType get (String o)
	{
		return (null == o? null : new PType (o));
	}

}
