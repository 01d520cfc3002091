/*
 * Checked exception that carries an integer error code and a message. Both are set once by the
 * constructor, and toString joins them into a single line.
 */
package com.renrenix.exceptions;

public class APIExeption extends Exception
{
	private static final long	serialVersionUID	= -7392880392864308804L;
	private int					eErrorCode;
	private String				eErrorMessage;

	public APIExeption(int errorCode, String errorMessage)
	{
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
