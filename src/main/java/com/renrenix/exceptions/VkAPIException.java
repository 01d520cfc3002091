package com.renrenix.exceptions;

/**
 * An error answer of VK's API; code 5 means the token is invalid or expired.
 */
public class VkAPIException extends Exception
{
	private static final long	serialVersionUID	= 3021554372201960144L;
	private int					eErrorCode;
	private String				eErrorMessage;

	public VkAPIException(int errorCode, String errorMessage)
	{
		super(errorMessage);
		this.eErrorCode = errorCode;
		this.eErrorMessage = errorMessage;
	}

	public int getErrorCode()
	{
		return this.eErrorCode;
	}

	public String getErrorMessage()
	{
		return this.eErrorMessage;
	}

	@Override
	public String toString()
	{
		return String.format("Error code: %s; Error Message: %s", this.eErrorCode,this.eErrorMessage);
	}
}
