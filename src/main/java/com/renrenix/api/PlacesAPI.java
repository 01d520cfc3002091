/*
 * Wraps the server's place methods as static calls. Each builds a fresh API.request(), adds a
 * method parameter and usually the user parameter, executes, and turns the reply's "result" object
 * into Place, User, Feedback, Photo, Checkin, Invite or PlaceCategory objects. The public
 * getPlaces and getPlacesMap helpers parse keyed JSON objects entry by entry, so one bad entry is
 * skipped without losing the rest. Inside this class they are used by search, getByFriendsCheckin,
 * placesByJabberLogin, getCheckin and getInvites. The class holds no state beyond its constants;
 * the only fixed order of steps is in placePhotoAdd, which uploads the file before naming it in
 * the place request.
 */
package com.renrenix.api;

import com.renrenix.App;
import com.renrenix.L;
import com.renrenix.api.parameters.PAddress;
import com.renrenix.api.parameters.PCategory;
import com.renrenix.api.parameters.PCheckin;
import com.renrenix.api.parameters.PComment;
import com.renrenix.api.parameters.PFile;
import com.renrenix.api.parameters.PID;
import com.renrenix.api.parameters.PLatitude;
import com.renrenix.api.parameters.PLimit;
import com.renrenix.api.parameters.PLogin;
import com.renrenix.api.parameters.PLongitude;
import com.renrenix.api.parameters.PMethod;
import com.renrenix.api.parameters.PName;
import com.renrenix.api.parameters.POffset;
import com.renrenix.api.parameters.PPlace;
import com.renrenix.api.parameters.PPrivacy;
import com.renrenix.api.parameters.PQuery;
import com.renrenix.api.parameters.PRadius;
import com.renrenix.api.parameters.PRating;
import com.renrenix.api.parameters.PStates;
import com.renrenix.api.parameters.PUser;
import com.renrenix.api.parameters.PUserID;
import com.renrenix.classes.Checkin;
import com.renrenix.classes.Feedback;
import com.renrenix.classes.ImageFile;
import com.renrenix.classes.Invite;
import com.renrenix.classes.Photo;
import com.renrenix.classes.Place;
import com.renrenix.classes.PlaceCategory;
import com.renrenix.classes.User;
import com.renrenix.exceptions.RenrenixException;
import com.renrenix.utils.RenrenixUtils;
import com.renrenix.utils.comparators.ComparatorByDistance;
import com.renrenix.utils.comparators.ComparatorByOrder;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Static wrappers for the "place.*" server methods. Most calls send the method name and the
 * current user, then execute. Failures go to API.processRenrenixException, and the method returns a
 * fallback (false, -1, null or an empty list) rather than throwing.
 */
public class PlacesAPI {
	
	/**
	 * Matches logins of the form p<digits>@<anything>; group 1 is the numeric place ID, so
	 * "p42@chat" yields "42" while "user@chat" does not match.
	 */
	private static final Pattern PLACE_JABBER_LOGIN = Pattern.compile("^p([0-9]+)@.+$");
	private static final String PLACE_METHOD_ADD = "place.add";
	private static final String PLACE_METHOD_ADDPHOTO = "place.addPhoto";
	private static final String PLACE_METHOD_CHECKINNOW = "place.checkInNow";
	private static final String PLACE_METHOD_GETBYFRIENDSCHECKIN = "place.getByFriendsCheckin";
	private static final String PLACE_METHOD_GETCATEGORY = "place.getCategory";
	/**
	 * Public, unlike most of these names, so code outside this class can refer to this method name
	 * and the getComments and getPhotos names below.
	 */
	public static final String PLACE_METHOD_GETCHECKIN = "place.getCheckIn";
	public final static String PLACE_METHOD_GETCOMMENTS = "place.getComments";
	private static final String PLACE_METHOD_GETFULLPLACEDATA = "place.getFullPlaceData";
	public final static String PLACE_METHOD_GETPHOTOS = "place.getPhotos";
	private static final String PLACE_METHOD_GETVISITORS = "place.getVisitors";
	private static final String PLACE_METHOD_PLACEBYJID = "place.placeByJabberLogin";
	private static final String PLACE_METHOD_SEARCH = "place.search";
	private static final String PLACE_METHOD_SETADDRESS = "place.setAddress";
	private static final String PLACE_MEHTOD_ADDCOMMENT = "place.addComment";
	private static final String PLACE_METHOD_INVITEGET = "place.getInvites";
	private static final String PLACE_METHOD_INVITEREJECT = "place.declineInvite";
	private static final String PLACE_METHOD_INVITEAPPROVE = "place.approveInvite";
	private static final String PLACE_METHOD_INVITE = "place.sendInvite";
	
