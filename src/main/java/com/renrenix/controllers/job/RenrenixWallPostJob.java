/*
 * Shares an event on the user's social networks through one server call chosen by an action code:
 * a check-in, first login, invite, photo or feedback post. The constructor must match the action:
 * check-in, photo and feedback read the place, and invite reads the network and an optional
 * message.
 */
package com.renrenix.controllers.job;

import com.renrenix.api.SocialNetworkAPI;
import com.renrenix.classes.Place;
import com.renrenix.classes.SocialNetwork;
import com.renrenix.controllers.AsyncJob;
import com.renrenix.messenger.Messenger;
import com.renrenix.messenger.Toaster;

public class RenrenixWallPostJob extends AsyncJob {

	public static final int POST_CHECKIN = 1;
	public static final int POST_FIRSTLOGIN = 2;
	public static final int POST_INVITE = 3;
	public static final int POST_PHOTO = 4;
	public static final int POST_FEEDBACK = 5;

	public RenrenixWallPostJob(int action) {
		this.action = action;
	}

	public RenrenixWallPostJob(int action, Place place) {
		this.action = action;
		this.place = place;
	}

	public RenrenixWallPostJob(int action, SocialNetwork toWhich, String completeMessage) {
		this.action = action;
		this.sn = toWhich;
		this.completeMessage = completeMessage;
	}

	@Override
	public void run() {
		switch(action){
			case POST_CHECKIN:
				result = SocialNetworkAPI.shareCheckIn(place.getId());
				break;
			case POST_FIRSTLOGIN:
				result = SocialNetworkAPI.firstLogin();
				break;
			case POST_INVITE:
				result = SocialNetworkAPI.invite(sn);
				// The completion toast is shown only for a successful invite that was given a
				// message.
				if(( completeMessage != null)&&result)
					Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_TOAST, Toaster.ToastInfo.createLong( completeMessage ));
				break;
			case POST_PHOTO:
				result = SocialNetworkAPI.sharePhoto(place.getId());
				break;

			case POST_FEEDBACK:
				result = SocialNetworkAPI.shareFeedback(place.getId());
				break;
			// Unknown codes leave result false.
			default:break;
		}
	}

	@Override
	public Boolean getResult() {
		return result;
	}

	@Override
	public int hashCode() {
		// Only action and place feed the hash: POST_FIRSTLOGIN with no place gives (6276 + 2) * 12
		// = 75336.
		int result = 6276 + action;
		result = result * 12 + (place != null ?place.hashCode() : 0);
		return result;
	}


	private boolean result;

	private SocialNetwork sn;
	private String completeMessage = null;

	private int action;
	private Place place;

}
