package com.renrenix.exceptions;

/**
 * Carries no data; RenrenixException maps this type to the network error string.
 */
public class NetworkUnavaliableException extends Exception
{
	private static final long	serialVersionUID	= -3355257642756143842L;
}
