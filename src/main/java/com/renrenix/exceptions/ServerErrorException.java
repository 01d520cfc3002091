package com.renrenix.exceptions;

public class ServerErrorException extends Exception
{
	private static final long	serialVersionUID	= 9089885078167027251L;
	private int					code;
	private String				url;

	/**
	 * Holds a status code and URL; RenrenixException handles codes 301 and 302 separately.
	 */
	public ServerErrorException(int code, String url)
	{
		this.code = code;
		this.url = url;
	}

	public int getCode()
	{
		return code;
	}

	@Override
	public String toString()
	{
		return String.valueOf(code) + " URL: " + url;
	}

	public String getUrl()
	{
		return url;
	}

}
