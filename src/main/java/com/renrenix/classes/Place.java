/*
 * Builds a place from server JSON and keeps its details, photos, comments and visitor lists, with
 * the mayor moved to the front. The JSON constructor reads scalar fields, then parses photoList
 * and commentList entries into Photo and Feedback objects. It loads whoIsHere and whoWasHere
 * through UserAPI and sorts each list with ComparatorByOrder. placePeoples receives both visitor
 * lists. Mayor handling runs last because it reorders lists already filled, and it checks
 * StorageMy for the current user's id.
 */
package com.renrenix.classes;

import com.renrenix.api.UserAPI;
import com.renrenix.ext.VectorSet;
import com.renrenix.interfaces.Distance;
import com.renrenix.interfaces.Order;
import com.renrenix.prefs.StorageMy;
import com.renrenix.utils.RenrenixUtils;
import com.renrenix.utils.comparators.ComparatorByOrder;

import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class Place extends RenrenixGeoObject implements Distance, Order {
	private static final long serialVersionUID = 7869724995903339572L;
	private int pointsCount = 0;
	private double avgPoint = 0;
	private Vector<Photo> photos = new Vector<Photo>(); 
	private int photoCount = 0;
	private int whoWasHereCount = 0;
	private double distance;
	private Vector<Feedback> commentList = new Vector<Feedback>();
	private int commentsCount = 0;
	private Vector<User> whoIsHere = new Vector<User>(), whoWasHere = new Vector<User>(), placePeoples = new VectorSet<User>();
	private User mayorData = null;
	/**
	 * mayorId starts as an empty string; the JSON constructor replaces it, defaulting to "0".
	 */
	private String mayorId = "", address, categoryId;
	private int order;

	public Place(String id, String name, String chatUri, double latitude,
			double longitude) {
		super(id, name, chatUri);
		this.setLatitude(latitude);
		this.setLongitude(longitude);
	}

	/**
	 * id, name, jabberConference, latitude and longitude are required; getString and getDouble
	 * throw JSONException when one is missing.
	 */
	public Place(JSONObject json_place) throws JSONException {
		this(json_place.getString("id"), json_place.getString("name"),
				json_place.getString("jabberConference"),
				json_place.getDouble("latitude"), json_place.getDouble("longitude"));
		
		// Другие параметры
		address = RenrenixUtils.strip(json_place.optString("address"));
		// optDouble returns NaN when _distance is missing; the same holds for avgPoint.
		distance = json_place.optDouble("_distance");
		order = json_place.optInt("__order", 0);
		photoCount = json_place.optInt("photoCount", 0);
		categoryId = json_place.optString("category");
		pointsCount = json_place.optInt("pointsCount");
		avgPoint = json_place.optDouble("avgPoint");
	
		// Фото
		if(json_place.has("photoList")) {
			JSONObject json_photos = json_place.getJSONObject("photoList");
			Iterator<String> i = json_photos.keys();
			while(i.hasNext())
				photos.add(new Photo(i.next(), json_photos));
		}
		// Runs even without photoList, sorting an empty vector.
		Collections.sort(photos, new ComparatorByOrder());
		
		// Комменты
		commentsCount = json_place.optInt("commentsCount");
		if(json_place.has("commentList")) {
			JSONObject comments = json_place.getJSONObject("commentList");
			Iterator<String> i = comments.keys();
			while(i.hasNext()) {
				Feedback feedback = new Feedback(i.next(), comments);
				// Each Feedback gets a back-reference to this place.
				feedback.setPlace(this);
				commentList.add(feedback);
			}
			Collections.sort(commentList, new ComparatorByOrder());
		}
		
		// whoIsHere
		JSONObject json_whoIsHere = json_place.optJSONObject("whoIsHere");
		if(json_whoIsHere!=null) {
			whoIsHere = UserAPI.getUsers(json_whoIsHere);
			Collections.sort(whoIsHere, new ComparatorByOrder());
		}
		// whoWasHere
		json_whoIsHere = json_place.optJSONObject("whoWasHere");
		if(json_whoIsHere!=null) {
			// The count is read separately from the user list, so it need not match that list's
			// size.
			whoWasHereCount = json_whoIsHere.optInt("count");
			whoWasHere = UserAPI.getUsers(json_whoIsHere.optJSONObject("usersData"));
			Collections.sort(whoWasHere, new ComparatorByOrder());
		}
		placePeoples.addAll(whoIsHere);
		placePeoples.addAll(whoWasHere);
		// "0" is what isMayor treats as having no mayor.
		mayorId = json_place.optString("mayor", "0");
		JSONObject jui = json_place.optJSONObject("mayorData");
		if(jui!=null)
			mayorData = new User(jui);
		
		if(mayorData!=null) {
			mayorId = mayorData.getId();
			// When the mayor is the current user and is not in whoIsHere, he is added to
			// whoWasHere if absent, and to placePeoples, so he appears even when the server left
			// him out.
			if(mayorData.getId().equals(StorageMy.getID())) if(!whoIsHere.contains(mayorData)) {
				if(!whoWasHere.contains(mayorData)) whoWasHere.add(0, mayorData);
				placePeoples.add(0, mayorData);
			}
			// Relies on User equality: if the mayor is in whoIsHere he moves to its front, e.g.
			// [A, M] becomes [M, A]. Otherwise he is put at the front of whoWasHere, even if he
			// was not there before.
			if(whoIsHere.remove(mayorData)) {
				whoIsHere.add(0, mayorData);
			} else {
				whoWasHere.remove(mayorData);
				whoWasHere.add(0, mayorData);
			}
			// Removing first keeps the mayor in placePeoples once, at index 0.
			placePeoples.remove(mayorData);
			placePeoples.add(0, mayorData);
		}
	}
	
	public Vector<User> getWhoWasHere() {
		return whoWasHere;
	}
	
	public int getWhoWasHereCount() {
		return whoWasHereCount;
	}

	public Vector<User> getPlacePeoples() {
		return placePeoples;
	}
	
	public Vector<User> getWhoIsHere() {
		return whoIsHere;
	}

	public Vector<Photo> getPhotos() {
		return photos;
	}

	public int getPhotoCount() {
		return photoCount;
	}

	@Override
	public double getDistance() {
		return distance;
	}

	public Vector<Feedback> getCommentList() {
		return commentList;
	}

	public int getCommentsCount() {
		return commentsCount;
	}
	public void setMayorId(String mayorId) {
		this.mayorId = mayorId;
	}
	
	public String getMayorId() {
		return mayorId;
	}
	
	public String getCategoryId() {
		return categoryId;
	}
	
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	
	public boolean hasAddress() {
		return address!=null && address.length()>0;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public double getAvgPoint() {
		return avgPoint;
	}

	public int getPointsCount() {
		return pointsCount;
	}

	/**
	 * Matches by id rather than by User equality; user must be non-null.
	 */
	public boolean userIsHere(User user) {
		for(User u: whoIsHere) if(u.getId().equals(user.getId())) return true;
		return false;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof Place) {
			Place place = (Place)obj;
			if(super.equals(place))
				return true;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Equality comes from the superclass, and this hash is the superclass hash offset by a
		// constant.
		return super.hashCode()+6;
	}
	
	@Override
	public int getOrder() {
		return order;
	}
	
	public void setOrder(int order) {
		this.order = order;
	}

	public boolean isMayor(User user) {
		// Returns false for a null user, or when there is no mayorData and mayorId is null or "0".
		// Otherwise it compares ids, and an empty mayorId from the coordinate constructor matches
		// no real id.
		if(user==null || (mayorData==null && (mayorId==null || mayorId.equals("0")))) return false;
		return mayorId.equals(user.getId());
	}
}
