/*
 * Refreshes the local data behind a place chat dialog with two passes of the parent update: first
 * the place by its JID, then the users the message service reports in the room. nowInChat then
 * holds the place's current check-ins plus the occupants known locally. absentInChat holds the
 * check-ins with no matching occupant. The place's mayor, if present, is moved to the front of
 * nowInChat.
 */
package com.renrenix.controllers.job;

import com.renrenix.api.PlacesAPI;
import com.renrenix.classes.RenrenixObject;
import com.renrenix.classes.Place;
import com.renrenix.classes.User;
import com.renrenix.db.PlacesDatabase;
import com.renrenix.db.UsersDatabase;
import com.renrenix.ext.VectorSet;
import com.renrenix.service.MessageService;

import java.util.Collection;
import java.util.Vector;

public class PlaceChatDialogUpdateAsyncJob extends RenrenixObjectUpdateAsyncJob {

	public PlaceChatDialogUpdateAsyncJob(String placeJID) {
		super(null, null);
		this.placeJID = placeJID;
	}

	@Override
	public void run() {
		type = Type.placeByJID;
		param = new Vector<String>();
		param.add(placeJID);
		super.run();
		// Kept so the job's final result is the place lookup, not the occupant lookup that
		// overwrites it.
		Collection<? extends RenrenixObject> result = this.result;
		type = Type.userByJID;
		// When the message service is offline the occupant set stays empty and the parent run
		// skips the lookup.
		param = new VectorSet<String>();
		if(MessageService.isConnected())
			param.addAll(MessageService.getOccupants(placeJID));
		super.run();
		this.result = result;
		Place place = PlacesDatabase.instance().getPlaceByJID(placeJID);
		if(place != null){
			nowInChat.addAll(PlacesAPI.checkInNow(place.getId()));
			// Check-ins start in both lists; each occupant found locally is then taken off the
			// absent list.
			absentInChat.addAll(nowInChat);
		}
		for(String jid: param) {
			User user = UsersDatabase.instance().getUserByJID(jid);
			if (user != null) {
				nowInChat.add(user);
				absentInChat.remove(user);
			}
		}
		// Mayor to first position
		User mayor = null;
		for(User user: nowInChat) {
			if(place != null && place.isMayor(user)) {
				mayor = user;
				break;
			}
		}
		if(mayor != null) {
			nowInChat.remove(mayor);
			nowInChat.add(0, mayor);
		}
	}

	private String placeJID;

	private Vector<User> nowInChat = new VectorSet<User>();

	private Vector<User> absentInChat = new VectorSet<User>();

	public Vector<User> getNowInChat() {
		return nowInChat;
	}

	public Vector<User> getAbsentInChat() {
		return absentInChat;
	}
}
