/*
 * Serializable name/value pair built on BasicNameValuePair that the request parameter classes
 * extend. Collection and varargs values are first passed through RenrenixUtils.implode with a
 * comma, then handed to the string constructor.
 */
package com.renrenix.api.parameters;

import com.renrenix.utils.RenrenixUtils;

import java.io.Serializable;
import java.util.Collection;

import org.apache.http.message.BasicNameValuePair;

public class Parameter extends BasicNameValuePair implements Serializable
{

	private static final long serialVersionUID = -4759106674676221276L;


	public Parameter (String name, String value)
	{
		super (name, value);
	}


	public Parameter (String name, Collection<String> value)
	{
		this (name, RenrenixUtils.implode (",", value));
	}


	public Parameter (String name, String... value)
	{
		this (name, RenrenixUtils.implode (",", value));
	}


	/**
	 * Equality and hash both use only the name, so a HashSet, or the keys of a HashMap, hold at
	 * most one Parameter per name, whatever its value.
	 */
	@Override
	public int hashCode ()
	{
		return getName ().hashCode ();
	}


	@Override
	public boolean equals (Object o)
	{
		if (o == this)
			return true;
		if (o instanceof Parameter)
		{
			Parameter p = (Parameter) o;
			if (p.getName ().equals (getName ()))
				return true;
		}
		return false;
	}


	/**
	 * Stricter check: the names must match through equals, and the values must also be equal.
	 */
	public boolean equalsFull (Object o)
	{
		if (o == this)
			return true;
		if (o instanceof Parameter)
		{
			Parameter p = (Parameter) o;
			if (equals (o) && p.getValue ().equals (getValue ()))
				return true;
		}
		return false;
	}

}
