/*
 * Wraps a string as the "attachments" parameter; get constructs a pair for any input, null
 * included, with no null check.
 */
package com.renrenix.api.parameters;

public class PVkAttachments extends Parameter
{

	private static final long serialVersionUID = -965979826251697584L;

	private static final String P = "attachments";


	public PVkAttachments (String o)
	{
		super (P, o);
	}


	public static PVkAttachments get (String o)
	{
		return new PVkAttachments (o);
	}
}
