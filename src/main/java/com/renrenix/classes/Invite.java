/*
 * Holds an invitation: inviting user, place, timestamp and id, all set in the constructor; user,
 * place and id can be replaced. hashCode depends on id, so id must be non-null.
 */
package com.renrenix.classes;

public class Invite {

	private User user;
	private Place invitePlace;
	private String ts;
	private String id;

	public Invite(String id, String ts, User user, Place invitePlace) {
		this.id = id;
		this.user = user;
		this.invitePlace = invitePlace;
		this.ts = ts;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public void setUser(User user) {
		this.user = user;
	}

	public void setPlace(Place place) {
		invitePlace = place;
	}
	
	public User getUser() {
		return user;
	}
	
	public Place getPlace() {
		return invitePlace;
	}
	
	public String getId() {
		return id;
	}
	
	public String getTs() {
		return ts;
	}
	
	@Override
	public int hashCode() {
		// Offsets the id's hash by a constant.
		return id.hashCode()+1406;
	}
}
