package com.renrenix.exceptions;

/**
 * An error answer of VK's API; code 5 means the token is invalid or expired.
 */
public class VkAPIException extends APIExeption
{
	private static final long	serialVersionUID	= 3021554372201960144L;

	public VkAPIException(int errorCode, String errorMessage)
	{
		super(errorCode, errorMessage);
	}
}
