/*
 * Wraps a string as the "tags" request parameter; get returns null for a null string.
 */
package com.renrenix.api.parameters;

public class PTags extends Parameter
{

	private static final long serialVersionUID = 8225592839183007904L;

	private static final String P_TAGS = "tags";


	public PTags (String o)
	{
		super (P_TAGS, o);
	}


	public static PTags get (String o)
	{
		return (null == o? null : new PTags (o));
	}

}
