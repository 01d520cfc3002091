/*
 * Sends the device's coordinates to the server and reads friends' coordinates and related places
 * back, either passing them to DataUpdater or returning them to the caller. Both requests share
 * the last coords update time kept in StorageLocation. It is sent as a request parameter, and the
 * server's serverTime, when present, replaces it once the response has been parsed.
 * readFriendsCoords turns a keyed friendsCoords object into a map for both request paths.
 * getFriendsCoords returns the same two-element shape, locations then places, that setUserCoords
 * hands to DataUpdater.updateCoords.
 */
package com.renrenix.api;

import com.renrenix.App;
import com.renrenix.L;
import com.renrenix.api.parameters.PAccuracy;
import com.renrenix.api.parameters.PGetCoordsTime;
import com.renrenix.api.parameters.PIncludeFriendsCoords;
import com.renrenix.api.parameters.PLatitude;
import com.renrenix.api.parameters.PLongitude;
import com.renrenix.api.parameters.PMethod;
import com.renrenix.api.parameters.PUser;
import com.renrenix.classes.Place;
import com.renrenix.classes.ServerChat;
import com.renrenix.classes.XMPPChat;
import com.renrenix.controllers.AsyncController;
import com.renrenix.controllers.job.SetChatStatusAsyncJob;
import com.renrenix.db.XMPPDatabase;
import com.renrenix.exceptions.RenrenixException;
import com.renrenix.ext.RenrenixLocation;
import com.renrenix.prefs.StorageLocation;
import com.renrenix.service.DataUpdater;
import com.renrenix.service.MessageService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Static helpers for the geo.* server calls. Failures are passed to API.processRenrenixException
 * and not rethrown, so callers only see the default return value.
 */
public class GeoAPI {

	public static final String MEMORY_LOCATION_PROVIDER = "MEMORY_LOCATION_PROVIDER";
	public static final String SERVER_LOCATION_PROVIDER = "SERVER_LOCATION_PROVIDER";
	
	private final static String GEO_METHOD_SETUSERCOORDS = "geo.setUserCoords";
	private final static String GEO_METHOD_GETFRIENDSCOORDS = "geo.getFriendsCoords";
	
	/**
	 * Update user coords; on server-side uncheckin the checkin chat flag is removed.
	 * While the UI is on, friends' coords are requested and applied as well.
	 */
	@SuppressWarnings("unchecked")
	public static boolean setUserCoords(final double latitude, final double longitude, final float accuracy) {
		// This stays false unless the whole try block completes. setCoordsResult is read last, so
		// a failure while handling uncheckin or friends' data also returns false, even if the
		// server accepted the coordinates.
		boolean result = false;
		APIRequest request = API.request();
		request.addGETParameter(PMethod.get(GEO_METHOD_SETUSERCOORDS));
		request.addGETParameter(PUser.get());
		request.addGETParameter(PLatitude.get(latitude));
		request.addGETParameter(PLongitude.get(longitude));
		request.addGETParameter(PAccuracy.get(accuracy));
		// Friends' coordinates and the stored update time are only requested while the UI is on.
		if(App.isUIOn()) {
			request.addGETParameter(PIncludeFriendsCoords.get());
			request.addGETParameter(PGetCoordsTime.get(StorageLocation.getLastCoordsUpdateTime()));
		}
		
		try {
			request.execute();
			JSONObject json = request.getJSON().getJSONObject("result");
			boolean uncheckin = json.optBoolean("uncheckin", false);
			
			// A server-side uncheckin closes the stored checkin place chat. The chat state is set
			// to history asynchronously and the chat is regrouped in MessageService only when
			// removeChatFlagByJID returns true for the open flag.
			if(uncheckin) {
				String jid = StorageLocation.getCheckinPlaceJId();
				if(jid!=null) {	
		 			if(XMPPDatabase.instance().removeChatFlagByJID(jid, XMPPChat.FLAG_OPEN)) {
						AsyncController.execute(new SetChatStatusAsyncJob(jid, ServerChat.ChatState.history));
						MessageService.group(App.getAppContext(), jid, false);
					}
				}
			}
			
			JSONObject json_friendscoords = json.optJSONObject("friendsCoords");
			if(json_friendscoords != null) {
				// The friend map sits one level deeper, under friendsCoords inside friendsCoords,
				// and places come from the sibling placesData object.
				HashMap<String, RenrenixLocation> locations = readFriendsCoords(json_friendscoords.getJSONObject("friendsCoords"));
				
				// An empty map skips the DataUpdater call, but the server time below is still
				// stored.
				if(locations.size()>0) {
					Object[] objects = {locations, PlacesAPI.getPlaces(json_friendscoords.getJSONObject("placesData"))};
					DataUpdater.updateCoords(App.getAppContext(), objects);
				}
				
				// The timestamp is saved only after the update has been dispatched, so a parse
				// failure above keeps the old time for the next request.
				if(!json_friendscoords.isNull("serverTime")) StorageLocation.setLastCoordsUpdateTime(json_friendscoords.getString("serverTime"));
			}
			result = json.getBoolean("setCoordsResult");
		} catch (Exception e) {
			if(e instanceof RenrenixException) API.processRenrenixException((RenrenixException) e);
			else API.processRenrenixException(new RenrenixException(e));
		}
		return result;
	}
	
