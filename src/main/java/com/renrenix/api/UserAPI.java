/*
 * Calls the server's user methods and turns their JSON replies into client objects such as User,
 * Checkin, Photo, Comment and Privacy. Each public call gets a fresh APIRequest from
 * API.request(), adds a PMethod naming the server method plus its parameters, executes it and
 * reads the "result" member of the reply. The lists built from a reply are sorted with the
 * comparators once parsing ends. The static helpers at the bottom (getUsers, getUsersMap,
 * getCheckinsMap, getCheckinsCommentsMap, getPhotosMap) turn keyed JSON objects into lists or
 * maps. getUsers is reused here, and the maps let comments and photos look up their authors by id.
 */
package com.renrenix.api;

import com.renrenix.App;
import com.renrenix.L;
import com.renrenix.api.parameters.PBirthday;
import com.renrenix.api.parameters.PCheckin;
import com.renrenix.api.parameters.PComment;
import com.renrenix.api.parameters.PDeviceToken;
import com.renrenix.api.parameters.PDeviceType;
import com.renrenix.api.parameters.PEmail;
import com.renrenix.api.parameters.PFirstName;
import com.renrenix.api.parameters.PID;
import com.renrenix.api.parameters.PLastName;
import com.renrenix.api.parameters.PLatitude;
import com.renrenix.api.parameters.PLimit;
import com.renrenix.api.parameters.PLogin;
import com.renrenix.api.parameters.PLongitude;
import com.renrenix.api.parameters.PMethod;
import com.renrenix.api.parameters.POffset;
import com.renrenix.api.parameters.PPhone;
import com.renrenix.api.parameters.PPhoto;
import com.renrenix.api.parameters.PPickUpMe;
import com.renrenix.api.parameters.PPlace;
import com.renrenix.api.parameters.PQuery;
import com.renrenix.api.parameters.PRadius;
import com.renrenix.api.parameters.PSex;
import com.renrenix.api.parameters.PSocialApplication;
import com.renrenix.api.parameters.PUser;
import com.renrenix.api.parameters.PUserID;
import com.renrenix.api.parameters.PVisible4Friends;
import com.renrenix.api.parameters.PVisible4Groups;
import com.renrenix.classes.AppToken;
import com.renrenix.classes.AuthLink;
import com.renrenix.classes.Badge;
import com.renrenix.classes.Checkin;
import com.renrenix.classes.CheckinResult;
import com.renrenix.classes.Comment;
import com.renrenix.classes.FriendStatus;
import com.renrenix.classes.Photo;
import com.renrenix.classes.Place;
import com.renrenix.classes.Privacy;
import com.renrenix.classes.SocialNetwork;
import com.renrenix.classes.SocialNetworkAccount;
import com.renrenix.classes.User;
import com.renrenix.exceptions.RenrenixException;
import com.renrenix.utils.RenrenixUtils;
import com.renrenix.utils.comparators.CheckinsCommentsComparatorById;
import com.renrenix.utils.comparators.CheckinsComparatorById;
import com.renrenix.utils.comparators.ComparatorByDistance;
import com.renrenix.utils.comparators.ComparatorByOrder;
import com.renrenix.utils.comparators.RenrenixObjectComparatorByName;
import com.renrenix.utils.comparators.UsersComparatorByPosInLeaders;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static wrappers around the "user.*" server methods. Each builds a request, executes it and maps
 * the "result" field. On failure the exception goes to API.processRenrenixException, and the caller
 * gets the initial value: null, 0, false or an empty collection.
 */
public class UserAPI {
	
	/**
	 * Server method names, sent as the PMethod parameter. Only USER_METHOD_GETPHOTO is public; the
	 * rest are used only inside this class.
	 */
	private static final String USER_METHOD_CHECKIN = "user.checkIn";
	public static final String USER_METHOD_GETPHOTO = "user.getUserPhoto";
	private static final String USER_METHOD_SEARCHAROUND = "user.searchAround";
	private static final String USER_METHOD_LISTSOCIALNETWORKS = "user.listSocialNetworkAccounts";
	private static final String USER_METHOD_UPDATEUSERDATA = "user.updateUserData";
	private static final String USER_METHOD_CHECKLOGINEXISTS = "user.checkLoginExists";
	private static final String USER_METHOD_GETAUTHLINK = "user.getAuthLink";
	private static final String USER_METHOD_UNCHECKIN = "user.unCheckIn";
	private static final String USER_METHOD_LOGOUT = "user.logout";
	private static final String USER_METHOD_FIND = "user.find";
	private static final String USER_METHOD_GETFULLUSERDATA = "user.getFullUserData";
	private static final String USER_METHOD_GETUSERDATA = "user.getUserData";
	private static final String USER_METHOD_SETPRIVACY = "user.setPrivacy";
	private static final String USER_METHOD_GETPRIVACY = "user.getPrivacy";
	
