/*
 * Sends one message as an offline group message for a place to a list of user ids through the chat
 * API and keeps its boolean answer.
 */
package com.renrenix.controllers.job;

import com.renrenix.api.ChatAPI;
import com.renrenix.controllers.AsyncJob;

import java.util.Vector;

public class GroupOfflineMessageAsyncJob extends AsyncJob {
	public GroupOfflineMessageAsyncJob(Vector<String> users, String placeID, String message){
		usersIds = users;
		this.placeId = placeID;
		this.message = message;
	}
	
	@Override
	public void run() {
		result = ChatAPI.groupOfflineMessage(usersIds, placeId, message);
	}

	@Override
	public Boolean getResult() {
		return result;
	}

	@Override
	public int hashCode() {
		// The three field hashes are summed with the constants 190, 94 and 94, so none of the
		// fields may be null.
		int result = usersIds.hashCode()+190;
		result = result+94+placeId.hashCode();
		result = result+94+message.hashCode();
		return result;
	}
	
	private Vector<String> usersIds;
	private String placeId;
	private String message;
	private boolean result;
}
