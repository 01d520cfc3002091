/*
 * Builds the "u" request parameter from a given string or, with no argument, from
 * Autorization.checkAndGetToken; get(String) returns null for null, while get() always constructs.
 */
package com.renrenix.api.parameters;

import com.renrenix.Autorization;

public class PUser extends Parameter
{

	private static final long serialVersionUID = -7239740407106091022L;

	public static final String P_USER = "u";


	public PUser ()
	{
		super (P_USER, Autorization.checkAndGetToken ());
	}


	public PUser (String o)
	{
		super (P_USER, o);
	}


	public static PUser get ()
	{
		return new PUser ();
	}


	public static PUser get (String o)
	{
		return (null == o? null : new PUser (o));
	}

}