	private static final String USER_METHOD_CHECKINNOW = "user.checkInNow";
	private static final String USER_METHOD_GETCHECKINS = "user.getUserCheckIn";
	
	private static final String USER_METHOD_GETCHECKINCOMMENTS = "user.getCheckInComments";
	private static final String USER_METHOD_COMMENTCHECKIN = "user.addCheckInComment";
	private static final String USER_METHOD_CHECKINCOUNT = "user.checkInCount";
	private static final String USER_METHOD_USERBYJLOGIN = "user.userByJabberLogin";
	private static final String USER_METHOD_SETAPPTOKENASDEAD = "user.setAppTokenAsDead";
	
	/**
	 * Sends no PUser parameter, which is the only difference from getBindNewSocialLink. The device
	 * type is always "android" and the device token comes from App.getGcmId(). sn.getAuth() runs
	 * before the try block, so a null sn throws a NullPointerException that this method does not
	 * catch.
	 */
	public static AuthLink getAuthLink(SocialNetwork sn) {
		AuthLink authLink = null;

		APIRequest request = API.request();
		request.addGETParameter(new PMethod(USER_METHOD_GETAUTHLINK));
		request.addGETParameter(PSocialApplication.get(sn.getAuth()));
		request.addGETParameter(PDeviceType.get("android"));
		request.addGETParameter(PDeviceToken.get(App.getGcmId()));
		try {
			request.execute();
			// getJSONObject throws JSONException when "result" is missing or not an object, so
			// authLink stays null.
			authLink = new AuthLink(sn, request.getJSON()
					.getJSONObject("result"));
		} catch (Exception e) {
			// Non-Renrenix exceptions, such as JSON parsing errors, are wrapped so that every
			// failure takes the same handling path.
			if (e instanceof RenrenixException) {
				API.processRenrenixException((RenrenixException) e);
			} else {
				API.processRenrenixException(new RenrenixException(e));
			}
		}
		return authLink;
	}
	
	/**
	 * Same request as getAuthLink, but with PUser.get() added first, so the server receives the
	 * caller's user parameter together with the social application.
	 */
	public static AuthLink getBindNewSocialLink(SocialNetwork sn) {
		AuthLink authLink = null;

		APIRequest request = API.request();
		request.addGETParameter(new PMethod(USER_METHOD_GETAUTHLINK));
		request.addGETParameter(PUser.get());
		request.addGETParameter(PSocialApplication.get(sn.getAuth()));
		request.addGETParameter(PDeviceType.get("android"));
		request.addGETParameter(PDeviceToken.get(App.getGcmId()));
		try {
			request.execute();
			authLink = new AuthLink(sn, request.getJSON()
					.getJSONObject("result"));
		} catch (Exception e) {
			if (e instanceof RenrenixException) {
				API.processRenrenixException((RenrenixException) e);
			} else {
				API.processRenrenixException(new RenrenixException(e));
			}
		}
		return authLink;
	}

	/**
	 * @param login
	 * @return 0, if login does not exists<br>
	 * 1, if login exists
	 */
	public static int checkLoginExists(String login) {
		// optInt falls back to 0 when "result" is missing or not numeric. A failed request also
		// leaves 0, so both cases return the same value as a login that does not exist.
		int result = 0;

		APIRequest request = API.request();
		request.addGETParameter(new PMethod(USER_METHOD_CHECKLOGINEXISTS));
		request.addGETParameter(PLogin.get(login));

		try {
			request.execute();
			result = request.getJSON().optInt("result", 0);
		} catch (Exception e) {
			if (e instanceof RenrenixException) {
				API.processRenrenixException((RenrenixException) e);
			} else {
				API.processRenrenixException(new RenrenixException(e));
			}
		}
		return result;
	}

