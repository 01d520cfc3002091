/*
 * Holds an application name, a user id and a request token as a serializable value that is set
 * once in the constructor and never changed afterwards.
 */
package com.renrenix.classes;

import java.io.Serializable;

public class AppToken implements Serializable
{

	private static final long serialVersionUID = -3653172826255313359L;

	private String id;
	private String app;
	private String token;


	/**
	 * Arguments come in app, id, token order, which differs from the field order; all three are
	 * Strings, so swapped arguments at a call site still compile.
	 */
	public AppToken (String app, String id, String token)
	{
		this.app = app;
		this.id = id;
		this.token = token;
	}


	/**
	 * @return Приложение, поддержка которого осуществляется
	 */
	public String getApp ()
	{
		return app;
	}


	/**
	 * @return Токен для осуществления запросов
	 */
	public String getToken ()
	{
		return token;
	}


	/**
	 * @return Идентификатор пользователя
	 */
	public String getId ()
	{
		return id;
	}


	@Override
	public String toString ()
	{
		return "{ App: " + app + ", id: " + id + ", token: " + token + " }";
	}

}
