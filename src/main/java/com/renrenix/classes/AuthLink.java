/*
 * Holds a social network together with the authorization link data parsed from a server JSON
 * object; every field is set once in the constructor and only read afterwards.
 */
package com.renrenix.classes;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthLink implements Serializable
{

	private static final long serialVersionUID = -3804915688714945997L;

	private SocialNetwork sn;
	private String link;
	private String redirectUrl;
	private String successUrl;
	private boolean belongAnotherAccount;


	public AuthLink (SocialNetwork sn, JSONObject json) throws JSONException
	{
		this.sn = sn;
		// link and isBelongAnotherAccount are required, since org.json's getString and getBoolean
		// throw JSONException when a key is missing; the two URLs default to null instead.
		link = json.getString ("link");
		redirectUrl = json.optString ("redirectUrl", null);
		successUrl = json.optString ("successUrl", null);
		belongAnotherAccount = json.getBoolean ("isBelongAnotherAccount");
	}


	public SocialNetwork getSn ()
	{
		return sn;
	}


	public String getLink ()
	{
		return link;
	}


	public String getRedirectUrl ()
	{
		return redirectUrl;
	}


	public String getSuccessUrl ()
	{
		return successUrl;
	}


	/**
	 * Both has-methods treat null and the empty string alike as absent.
	 */
	public boolean hasRedirectUrl ()
	{
		return null != redirectUrl && !"".equals (redirectUrl);
	}


	public boolean hasSuccessUrl ()
	{
		return null != successUrl && !"".equals (successUrl);
	}


	public boolean isBelongAnotherAccount ()
	{
		return belongAnotherAccount;
	}
}
