/*
 * Wall-post job for the fb network: run reads the stored app-token map and looks up the token
 * filed under that network's auth key.
 */
package com.renrenix.controllers.job;

import com.renrenix.classes.AppToken;
import com.renrenix.classes.SocialNetwork;
import com.renrenix.prefs.StorageMy;

import java.util.HashMap;

public class FbWallPostJob extends WallPostJob{

	public FbWallPostJob(String message, double la, double lo){
		super(message, la, lo);
	}

	public void run() {
		HashMap<String, AppToken> appTokens = StorageMy.getAppTokens();
		SocialNetwork netWork = SocialNetwork.getAvaliableNetworks().get(SocialNetwork.SN.fb);
		// A key with no stored token gives null here.
		AppToken token = appTokens.get(netWork.getAuth());
	}
}