	/**
	 * Sends the comment, rating and an already known file name in one request. Unlike
	 * placePhotoAdd, nothing is uploaded here and no local exception handling wraps the call, so
	 * the result is whatever executeForBooleanResult gives.
	 */
	public static boolean placeCommentAdd(String placeID, String comment,
			String rating, String file){
		APIRequest request = API.request();
		request.addGETParameter(PMethod.get(PLACE_MEHTOD_ADDCOMMENT));
		request.addGETParameter(PUser.get());
		request.addGETParameter(PPlace.get(placeID));
		request.addGETParameter(PRating.get(rating));
		request.addGETParameter(PFile.get(file));
		request.addGETParameter(PComment.get(comment));
		return request.executeForBooleanResult();
	}
	
	/**
	 * Works in two steps in order. The file is uploaded first, and place.addPhoto is sent with the
	 * uploaded image's name only when the upload returns an ImageFile whose path passes
	 * RenrenixUtils.isCorrectImagePath. Returns false when the upload yields nothing usable or the
	 * request throws; true means only that execute did not throw, as the reply body is not read.
	 */
	public static boolean placePhotoAdd(String placeID, String comment,
			String privacy, File file){
		ImageFile imgFile = InstrumentsAPI.uploadFile(file, InstrumentsAPI.FileType.photo);
		if (imgFile != null && RenrenixUtils.isCorrectImagePath(imgFile.getImagePath())){
			APIRequest request = API.request();
			request.addGETParameter(PMethod.get(PLACE_METHOD_ADDPHOTO));
			request.addGETParameter(PUser.get());
			request.addGETParameter(PComment.get(comment));
			request.addGETParameter(PPlace.get(placeID));
			request.addGETParameter(PPrivacy.get(privacy));
			request.addGETParameter(PFile.get(imgFile.getImageName()));
			try {
				request.execute();
				return true;
			} catch (Exception e) {
				// Other exceptions are wrapped so API.processRenrenixException always receives a
				// RenrenixException; the same pattern recurs in every catch below.
				if (e instanceof RenrenixException)
					API.processRenrenixException((RenrenixException) e);
				else
					API.processRenrenixException(new RenrenixException(e));
			}
		}
		return false;
	}
	
	/**
	 * Returns the new place's ID from result.placeId. It returns -1 when the request throws or the
	 * reply lacks that field, because getJSONObject and getInt throw and the catch falls through
	 * to -1.
	 */
	public static int placeAdd(String name, String address, double la, double lo, String category) {
		APIRequest request = API.request();
		request.addGETParameter(PMethod.get(PLACE_METHOD_ADD));
		request.addGETParameter(PUser.get());
		request.addGETParameter(PLatitude.get(la));
		request.addGETParameter(PLongitude.get(lo));
		request.addGETParameter(PName.get(name));
		request.addGETParameter(PAddress.get(address));
		request.addGETParameter(PCategory.get(category));
		try {
			request.execute();
			return request.getJSON().getJSONObject("result").getInt("placeId");
		} catch (Exception e) {
			if (e instanceof RenrenixException)
				API.processRenrenixException((RenrenixException) e);
			else
				API.processRenrenixException(new RenrenixException(e));
		}
		return -1;
	}
	
	/**
	 * Returns the users parsed from the reply's result object, or an empty Vector on any failure,
	 * so a caller cannot tell an error from a reply with no users.
	 */
	public static final Vector<User> checkInNow(String placeId) {
		APIRequest request = API.request();
		request.addGETParameter(PMethod.get(PLACE_METHOD_CHECKINNOW));
		request.addGETParameter(PUser.get());
		request.addGETParameter(PPlace.get(placeId));
		try {
			request.execute();
			return UserAPI.getUsers(request.getJSON().getJSONObject("result"));
		} catch (Exception e) {
			if (e instanceof RenrenixException)
				API.processRenrenixException((RenrenixException) e);
			else
				API.processRenrenixException(new RenrenixException(e));
		}
		return new Vector<User>();
	}
	
