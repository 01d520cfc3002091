/*
 * Builds the "userId" parameter from one id or from a collection that Parameter passes through
 * RenrenixUtils.implode with a comma; get returns null for a null id or for a null or empty
 * collection.
 */
package com.renrenix.api.parameters;

import java.util.Collection;

public class PUserID extends Parameter
{

	private static final long serialVersionUID = -5391845191759526602L;

	private static final String PNAME = "userId";


	public PUserID (Collection<String> ids)
	{
		super (PNAME, ids);
	}


	public PUserID (String id)
	{
		super (PNAME, id);
	}


	public static PUserID get (Collection<String> ids)
	{
		return (null == ids || 0 == ids.size ()? null : new PUserID (ids));
	}


	public static PUserID get (String id)
	{
		return (null == id? null : new PUserID (id));
	}

}
