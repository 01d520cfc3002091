/*
 * Holds one user comment on a place, read from a JSON object. Both constructors hand the object to
 * readFromJSON, which fills the text, author, timestamp, rating, one attached photo and the sort
 * position. Author and place can be replaced later through the setters. Hashing and equality rest
 * only on commentID, so it must be non-null before either is called.
 */
package com.renrenix.classes;

import com.renrenix.interfaces.Order;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Feedback implements Serializable, Order {
	private static final long serialVersionUID = -6409301153359462631L;
	private String commentID, comment, ts;
	private User user;
	private Place place;
	private Photo photo;
	private int order = 0;
	private int rating;
	
	/**
	 * Takes the container keyed by comment id and reads the entry under that key; getJSONObject
	 * throws JSONException when the key is missing.
	 */
	public Feedback(String commentID, JSONObject jc) throws JSONException{
		this.commentID = commentID;
		JSONObject json = jc.getJSONObject(commentID);
		readFromJSON(json);
	}
	
	public Feedback(JSONObject json) throws JSONException{
		readFromJSON(json);
	}
	
	private void readFromJSON(JSONObject json) throws JSONException{
		// Falls back to the current commentID: the id given to the two-argument constructor, or
		// null with the one-argument constructor when the JSON has no commentId.
		commentID = json.optString("commentId", commentID);
		// The text is read from value first; only when that yields null is comment tried, and that
		// call returns an empty string when comment is missing too.
		comment   = json.optString("value", null);
		if(comment==null)
			comment = json.optString("comment");
		JSONObject json_user = json.optJSONObject("user");
		if(json_user!=null) user = new User(json_user);
		ts = json.optString("ts");
		rating = json.optInt("rating");
		JSONObject json_photos = json.optJSONObject("photo");
		if(json_photos!=null) {
			// Only the first key the iterator returns is used, so at most one photo is kept.
			Iterator<String> i = json_photos.keys();
			if(i.hasNext()) {
				String key = i.next();
				photo = new Photo(json_photos.getJSONObject(key));
				// The photo shares the same User instance as the feedback.
				if(user!=null) photo.setUser(user);
			}
		}
		// Read through getOrder by ComparatorByOrder when Place sorts its comment list; defaults
		// to 0.
		order = json.optInt("__order", 0);
	}

	public void setUser(User user) {
		this.user = user;
	}
	
	public void setPlace(Place place) {
		this.place = place;
	}

	public String getCommentID() {
		return commentID;
	}

	public String getComment() {
		return comment;
	}

	public User getUser() {
		return user;
	}
	
	public Place getPlace() {
		return place;
	}

	public Photo getPhoto() {
		return photo;
	}

	public String getTs() {
		return ts;
	}
	
	@Override
	public int hashCode() {
		return commentID.hashCode();
	}
	
	public int getRating() {
		return rating;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(this!=obj) {
			if(!(obj instanceof Feedback)) return false;
			if(!commentID.equals(((Feedback) obj).commentID)) return false;
		}
		return true;
	}
	@Override
	public int getOrder() {
		return order;
	}
}