	/**
	 * @param token
	 * @param login
	 * @param firstName
	 * @param lastName
	 * @param sex
	 * @param birthDay
	 * @param phone
	 * @param email
	 * @param photo
	 * @return true if everything was ok, false - otherwise
	 */
	public static boolean updateUserData(String token, String login,
			String firstName, String lastName, String sex, String birthDay,
			String phone, String email, String photo) {

		boolean result = false;

		APIRequest request = API.request();

		request.addGETParameter(new PMethod(USER_METHOD_UPDATEUSERDATA));
		// Uses the token passed in instead of the no-argument PUser.get() used by the other calls.
		request.addGETParameter(PUser.get(token));
		request.addGETParameter(PLogin.get(login));
		request.addGETParameter(PFirstName.get(firstName));
		request.addGETParameter(PLastName.get(lastName));
		request.addGETParameter(PSex.get(sex));
		request.addGETParameter(PBirthday.get(birthDay));
		request.addGETParameter(PPhone.get(phone));
		request.addGETParameter(PEmail.get(email));
		// Only the photo is optional. Every other field is added even when its argument is null.
		if (photo != null) {
			request.addGETParameter(PPhoto.get(photo));
		}
		try {
			request.execute();
			// getBoolean throws when "result" is absent or not a boolean. The method then returns
			// false, the same as a server-side refusal.
			result = request.getJSON().getBoolean("result");
		} catch (Exception e) {
			if (e instanceof RenrenixException) {
				API.processRenrenixException((RenrenixException) e);
			} else {
				API.processRenrenixException(new RenrenixException(e));
			}
		}

		return result;
	}

	/**
	 * Starts at offset 0 and returns the Vector from the two-argument form as a Collection.
	 */
	public static Collection<Photo> getPhoto(String userId) {
		return getPhoto(userId, 0);
	}

	/**
	 * Reads result.photos, where each key is one photo. The Photo constructor gets both the key
	 * and the whole photos object, not just the entry for that key.
	 */
	public static Vector<Photo> getPhoto(String userId, int offset) {
		Vector<Photo> photos = new Vector<Photo>();

		APIRequest request = API.request();
		request.addGETParameter(PMethod.get(USER_METHOD_GETPHOTO));
		request.addGETParameter(PUser.get());
		request.addGETParameter(PUserID.get(userId));
		request.addGETParameter(POffset.get(offset));

		try {
			request.execute();
			JSONObject json = request.getJSON().optJSONObject("result");

			if (json != null) {
				JSONObject json_photos = json.optJSONObject("photos");
				if (json_photos != null) {
					Iterator<String> iterator = json_photos.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						// If a Photo constructor throws partway through the loop, the photos
						// already added stay in the list and are still returned. So a failure does
						// not always give an empty list.
						photos.add(new Photo(key, json_photos));
					}
				}
			}
		} catch (Exception e) {
			if (e instanceof RenrenixException) {
				API.processRenrenixException((RenrenixException) e);
			} else {
				API.processRenrenixException(new RenrenixException(e));
			}
		}

		// Sorting runs after the try block, so it also orders a partial list left by a failure.
		Collections.sort(photos, new ComparatorByOrder());