	public static final Place getFullPlaceData(String placeID) {
		APIRequest request = API.request();
		request.addGETParameter(PMethod.get(PLACE_METHOD_GETFULLPLACEDATA));
		request.addGETParameter(PUser.get());
		request.addGETParameter(PPlace.get(placeID));
		try {
			request.execute();
			// The reply's result object is looked up by the same ID string that was sent, so an ID
			// the server keys differently makes getJSONObject throw and the method return null.
			return new Place(request.getJSON().getJSONObject(
					"result").getJSONObject(placeID));
		} catch (Exception e) {
			if (e instanceof RenrenixException)
				API.processRenrenixException((RenrenixException) e);
			else
				API.processRenrenixException(new RenrenixException(e));
		}
		return null;
	}
	
	public static final boolean setAddress(String placeID, String address) {
		APIRequest request = API.request();
		request.addGETParameter(PMethod.get(PLACE_METHOD_SETADDRESS));
		request.addGETParameter(PUser.get());
		request.addGETParameter(PPlace.get(placeID));
		request.addGETParameter(PAddress.get(address));
		// Starts false so that a thrown exception leaves the method returning false.
		boolean result = false;
		try {
			result = request.executeForBooleanResult();
		} catch (Exception e) {
			if (e instanceof RenrenixException)
				API.processRenrenixException((RenrenixException) e);
			else
				API.processRenrenixException(new RenrenixException(e));
		}
		return result;
	}

	/**
	 * For example, "p42@chat" leads to getFullPlaceData("42"), while a login not matching the
	 * pattern returns null without any request. A null jid throws NullPointerException from
	 * matcher.
	 */
	public static Place fullPlaceByJabberLogin(String jid) {
		Matcher m = PLACE_JABBER_LOGIN.matcher(jid);
		if (m.matches()){
			String id = m.group(1);
			return getFullPlaceData(id);
		}
		return null;
	}
	
	/**
	 * All logins go in one request. The result is parsed by getPlaces, so entries that fail to
	 * build a Place are dropped, and an overall failure gives an empty Vector.
	 */
	public static Collection<Place> placesByJabberLogin(Collection<String> jids){
		APIRequest request = API.request();
		request.addGETParameter(PMethod.get(PLACE_METHOD_PLACEBYJID));
		request.addGETParameter(PUser.get());
		request.addGETParameter(PLogin.get(jids));
		try {
			request.execute();
			return getPlaces(request.getJSON().getJSONObject("result"));
		} catch (Exception e) {
			if (e instanceof RenrenixException)
				API.processRenrenixException((RenrenixException) e);
			else
				API.processRenrenixException(new RenrenixException(e));
		}
		return new Vector<Place>();
	}
	
	public static Vector<User> getVisitors(String placeId, int offset){
		APIRequest request = API.request();
		request.addGETParameter(PMethod.get(PLACE_METHOD_GETVISITORS));
		request.addGETParameter(PPlace.get(placeId));
		request.addGETParameter(POffset.get(offset));
		try {
			request.execute();
			// Users come from result.usersData and are then ordered with ComparatorByOrder, so the
			// reply's key order does not decide the returned order.
			Vector<User> res = UserAPI.getUsers(request.getJSON()
					.getJSONObject("result").getJSONObject("usersData"));
			Collections.sort(res, new ComparatorByOrder());
			return res;
		} catch (Exception e) {
			if (e instanceof RenrenixException)
				API.processRenrenixException((RenrenixException) e);
			else
				API.processRenrenixException(new RenrenixException(e));
		}
		return new Vector<User>();
	}

