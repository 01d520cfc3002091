/*
 * Posts a message with coordinates and an optional photo to the vk wall, using the stored token
 * for that network; without a token nothing happens. A failed post asks the server to mark the
 * token dead. If the server agrees, the token is dropped from the map, the user is notified and
 * the reduced map is saved. A successful post shows the completion toast when one was given.
 */
package com.renrenix.controllers.job;

import com.renrenix.api.UserAPI;
import com.renrenix.api.VkAPI;
import com.renrenix.classes.AppToken;
import com.renrenix.classes.SocialNetwork;
import com.renrenix.controllers.NotificationController;
import com.renrenix.messenger.Messenger;
import com.renrenix.messenger.Toaster;
import com.renrenix.prefs.StorageMy;

import java.util.HashMap;

public class VkWallPostJob extends WallPostJob {

	/**
	 * Built without completeMessage, a successful post shows no toast.
	 */
	public VkWallPostJob(String message, double la, double lo, String photo){
		super(message, la, lo);
		this.photo = photo;
	}
	
	public VkWallPostJob(String message, double la, double lo, String photo, String completeMessage){
		super(message, la, lo);
		this.completeMessage = completeMessage;
		this.photo = photo;
	}

	public void run() {

		HashMap<String, AppToken> appTokens = StorageMy.getAppTokens();
		SocialNetwork netWork = SocialNetwork.getAvaliableNetworks().get(SocialNetwork.SN.vk);
		AppToken token = appTokens.get(netWork.getAuth());
		if (token != null) {
		  if(!VkAPI.wallPost(token.getToken(), message, la, lo, photo)) {
		      if(UserAPI.setAppTokenAsDead(token) ) {
			    appTokens.remove(token.getApp()) ;
			    NotificationController.tokenExpiredNotify();
			    StorageMy.setAppTokens(appTokens);
		      }
		  }
		   else {
		      if( completeMessage != null ) {
		        Messenger.sendMessageNOW( Messenger.MESSAGE_SHOW_TOAST, Toaster.ToastInfo.createLong( completeMessage ));
              }
           }
        }
	}

	private String completeMessage = null;
	private String photo = null;

}