	/**
	 * Get friends coords by hands
	 */
	public static Object[] getFriendsCoords() {
		return getFriendsCoords(true);
	}
	
	/**
	 * Get friends coords by hands
	 * @param onlyChanges request only coords changed since the last update time
	 */
	public static Object[] getFriendsCoords(boolean onlyChanges) {
		APIRequest request = API.request();
		
		request.addGETParameter(PMethod.get(GEO_METHOD_GETFRIENDSCOORDS));
		request.addGETParameter(PUser.get());
		// With onlyChanges false the time parameter is left out.
		if(onlyChanges) request.addGETParameter(PGetCoordsTime.get(StorageLocation.getLastCoordsUpdateTime()));
		
		// These are created before the request, so on failure the caller still gets two non-null
		// collections: empty, or holding whatever was filled before the exception.
		HashMap<String, RenrenixLocation> locations = new HashMap<String, RenrenixLocation>();
		Vector<Place> places = new Vector<Place>();
		try {
			request.execute();
			JSONObject json = request.getJSON().getJSONObject("result");
			locations.putAll(readFriendsCoords(json.getJSONObject("friendsCoords")));
			places.addAll(PlacesAPI.getPlaces(json.getJSONObject("placesData")));
			// Here serverTime sits directly in result, unlike the setUserCoords response where it
			// is inside friendsCoords. It is stored only after both collections were filled.
			if(!json.isNull("serverTime")) StorageLocation.setLastCoordsUpdateTime(json.getString("serverTime"));
		} catch (Exception e) {
			if(e instanceof RenrenixException) API.processRenrenixException((RenrenixException) e);
			else API.processRenrenixException(new RenrenixException(e));
		}
		Object[] objects = {locations, places};
		return objects;
	}
	
	@SuppressWarnings("unchecked")
	private static HashMap<String, RenrenixLocation> readFriendsCoords(JSONObject json) {
		// Each key maps to one location, and a JSON null value is kept as a null entry, so callers
		// see the key without coordinates. A malformed entry, such as one missing latitude or
		// checkInNow, stops the loop, and the map built so far is returned after logging. optInt
		// gives a timeDelta of 0 when the field is absent.
		HashMap<String, RenrenixLocation> locations = new HashMap<String, RenrenixLocation>();
		try {
			Iterator<String> keys = json.keys();
			while(keys.hasNext()) {
				String key = keys.next();
				RenrenixLocation location = null;
				if(!json.isNull(key)) {
					JSONObject json_location = json.getJSONObject(key);
					location = new RenrenixLocation(
						json_location.getDouble("latitude"),
						json_location.getDouble("longitude"),
						(float) json_location.getDouble("accuracy"),
						json_location.getString("checkInNow"),
						json_location.optInt("timeDelta")
					);
				}
				locations.put(key, location);
			}
		} catch (Exception e) {
			L.e(e.toString());
		}
		return locations;
	}

}