		return photos;
	}

	public static Collection<User> usersByJabberLogin(Collection<String> jids) {
		Vector<User> users = new Vector<User>();

		APIRequest request = API.request();
		request.addGETParameter(new PMethod(USER_METHOD_USERBYJLOGIN));
		request.addGETParameter(PUser.get());
		// Sends the whole collection of logins as one PLogin parameter, so one request covers
		// every id.
		request.addGETParameter(PLogin.get(jids));
		
		try {
			// Uses the execute overload with an argument, as find and getUserData do. Most other
			// calls use the no-argument form.
			request.execute(300);
			JSONObject json = request.getJSON().getJSONObject("result");
			// getUsers logs and skips entries it can't parse, so one bad user does not empty the
			// result.
			users = getUsers(json);
		} catch (Exception e) {
			if (e instanceof RenrenixException) {
				API.processRenrenixException((RenrenixException) e);
			} else {
				API.processRenrenixException(new RenrenixException(e));
			}
		}
		
		return users;
	}
	
	/**
	 * Each key in "result" maps to one user object. Unlike getUsers, a single non-object entry
	 * ends the loop; users read before it are kept and later ones are lost. The list is returned
	 * unsorted.
	 */
	public static ArrayList<User> find(String queryString) {
		APIRequest request = API.request();
		request.addGETParameter(new PMethod(USER_METHOD_FIND));
		request.addGETParameter(PUser.get());
		request.addGETParameter(PQuery.get(queryString));
		ArrayList<User> users = new ArrayList<User>();
		try {
			request.execute(10);
			JSONObject json = request.getJSON().getJSONObject("result");
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				JSONObject json_user = json.getJSONObject(key);
				users.add(new User(json_user));
			}
		} catch (Exception e) {
			if (e instanceof RenrenixException) {
				API.processRenrenixException((RenrenixException) e);
			} else {
				API.processRenrenixException(new RenrenixException(e));
			}
		}
		return users;
	}

	public static Vector<User> searchAround(double lat, double lon) {
		APIRequest request = API.request();
		request.addGETParameter(new PMethod(USER_METHOD_SEARCHAROUND));
		request.addGETParameter(PUser.get());
		request.addGETParameter(PLatitude.get(lat));
		request.addGETParameter(PLongitude.get(lon));
		// The radius is a fixed string, not a parameter of this method, so every search uses the
		// same radius.
		request.addGETParameter(PRadius.get("1024"));
		Vector<User> users = new Vector<User>();
		try {
			request.execute();
			JSONObject json = request.getJSON().getJSONObject("result");
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				JSONObject json_user = json.getJSONObject(key);
				users.add(new User(json_user));
			}
		} catch (Exception e) {
			if (e instanceof RenrenixException) {
				API.processRenrenixException((RenrenixException) e);
			} else {
				API.processRenrenixException(new RenrenixException(e));
			}
		}
		// Orders users with ComparatorByDistance after parsing, including a partial list left by a
		// failure.
		Collections.sort(users, new ComparatorByDistance());
		return users;
	}

	public static Checkin checkInNow(String userId) {
		Checkin checkin = null;

		APIRequest request = API.request();
		request.addGETParameter(new PMethod(USER_METHOD_CHECKINNOW));
		request.addGETParameter(PUser.get());
		request.addGETParameter(PUserID.get(userId));
		try {
			request.execute();
			JSONObject json = request.getJSON();

			// isNull is true both when "result" is absent and when it is JSON null, so either case
			// returns null without raising an exception.
			if (!json.isNull("result")) {

				JSONObject json_checkin = json.getJSONObject("result")
						.optJSONObject("checkIn");

				JSONObject json_places = json.getJSONObject("result")
						.optJSONObject("placesData");

				// Both "checkIn" and "placesData" must be present. If either is missing, the
				// method returns null rather than a Checkin without place data.
				if (json_checkin != null && json_places != null) {
					HashMap<String, Place> placeData = PlacesAPI
							.getPlacesMap(json_places);
					// The owner is a new User holding only userId, not a fully loaded user.
					checkin = Checkin.get(json_checkin, placeData, new User(
							userId));
				}
			}
		} catch (Exception e) {
			if (e instanceof RenrenixException) {
				API.processRenrenixException((RenrenixException) e);
			} else {
				API.processRenrenixException(new RenrenixException(e));
			}

		}
		return checkin;
	}

	public static Vector<Checkin> getUserCheckIn(String userId) {
		// Passes offset 0 and limit 0 to the three-argument form, which forwards both values to
		// the server unchanged.
		return getUserCheckIn(userId, 0, 0);
	}

	public static Vector<Checkin> getUserCheckIn(String userId, int offset) {
		return getUserCheckIn(userId, offset, 0);
	}

	/**
	 * Reads result.checkins and result.placesData. The place map is built once and shared by every
	 * Checkin.get call, so each check-in resolves its place from the same lookup.
	 */
	public static Vector<Checkin> getUserCheckIn(String userId, int offset,
			int limit) {
		APIRequest request = API.request();
		request.addGETParameter(new PMethod(USER_METHOD_GETCHECKINS));
		request.addGETParameter(PUser.get());
		request.addGETParameter(POffset.get(offset));
		request.addGETParameter(PUserID.get(userId));
		request.addGETParameter(PLimit.get(limit));
		Vector<Checkin> checkins = new Vector<Checkin>();
		try {
			request.execute();
			JSONObject result = request.getJSON().getJSONObject("result");
			JSONObject json_checkins = result.optJSONObject("checkins");
			JSONObject json_places = result.optJSONObject("placesData");
			if (json_checkins != null && json_places != null) {
				HashMap<String, Place> placeData = PlacesAPI
						.getPlacesMap(json_places);
				Iterator<String> iterator = json_checkins.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					// Checkin.get can return null for an entry it rejects. Such entries are
					// dropped instead of ending the loop.
					Checkin checkin = Checkin.get(
							json_checkins.optJSONObject(key), placeData,
							new User(userId));
					if (checkin != null) {
						checkins.add(checkin);
					}
				}
			}
		} catch (Exception e) {
			if (e instanceof RenrenixException) {
				API.processRenrenixException((RenrenixException) e);
			} else {
				API.processRenrenixException(new RenrenixException(e));
			}
		}
		// The list is always sorted by id, even when it is empty or was cut short by a failure.
		Collections.sort(checkins, new CheckinsComparatorById(true));
		return checkins;
	}

	/**
	 * Sends only the user id and device token, with no PUser parameter. The boolean comes straight
	 * from executeForBooleanResult, without the try/catch used by the other calls.
	 */
	public static boolean logout(String userId, String deviceToken) {

		APIRequest request = API.request();
		request.addGETParameter(new PMethod(USER_METHOD_LOGOUT));
		request.addGETParameter(PUserID.get(userId));
		request.addGETParameter(PDeviceToken.get(deviceToken));

		return request.executeForBooleanResult();
	}
	
	/**
	 * @description this API method returns list of social network accounts
	 *              which user linked to his account
	 * @param userId
	 */
	public static Vector<SocialNetworkAccount> listSocialNetworkAccounts(
			String userId) {

		Vector<SocialNetworkAccount> accounts = new Vector<SocialNetworkAccount>();

		APIRequest request = API.request();
		request.addGETParameter(new PMethod(USER_METHOD_LISTSOCIALNETWORKS));
		request.addGETParameter(PUser.get());
		request.addGETParameter(PUserID.get(userId));
		request.addGETParameter(PDeviceType.get("android"));

		try {
			request.execute();
			// Each key of "result" should be the name of a SocialNetwork.SN constant, and its
			// value describes the linked account.
			JSONObject json = request.getJSON().getJSONObject("result");

			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				Class<SocialNetwork.SN> claz = SocialNetwork.SN.class;
				String key = keys.next();
				// Checking with isEnumValue first keeps SN.valueOf from throwing
				// IllegalArgumentException on a key that is not a constant name, so unknown
				// networks are skipped.
				if (RenrenixUtils.isEnumValue(claz, key)) {
					SocialNetwork.SN socialNetworkKey = SocialNetwork.SN.valueOf(key);
					SocialNetwork sn = SocialNetwork.getAvaliableNetworks().get(
							socialNetworkKey);
					// A network that is an SN constant but missing from getAvaliableNetworks() is
					// also skipped.
					if (sn != null) {
						accounts.add(new SocialNetworkAccount(sn, json
								.getJSONObject(key)));
					}
				}

			}

		} catch (Exception e) {
			if (e instanceof RenrenixException) {
				API.processRenrenixException((RenrenixException) e);
			} else {
				API.processRenrenixException(new RenrenixException(e));
			}
		}
		return accounts;
	}

	public static int checkInCount(String userId) {
		APIRequest request = API.request();
		request.addGETParameter(new PMethod(USER_METHOD_CHECKINCOUNT));
		request.addGETParameter(PUser.get());
		request.addGETParameter(PUserID.get(userId));
		int answer = 0;
		try {
			request.execute();
			JSONObject json = request.getJSON().getJSONObject("result");
			// getInt throws when checkInCount is missing or not an integer, so the method returns
			// 0, the same as a user with no check-ins.
			answer = json.getInt("checkInCount");
		} catch (Exception e) {
			if (e instanceof RenrenixException) {
				API.processRenrenixException((RenrenixException) e);
			} else {
				API.processRenrenixException(new RenrenixException(e));
			}
		}
		return answer;
	}

	public static final User getUserData(String userId) {
		APIRequest request = API.request();

		request.addGETParameter(new PMethod(USER_METHOD_GETUSERDATA));
		request.addGETParameter(PUser.get());
		request.addGETParameter(PUserID.get(userId));

		User user = null;
		try {
			request.execute(10);
			JSONObject json = request.getJSON().getJSONObject("result");
			// The whole "result" object is passed to User. Compare getFullUserData, which reads
			// the user from result.userData.
			user = new User(json);
		} catch (Exception e) {
			if (e instanceof RenrenixException) {
				API.processRenrenixException((RenrenixException) e);
			} else {
				API.processRenrenixException(new RenrenixException(e));
			}
		}

		return user;
	}

	/**
	 * Builds one User from several sections of the reply. Only "userData" is required;
	 * socialNetworkAccounts, loadedPhoto, userList.friends, leaders, userBadges and
	 * userLastCheckIn are each read only when present. setExtended(true) is the last step, so it
	 * runs only when every section parsed.
	 */
	public static final User getFullUserData(String userId) {
		APIRequest request = API.request();

		request.addGETParameter(new PMethod(USER_METHOD_GETFULLUSERDATA));
		request.addGETParameter(PUser.get());
		request.addGETParameter(PUserID.get(userId));
		request.addGETParameter(PDeviceType.get("android"));

		User user = null;
		try {
			request.execute();
			JSONObject json = request.getJSON().getJSONObject("result");

			// getJSONObject throws when userData is missing, so no User is built and the method
			// returns null.
			JSONObject json_userdata = json.getJSONObject("userData");

			user = new User(json_userdata);

			JSONObject json_socials = json
					.optJSONObject("socialNetworkAccounts");
			if (json_socials != null) {
				Iterator<String> socialKeys = json_socials.keys();
				while (socialKeys.hasNext()) {
					Class<SocialNetwork.SN> claz = SocialNetwork.SN.class;
					String socialKey = socialKeys.next();

					// Same guard as in listSocialNetworkAccounts. Accounts whose key is not an SN
					// name, or whose network is not available, are left out.
					if (RenrenixUtils.isEnumValue(claz, socialKey)) {
						SocialNetwork.SN socialNetworkKey = SocialNetwork.SN.valueOf(socialKey);
						SocialNetwork sn = SocialNetwork
								.getAvaliableNetworks().get(socialNetworkKey);
						if (sn != null) {
							user.addSocialNetworkAccount(new SocialNetworkAccount(
									sn, json_socials.getJSONObject(socialKey)));
						}
					}
				}

			}
			JSONObject json_photos = json.optJSONObject("loadedPhoto");
			if (json_photos != null) {
				Iterator<String> photoKeys = json_photos.keys();
				while (photoKeys.hasNext()) {
					String photoKey = photoKeys.next();
					JSONObject json_photo = json_photos.getJSONObject(photoKey);
					Photo p = new Photo(json_photo);
					user.addPhoto(p);
				}
				// Photos are sorted only when loadedPhoto exists; otherwise getPhotos() stays in
				// whatever state User left it.
				Collections.sort(user.getPhotos(), new ComparatorByOrder());
			}

			JSONObject json_userList = json.optJSONObject("userList");
			if (json_userList != null) {
				JSONObject json_friends = json_userList.optJSONObject("friends");
				if (json_friends != null) {
					Iterator<String> keys = json_friends.keys();
					while (keys.hasNext()) {
						Class<FriendStatus> claz = FriendStatus.class;
						String key = keys.next();
						// Only keys that name a FriendStatus constant are read. Friends from all
						// of these groups go into one flat list, and the group key is not stored
						// on the friend.
						if (RenrenixUtils.isEnumValue(claz, key)) {
							JSONObject json_friendsgroup = json_friends
									.optJSONObject(key);
							if (json_friendsgroup != null) {
								Iterator<String> friendKeys = json_friendsgroup
										.keys();
								while (friendKeys.hasNext()) {
									String friendKey = friendKeys.next();
									user.addFriend(new User(json_friendsgroup
											.getJSONObject(friendKey)));
								}
							}
						}
					}
				}
			}
			
			// Runs even when userList is absent, so it sorts whatever getFriends() returns at that
			// point.
			Collections.sort(user.getFriends(), new RenrenixObjectComparatorByName());
			
			Vector<User> leaders;
			
			JSONObject json_leaders = json.optJSONObject("leaders");
			// getUsers(null) returns an empty Vector, so this sort works without the null check
			// below.
			leaders = getUsers(json_leaders);
			Collections.sort(leaders, new UsersComparatorByPosInLeaders());
			
			// Leaders are replaced only when the reply has a leaders section. An empty section
			// still sets an empty list.
			if (json_leaders != null) {		
				user.setLeaders(leaders);				
			}
			
			Vector<Badge> badges = new Vector<Badge>();
			JSONObject json_badges = json.optJSONObject("userBadges");
			if (json_badges != null) {
				Iterator<String> iterator = json_badges.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					// Each badge entry needs "name", "text" and "image"; a missing one throws and
					// discards the whole user. "vkPhoto" is optional, and optString returns an
					// empty string when it is absent.
					JSONObject json_badge = json_badges.getJSONObject(key);
					String name = json_badge.getString("name");
					String text = json_badge.getString("text");
					String imagePath = json_badge.getString("image");
					String vkPhoto = json_badge.optString("vkPhoto");
					badges.add(new Badge(key, name, text, imagePath, vkPhoto));
				}
			}
			// Badges are always set, as an empty list when the reply has no userBadges.
			user.setBadges(badges);

			JSONObject json_lastcheckin = json.optJSONObject("userLastCheckIn");
			if (json_lastcheckin != null) {
				HashMap<String, Place> placeData = PlacesAPI
						.getPlacesMap(json_lastcheckin
								.getJSONObject("placesData"));
				JSONObject json_checkin = json_lastcheckin
						.optJSONObject("checkIn");

				// The check-in's owner is the user being built, not a new User object.
				user.setLastCheckin(Checkin.get(json_checkin, placeData, user));
			}

			user.setExtended(true);

		} catch (Exception e) {
			if (e instanceof RenrenixException) {
				API.processRenrenixException((RenrenixException) e);
			} else {
				API.processRenrenixException(new RenrenixException(e));
			}
			// Resets the result so a caller never gets a half-filled User. Any failure after
			// userData was read, such as a badge without a name, discards every section parsed so
			// far.
			user = null;
		}
		return user;
	}

	public static Privacy getPrivacy() {
		Privacy privacy = null;
		APIRequest request = API.request();
		request.addGETParameter(new PMethod(USER_METHOD_GETPRIVACY));
		request.addGETParameter(PUser.get());
		try {
			request.execute();
			// The whole "result" object goes to the Privacy constructor. If it is missing, the
			// method returns null.
			privacy = new Privacy(request.getJSON().getJSONObject("result"));
		} catch (Exception e) {
			if (e instanceof RenrenixException) {
				API.processRenrenixException((RenrenixException) e);
			} else {
				API.processRenrenixException(new RenrenixException(e));
			}
		}
		return privacy;
	}

	/**
	 * Sends all three flags on every call, so the server receives the full privacy state, not only
	 * the fields that changed. privacy must not be null, because its accessors are called outside
	 * any try block.
	 */
	public static boolean setPrivacy(Privacy privacy) {
		APIRequest request = API.request();
		request.addGETParameter(new PMethod(USER_METHOD_SETPRIVACY));
		request.addGETParameter(PUser.get());
		request.addGETParameter(PVisible4Friends.get(privacy.isVisible4Friends()));
		request.addGETParameter(PVisible4Groups.get(privacy.isVisible4Groups()));
		request.addGETParameter(PPickUpMe.get(privacy.isPickUpMe()));
		return request.executeForBooleanResult();
	}
	
	public static boolean setAppTokenAsDead(AppToken appToken) {
		APIRequest request = API.request();
		request.addGETParameter(new PMethod(USER_METHOD_SETAPPTOKENASDEAD));
		request.addGETParameter(PUser.get());
		// The token is identified by appToken.getId() only, so appToken must not be null.
		request.addGETParameter(PID.get(appToken.getId()));
		return request.executeForBooleanResult();
	}

	public static CheckinResult checkIn(String placeId) {
		CheckinResult ch = null;
		APIRequest request = API.request();
		request.addGETParameter(new PMethod(USER_METHOD_CHECKIN));
		request.addGETParameter(PUser.get());
		request.addGETParameter(PPlace.get(placeId));
		try {
			request.execute();
			// The whole "result" object goes to CheckinResult. If it is missing, the method
			// returns null.
			ch = new CheckinResult(request.getJSON().getJSONObject("result"));
		} catch (Exception e) {
			if (e instanceof RenrenixException) {
				API.processRenrenixException((RenrenixException) e);
			} else {
				API.processRenrenixException(new RenrenixException(e));
			}
		}
		return ch;
	}

	/**
	 * Sends no place or check-in id, only the user parameter.
	 */
	public static boolean unCheckin() {
		APIRequest request = API.request();
		request.addGETParameter(new PMethod(USER_METHOD_UNCHECKIN));
		request.addGETParameter(PUser.get());
		return request.executeForBooleanResult();
	}

	public static String addCheckInComment(String checkInId, String commentText) {
		APIRequest request = API.request();
		request.addGETParameter(new PMethod(USER_METHOD_COMMENTCHECKIN));
		request.addGETParameter(PUser.get());
		request.addGETParameter(PCheckin.get(checkInId));
		request.addGETParameter(PComment.get(commentText));
		// Returns the string from executeForStringResult directly, without this class's try/catch.
		return request.executeForStringResult();
	}
	
	public static Vector<Comment> getCheckInComments(String checkInId) {
		Vector<Comment> comments = new Vector<Comment>();
		
		APIRequest request = API.request();
		request.addGETParameter(new PMethod(USER_METHOD_GETCHECKINCOMMENTS));
		request.addGETParameter(PUser.get());
		request.addGETParameter(PCheckin.get(checkInId));
		try {
			request.execute();
			JSONObject result = request.getJSON().getJSONObject("result");
			
			// The authors map is built before any comment, so each Comment can look up its author
			// by id. A missing usersData section gives an empty map, not null.
			JSONObject users_data = result.optJSONObject("usersData");
			HashMap<String, User> usersData = getUsersMap(users_data);
			
			JSONObject comments_data = result.optJSONObject("commentsData");
			if (comments_data != null) {
				Iterator<String> keys = comments_data.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// Unlike getCheckinsCommentsMap, comments whose author is not in usersData are
					// still kept.
					Comment c = new Comment(comments_data.getJSONObject(key), usersData);
					comments.add(c);
				}
			}
		} catch (Exception e) {
			if (e instanceof RenrenixException) {
				API.processRenrenixException((RenrenixException) e);
			} else {
				API.processRenrenixException(new RenrenixException(e));
			}
		}
		
		// Comments are sorted with CheckinsCommentsComparatorById after the try block, so partial
		// results are ordered too.
		Collections.sort(comments, new CheckinsCommentsComparatorById());
		
		return comments;
	}

	
	/**
	 * Returns an empty Vector, never null, for a null object. Each key is expected to map to one
	 * user object.
	 */
	public static Vector<User> getUsers(JSONObject json) {
		Vector<User> result = new Vector<User>();

		if (json == null) {
			return result;
		}
		
		Iterator<String> iterator = json.keys();
		while (iterator.hasNext()) {
			// The try block covers one entry at a time, so a bad entry is logged with L.e and the
			// loop continues with the next key.
			try {
				String key = iterator.next();
				JSONObject json_user = json.getJSONObject(key);
				result.add(new User(json_user));
			} catch (Exception e) {
				L.e(e.toString());
			}
		}
		
		return result;
	}
	
	/**
	 * Keys the map by the JSON key, which the comment parsing uses as the user id. There is no try
	 * block here; optJSONObject passes null to User when a value is not an object.
	 */
	public static HashMap<String, User> getUsersMap(JSONObject json) {
		HashMap<String, User> usersData = new HashMap<String, User>();
		if (json == null) {
			return usersData;
		}
		
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			User user = new User(json.optJSONObject(key));
			usersData.put(key, user);
		}
		return usersData;
	}
	
	/**
	 * Each key maps to one check-in object. Places and authors are resolved through the two maps
	 * passed in, so callers must build those maps first.
	 */
	public static HashMap<String, Checkin> getCheckinsMap(JSONObject json, HashMap<String, User> usersData, HashMap<String, Place> placesData) {
		HashMap<String, Checkin> checkins = new HashMap<String, Checkin>();
		if (json == null) return checkins;
		
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			try {
				String key = keys.next();
				// Only JSONException is caught per entry. Any other exception from Checkin.get
				// ends the method and reaches the caller.
				Checkin checkin = Checkin.get(json.getJSONObject(key), placesData, usersData);
				// Entries that Checkin.get rejects by returning null are left out of the map.
				if (checkin != null) {
					checkins.put(key, checkin);
				}
			} catch (JSONException e) {
				L.e(e.toString());
			}
		}
		return checkins;
	}
	
	public static HashMap<String, Comment> getCheckinsCommentsMap(JSONObject json, HashMap<String, User> usersData) {
		HashMap<String, Comment> comments = new HashMap<String, Comment>();
		if (json == null) {
			return comments;
		}
		
		Iterator<String> iterator = json.keys();
		while (iterator.hasNext()) {
			try {
				String key = iterator.next();
				Comment c = new Comment(json.getJSONObject(key), usersData);
				// Comments whose author is not in usersData are dropped here, unlike in
				// getCheckInComments.
				if (c.getUser() != null) {
					comments.put(key, c);
				}
			} catch (JSONException e) {
				L.e(e.toString());
			}
		}		
		return comments;
	}
	
	public static HashMap<String, Photo> getPhotosMap(JSONObject json, HashMap<String, User> usersData) {
		HashMap<String, Photo> photos = new HashMap<String, Photo>();
		if (json == null) {
			return photos;
		}
		
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			try {
				String key = keys.next();
				Photo photo = new Photo(json.getJSONObject(key));
				// HashMap.get returns null for an unknown user id, so the photo is kept with a
				// null user rather than dropped. usersData itself must not be null, because the
				// NullPointerException is not a JSONException and would escape.
				photo.setUser(usersData.get(photo.getUserId()));
				photos.put(key, photo);
			} catch (JSONException e) {
				L.e(e.toString());
			}
		}
		return photos;
	}

}