	public static Checkin getCheckin(String checkInId) {
		APIRequest request = API.request();
		request.addGETParameter(PMethod.get(PLACE_METHOD_GETCHECKIN));
		request.addGETParameter(PUser.get());
		request.addGETParameter(PCheckin.get(checkInId));
		try {
			request.execute();
			JSONObject json = request.getJSON().getJSONObject("result");		
			// Users and places are parsed into ID-keyed maps first because Checkin.get is handed
			// both maps to resolve the check-in against.
			HashMap<String, User> users = UserAPI.getUsersMap(json.getJSONObject("usersData"));
			HashMap<String, Place> places = getPlacesMap(json.getJSONObject("placesData"));
			return Checkin.get(json.getJSONObject("checkins"), places, users);
		} catch (Exception e) {
			if (e instanceof RenrenixException)
				API.processRenrenixException((RenrenixException) e);
			else
				API.processRenrenixException(new RenrenixException(e));
		}
		return null;
	}

	public static Vector<Feedback> getComments(Place place, int offset) {
		Vector<Feedback> comments = new Vector<Feedback>();
		APIRequest request = API.request();
		request.addGETParameter(PMethod.get(PLACE_METHOD_GETCOMMENTS));
		request.addGETParameter(PUser.get());
		// place is dereferenced before the try, so a null place throws NullPointerException to the
		// caller instead of returning an empty list.
		request.addGETParameter(PPlace.get(place.getId()));
		request.addGETParameter(POffset.get(offset));
		try {
			request.execute();
			JSONObject json = request.getJSON().getJSONObject("result");
			Iterator<String> iterator = json.keys();
			while(iterator.hasNext()){
				String key = iterator.next();
				// Each Feedback receives its key plus the whole result object, and every comment
				// is linked to the same place that was passed in.
				Feedback comment = new Feedback(key, json);
				comment.setPlace(place);
				comments.add(comment);
			}
			Collections.sort(comments, new ComparatorByOrder());
			// If an exception hits mid-loop, the catch leads to returning the comments added so
			// far, unsorted, since the sort is skipped.
			return comments;
		} catch (Exception e) {
			if (e instanceof RenrenixException)
				API.processRenrenixException((RenrenixException) e);
			else
				API.processRenrenixException(new RenrenixException(e));
		}
		return comments;
	}
	
	public static Collection<Photo> getPhotos(String placeID){
		// Fetches the first page, at offset 0.
		return getPhotos(placeID, 0);
	}

