/*
 * Extends a network description with the user's login, page and token state, copying the network
 * fields from a given SocialNetwork.
 */
package com.renrenix.classes;

import java.io.Serializable;

import org.json.JSONObject;

public class SocialNetworkAccount extends SocialNetwork implements Serializable {
	
	private static final long serialVersionUID = -8306491951238640790L;

	private String login;
	private String userPage;
	private boolean liveToken;

	/**
	 * An absent "login" or "userPage" gives an empty string. liveToken is true only when its key
	 * holds 1, so an absent key gives false.
	 */
	public SocialNetworkAccount(SocialNetwork socialNetwork, JSONObject jsonObject)
	{
		super(socialNetwork);
		this.login = jsonObject.optString("login");
		this.userPage = jsonObject.optString("userPage");
		this.liveToken = (jsonObject.optInt("liveToken", 0) == 1);
	}
	
	public SocialNetworkAccount(SocialNetwork socialNetwork, String login, String userPage, boolean liveToken) {
		super(socialNetwork);
		this.login = login;
		this.userPage = userPage;
		this.liveToken = liveToken;
	}

	public String getLogin() {
		return login;
	}
	public String getUserPage() {
		return userPage;
	}

	public boolean isLiveToken() {
		return liveToken;
	}
	
}