	public static Vector<Photo> getPhotos(String placeID, int offset) {
		Vector<Photo> photos = new Vector<Photo>();
		APIRequest request = API.request();
		request.addGETParameter(PMethod.get(PLACE_METHOD_GETPHOTOS));
		request.addGETParameter(PUser.get());
		request.addGETParameter(PPlace.get(placeID));
		request.addGETParameter(POffset.get(offset));
		try {
			request.execute();
			// optJSONObject is used instead of getJSONObject, so a missing result or photos object
			// yields an empty list with no exception.
			JSONObject json = request.getJSON().optJSONObject("result");
			if (json != null) {
				JSONObject json_photos = json.optJSONObject("photos");
				if (json_photos != null) {
					Iterator<String> iterator = json_photos.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						photos.add(new Photo(key, json_photos));
					}
				}
			}
		} catch (Exception e) {
			if (e instanceof RenrenixException)
				API.processRenrenixException((RenrenixException) e);
			else
				API.processRenrenixException(new RenrenixException(e));
		}
		// The sort sits after the catch, so even a partly filled list from a failed parse comes
		// back ordered.
		Collections.sort(photos, new ComparatorByOrder());
		return photos;
	}
	
	/**
	 * All user IDs go in one request for a single place.
	 */
	public static boolean invite(String placeId, Collection<String> userIds){
		APIRequest request = API.request();
		request.addGETParameter(PMethod.get(PLACE_METHOD_INVITE));
		request.addGETParameter(PUser.get());
		request.addGETParameter(PUserID.get(userIds));
		request.addGETParameter(PPlace.get(placeId));
		return request.executeForBooleanResult();
	}
	
	public static boolean inviteApprove(String id){
		APIRequest request = API.request();
		request.addGETParameter(PMethod.get(PLACE_METHOD_INVITEAPPROVE));
		request.addGETParameter(PUser.get());
		request.addGETParameter(PID.get(id));
		return request.executeForBooleanResult();
	}
	
	public static boolean inviteReject(String id){
		APIRequest request = API.request();
		request.addGETParameter(PMethod.get(PLACE_METHOD_INVITEREJECT));
		request.addGETParameter(PUser.get());
		request.addGETParameter(PID.get(id));
		return request.executeForBooleanResult();
	}
	
	public static Vector<Invite> getInvites(){
		Vector<Invite> invites = new Vector<Invite>();
		APIRequest request = API.request();
		request.addGETParameter(PMethod.get(PLACE_METHOD_INVITEGET));
		request.addGETParameter(PUser.get());
		request.addGETParameter(PStates.get("send"));
		try {
			request.execute();
			JSONObject json = request.getJSON().getJSONObject("result");
			HashMap<String, User> bindedUsers = UserAPI.getUsersMap(json.getJSONObject("usersData"));
			// getJSONObject throws when usersData or placesData is missing, before getPlacesMap's
			// own null check can apply, and the method then returns an empty list.
			HashMap<String, Place> bindedPlaces = getPlacesMap(json.getJSONObject("placesData"));
			
			JSONObject json_invites = json.getJSONObject("invitesData");
			Iterator<String> keys = json_invites.keys();
			if (json_invites.length() > 0)
			while (keys.hasNext()){
				String key = keys.next();
				// optJSONObject returns null for a non-object entry, and the next line then throws
				// NullPointerException. The outer catch ends the loop and the invites gathered so
				// far are returned.
				JSONObject json_invite = json_invites.optJSONObject(key);
				String id = json_invite.getString("id");
				String ts = json_invite.getString("ts");
				String userIdFrom = json_invite.getString("userIdFrom");
				String place = json_invite.getString("place");
				// Invites whose sender or place is absent from the bound maps are dropped rather
				// than built with null members.
				if (bindedUsers.containsKey(userIdFrom) && bindedPlaces.containsKey(place))
					invites.add(new Invite(id, ts, bindedUsers.get(userIdFrom), bindedPlaces.get(place)));
			}
		} catch (Exception e) {
			if (e instanceof RenrenixException)
				API.processRenrenixException((RenrenixException) e);
			else
				API.processRenrenixException(new RenrenixException(e));
		}
		return invites;
	}
	
	/**
	 * These convenience overloads pass null for query, category, radius and limit; the
	 * two-argument form also starts at offset 0.
	 */
	public static Vector<Place> search(double la, double lo, int offset) {
		return search(null, la, lo, null, null, null, offset);
	}
	
	public static Vector<Place> search(double la, double lo) {
		return search(null, la, lo, null, null, null, 0);
	}
	
	public static Vector<Place> search(String query, double la, double lo,
			String category, String radius, String limit, int offset) {
		Vector<Place> places = new Vector<Place>();
		// Without App.hasLocation() no request is sent and an empty list is returned, even though
		// la and lo are passed in explicitly.
		if (App.hasLocation()){
			APIRequest request = API.request();
			request.addGETParameter(PMethod.get(PLACE_METHOD_SEARCH));
			request.addGETParameter(PUser.get());
			request.addGETParameter(PLatitude.get(la));
			request.addGETParameter(PLongitude.get(lo));
			request.addGETParameter(PCategory.get(category));
			request.addGETParameter(PRadius.get(radius));
			request.addGETParameter(PLimit.get(limit));
			request.addGETParameter(POffset.get(offset));
			request.addGETParameter(PQuery.get(query));
			try {
				request.execute(150);
				places = getPlaces(request.getJSON().getJSONObject("result"));
				// Places are ordered by ComparatorByDistance after parsing. If the reply has no
				// result object, places keeps the empty Vector assigned at the start.
				Collections.sort(places, new ComparatorByDistance());
			} catch (Exception e) {
				if (e instanceof RenrenixException)
					API.processRenrenixException((RenrenixException) e);
				else
					API.processRenrenixException(new RenrenixException(e));
			}
		}
		return places;
	}

	public static Vector<Place> getByFriendsCheckin() {
		Vector<Place> places = new Vector<Place>();
		APIRequest request = API.request();
		request.addGETParameter(PMethod.get(PLACE_METHOD_GETBYFRIENDSCHECKIN));
		request.addGETParameter(PUser.get());
		try {
			request.execute(10);
			// Uses the same parse and distance sort as search, but with no location check and no
			// coordinates sent.
			places = getPlaces(request.getJSON().getJSONObject("result"));
			Collections.sort(places, new ComparatorByDistance());
		} catch (Exception e) {
			if (e instanceof RenrenixException)
				API.processRenrenixException((RenrenixException) e);
			else
				API.processRenrenixException(new RenrenixException(e));
		}		
		return places;
	}

	public static Vector<PlaceCategory> getCategoryes() {
		APIRequest request = API.request();
		request.addGETParameter(PMethod.get(PLACE_METHOD_GETCATEGORY));
		Vector<PlaceCategory> categoryes = new Vector<PlaceCategory>();
		try {
			request.execute(60*30);
			JSONObject json = request.getJSON().getJSONObject("result");
			Iterator<String> keys = json.keys();
			while (keys.hasNext()){
				// Each category is parsed in its own try, so one missing or mistyped field skips
				// only that category.
				try {
					String id = keys.next();
					JSONObject json_cat = json.getJSONObject(id);
					String name = json_cat.getString("name");
					String parentId = json_cat.getString("parent");
					String file = json_cat.getString("file");
					// showInFilter is read as an int flag: 0 gives false, and any other value,
					// such as 1 or 2, gives true.
					boolean showInFilter = json_cat.getInt("showInFilter") != 0;
					categoryes.add(new PlaceCategory(id, parentId, name, file, showInFilter));
				} catch (Exception e) {
					L.e(e.toString());
					continue;
				}				
			}
		} catch (Exception e) {
			if (e instanceof RenrenixException)
				API.processRenrenixException((RenrenixException) e);
			else
				API.processRenrenixException(new RenrenixException(e));
		}
		return categoryes;		
	}

	/**
	 * Ignores the keys and keeps only the values, in the JSON object's iteration order. A null
	 * json throws NullPointerException, unlike the map helpers below, which return an empty map.
	 */
	public static Vector<Place> getPlaces(JSONObject json) {
		Vector<Place> places = new Vector<Place>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()){
			try {
				String key = keys.next();
				JSONObject json_place = json.getJSONObject(key);
				places.add(new Place(json_place));
			} catch (Exception e) {
				L.e(e.toString());
				continue;
			}				
		}
		return places;
	}
	
	/**
	 * Keeps each place under its JSON key so getCheckin and getInvites can look places up by the
	 * IDs that other parts of the reply carry.
	 */
	public static HashMap<String, Place> getPlacesMap(JSONObject json) {
		HashMap<String, Place> places = new HashMap<String, Place>();
		if (json == null)
			return places;
		Iterator<String> keys = json.keys();
		while (keys.hasNext()){
			try {
				String key = keys.next();
				JSONObject json_place = json.getJSONObject(key);
				places.put(key, new Place(json_place));
			} catch (Exception e) {
				L.e(e.toString());
				continue;
			}				
		}
		return places;
	}
	
	public static HashMap<String, Feedback> getPlacesCommentsMap(JSONObject json) {
		HashMap<String, Feedback> placesComments = new HashMap<String, Feedback>();
		if (json == null)
			return placesComments;
		Iterator<String> keys = json.keys();
		while (keys.hasNext()){
			try {
				String key = keys.next();
				// Unlike getComments, each Feedback here is built from its own entry alone and is
				// not linked to a place.
				Feedback placeComment = new Feedback(json.getJSONObject(key));
				placesComments.put(key, placeComment);
			} catch (Exception e) {
				L.e(e.toString());
				continue;
			}				
		}
		return placesComments;
	}
	
	/**
	 * Each photo's author is looked up by photo.getUserId() in usersData. A null usersData makes
	 * every entry throw inside its own try, so an empty map results.
	 */
	public static HashMap<String, Photo> getPlacesPhotosMap(JSONObject json, HashMap<String, User> usersData) {
		HashMap<String, Photo> placesPhotos = new HashMap<String, Photo>();
		if (json == null)
			return placesPhotos;
		Iterator<String> keys = json.keys();
		while (keys.hasNext()){
			try {
				String key = keys.next();
				Photo photo = new Photo(json.getJSONObject(key));
				User user = usersData.get(photo.getUserId());
				// photos whose author is missing from usersData are skipped
				if (user != null){
					photo.setUser(user);
					placesPhotos.put(key, photo);
				}
			} catch (Exception e) {
				L.e(e.toString());
				continue;
			}				
		}
		return placesPhotos;
	}
}
