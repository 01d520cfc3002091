/*
 * Runs as an IntentService, so queued intents are handled one at a time on a worker thread, each
 * dispatched by its action string. Friend lists are fetched per friendship status and rewritten
 * into the users database, and friend coordinates and places are written into the users and places
 * databases. After each write, MESSAGE_DB_USERS is broadcast through Messenger. Static state
 * outlives any single instance: a repeating alarm drives timer-based coordinate refreshes,
 * COORDS_LAST throttles them, and runCount with an optional listener reports whether work is in
 * progress.
 */
package com.renrenix.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.renrenix.App;
import com.renrenix.api.FriendAPI;
import com.renrenix.api.GeoAPI;
import com.renrenix.classes.FriendStatus;
import com.renrenix.classes.Place;
import com.renrenix.classes.User;
import com.renrenix.controllers.NotificationController;
import com.renrenix.db.PlacesDatabase;
import com.renrenix.db.UsersDatabase;
import com.renrenix.db.adapters.PlacesAdapter;
import com.renrenix.db.adapters.UsersAdapter;
import com.renrenix.ext.RenrenixLocation;
import com.renrenix.interfaces.ProgressStateChanged;
import com.renrenix.messenger.Messenger;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class DataUpdater extends IntentService {
    private static final String NAME = "DataUpdator";
	
	/**
	 * In milliseconds: 30 s is both the alarm delay and the minimum gap between timer-driven
	 * coordinate fetches.
	 */
	private static final long COORDS_INTERVAL = 30000;
	
	public static final String ACTION_INIT =  "ACTION_INIT";
	  
	public static final String ACTION_UPDATE_COORDS =  "ACTION_UPDATE_COORDS";
	public static final String ACTION_UPDATE_COORDS_EXT =  "ACTION_UPDATE_COORDS_EXT";

	public static final String ACTION_UPDATE_FRIENDS =  "ACTION_UPDATE_FRIENDS";
	public static final String ACTION_UPDATE_QUERYFRIENDS =  "ACTION_UPDATE_QUERYREQUESTS";
	public static final String ACTION_UPDATE_FRIENDS_FROM_DATA =  "ACTION_UPDATE_FRIENDS_FROM_DATA";
	
	public static final String ACTION_CANCEL =  "ACTION_CANCEL";
	
	public static final String EXTRA_LOCATIONS = "EXTRA_LOCATIONS";

	public static final String EXTRA_USERS = "EXTRA_USERS";
	public static final String EXTRA_STATUS = "EXTRA_STATUS";
	
	private UsersAdapter usersAdapter;
	private PlacesAdapter placesAdapter;
	
	private static AlarmManager ALARMMANAGER;
	private static PendingIntent COORDS_INTENT;
	
	/**
	 * Wall-clock ms at which updateCoords last finished, from any path (timer, full or external).
	 * It starts at 0, so the first timer check passes: now minus 0 far exceeds 30000.
	 */
	private static long COORDS_LAST;
	
	/**
	 * Net count of setProgress calls; volatile so that inProgress, read from other threads, sees
	 * the worker thread's latest write.
	 */
	private static volatile int runCount = 0;
	private static ProgressStateChanged progressStateChanged;
	
	public DataUpdater() {
		super(NAME);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// A fresh service instance restarts the count, so inProgress reads false until an intent
		// is being handled.
		runCount = 0;
		this.usersAdapter = UsersDatabase.instance();
        this.placesAdapter = PlacesDatabase.instance();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			
			// The +1 here and the -1 after dispatch bracket the handling, which makes inProgress
			// true while an intent is being processed.
			setProgress(1);
			
			// The branches are separate ifs, but all action strings are distinct, so at most one
			// of them runs per intent.
			if(intent.getAction().equals(ACTION_INIT))
				init();
			
			if(intent.getAction().equals(ACTION_UPDATE_COORDS))
				updateFriendsCoordsByTimer();
			
			if(intent.getAction().equals(ACTION_UPDATE_FRIENDS)) {
				updateAllFriends();
				updateFriendsCoordsAll();
			}
			
			if(intent.getAction().equals(ACTION_UPDATE_QUERYFRIENDS)) 
				updateQueryFriends();
			
			if(intent.getAction().equals(ACTION_UPDATE_COORDS_EXT)) {
				
				// The expected layout is index 0 a map from user id to location and index 1 a
				// collection of places, as updateCoords reads them.
				Object[] locsDS = (Object[])intent.getSerializableExtra(EXTRA_LOCATIONS);
				if(locsDS != null)
					updateCoords(locsDS);
			}
			
			if(intent.getAction().equals(ACTION_CANCEL)) 
				unscribeFromUpdate();
			
			if(intent.getAction().equals(ACTION_UPDATE_FRIENDS_FROM_DATA))
				updateFriendsFromData(intent.getStringExtra(EXTRA_STATUS), 
						(Collection<User>)intent.getSerializableExtra(EXTRA_USERS));
			
			setProgress(-1);
			
		}
	}
	
	/**
	 * Friends are refreshed first, then all coordinates, and only then the alarm is armed, which
	 * starts the timer loop.
	 */
	private void init() {
		updateAllFriends();
		updateFriendsCoordsAll();
		subscribeToUpdate();
	}
	
	private void updateAllFriends() {
		updateFriends(new FriendStatus[] {FriendStatus.approve, FriendStatus.blocked, FriendStatus.invisible, FriendStatus.query, FriendStatus.querysended});
	}
	
	/**
	 * The returned map is keyed by status string, and each key's group replaces what is stored for
	 * that status. Statuses missing from the map keep their stored rows; asking only for query
	 * touches only query links. The map is returned so callers can inspect the fetched users.
	 */
	private HashMap<String, Vector<User>> updateFriends(FriendStatus[] statuses) {
		HashMap<String, Vector<User>> users = FriendAPI.get(statuses);
		for(String friendship : users.keySet())
			updateFriendsFromData(friendship, users.get(friendship));
		return users;
	}
	
	/**
	 * Inside one transaction, every friend link with this status is removed and each user is
	 * re-added, so the stored set for the status becomes exactly the given collection. An empty
	 * collection clears it.
	 */
	private void updateFriendsFromData(String friendship, Collection<User> users) {
		usersAdapter.transactionStart();
		usersAdapter.removeFriendsByStatus(friendship);
		for(User user : users) {
			usersAdapter.addOrUpdate(user);
			usersAdapter.addFriend(user.getId(), friendship);
		}
		usersAdapter.transactionCommit();
		
		// Sent only after commit, so listeners read the committed data.
		Messenger.sendMessage(Messenger.MESSAGE_DB_USERS);
	}
	
	private void updateQueryFriends() {
		// The lookup uses FriendStatus.query.toString(), matching the string keys that
		// updateFriends' map is iterated by. With 3 pending requests, the notification gets the
		// first user and the count 3.
		Vector<User> users = updateFriends(new FriendStatus[] {FriendStatus.query}).get(FriendStatus.query.toString());
		if(users != null && users.size() > 0) 
			NotificationController.friendshipRequestNotify(users.get(0), users.size());
	}
	
	private void updateFriendsCoordsByTimer() {
		// The fetch is skipped when coordinates were written under 30 s ago by any path; for
		// example, 12000 ms since an external update gives 12000 < 30000, so nothing is fetched.
		if((new Date()).getTime() - COORDS_LAST >= COORDS_INTERVAL)  
			updateCoords(GeoAPI.getFriendsCoords());
		// The alarm is re-armed whether or not a fetch happened, which keeps the loop alive
		// through skipped ticks.
		subscribeToUpdate();
	}
	
	private void updateFriendsCoordsAll() {
		updateCoords(GeoAPI.getFriendsCoords(false));
	}
	
	private void updateCoords(Object[] locsDS) {
		@SuppressWarnings("unchecked")
		HashMap<String, RenrenixLocation> locs = (HashMap<String, RenrenixLocation>)locsDS[0];
		@SuppressWarnings("unchecked")
		Collection<Place> places = (Collection<Place>)locsDS[1];
		
		// Places are committed in their own transaction before the users transaction begins.
		placesAdapter.transactionStart();
		for(Place place : places)
			placesAdapter.addOrUpdate(place);
		placesAdapter.transactionCommit();

		usersAdapter.transactionStart();
		for(String userId : locs.keySet()) {
			RenrenixLocation loc = locs.get(userId);
			// A null value in the map means that user's stored location is removed rather than
			// set.
			if(loc == null)
				usersAdapter.removeLocation(userId);
			else
				usersAdapter.addLocation(userId, loc);
		}
		usersAdapter.transactionCommit();
		
		Messenger.sendMessage(Messenger.MESSAGE_DB_USERS);
		
		// Stamped after both commits, so the throttle measures from the end of the write.
		COORDS_LAST = (new Date()).getTime();
	}
	
	/**
	 * Arms a one-shot RTC alarm 30 s ahead. Each ACTION_UPDATE_COORDS handling re-arms it, which
	 * keeps the loop going only while the UI is on. When the UI is off, the alarm is cancelled
	 * instead. The alarm and its PendingIntent are static, so they outlive a single service
	 * instance; they are built here when a cancel has cleared them, even in the same instance.
	 */
	private void subscribeToUpdate() {
		if(App.isUIOn()) {
			// The PendingIntent carries ACTION_UPDATE_COORDS, so a fired alarm comes back through
			// onHandleIntent to updateFriendsCoordsByTimer, which calls this again.
			if(COORDS_INTENT == null)
				COORDS_INTENT = PendingIntent.getService(this, 0, getCoordsUpdateIntent(this), 0);
			if(ALARMMANAGER == null)
				ALARMMANAGER = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			// RTC (not RTC_WAKEUP) does not wake a sleeping device; a missed alarm fires once the
			// device is next awake.
			ALARMMANAGER.set(AlarmManager.RTC, System.currentTimeMillis() + COORDS_INTERVAL, COORDS_INTENT);
		}
		else
			unscribeFromUpdate();
	}
	
	/**
	 * Clearing both statics makes isInit() false until the next subscribeToUpdate rebuilds them.
	 */
	private void unscribeFromUpdate() {
		// Both must exist to cancel; the statics are then nulled either way.
		if(ALARMMANAGER != null && COORDS_INTENT != null)
			ALARMMANAGER.cancel(COORDS_INTENT);
		ALARMMANAGER = null;
		COORDS_INTENT = null;
	}
	
	
	
	
	/**
	 * Each builder makes an explicit intent to this service carrying one action; the public
	 * starters below send them.
	 */
	private static Intent getInitIntent(Context context) {
		Intent intent = new Intent(context, DataUpdater.class);
		intent.setAction(ACTION_INIT);
		return intent;
	}
	
	private static Intent getFriendsUpdateIntent(Context context) {
		Intent intent = new Intent(context, DataUpdater.class);
		intent.setAction(ACTION_UPDATE_FRIENDS);
		return intent;
	}
	
	private static Intent getFriendsUpdateFromDataIntent(Context context) {
		Intent intent = new Intent(context, DataUpdater.class);
		intent.setAction(ACTION_UPDATE_FRIENDS_FROM_DATA);
		return intent;
	}
	
	private static Intent getCoordsUpdateIntent(Context context) {
		Intent intent = new Intent(context, DataUpdater.class);
		intent.setAction(ACTION_UPDATE_COORDS);
		return intent;
	}
	
	private static Intent getCoordsUpdateExtIntent(Context context) {
		Intent intent = new Intent(context, DataUpdater.class);
		intent.setAction(ACTION_UPDATE_COORDS_EXT);
		return intent;
	}
	
	private static Intent getUpdateFriendsQueryIntent(Context context) {
		Intent intent = new Intent(context, DataUpdater.class);
		intent.setAction(ACTION_UPDATE_QUERYFRIENDS);
		return intent;
	}
	
	private static Intent getCoordsUpdateCancelIntent(Context context) {
		Intent intent = new Intent(context, DataUpdater.class);
		intent.setAction(ACTION_CANCEL);
		return intent;
	}
	
	
	/**
	 * Each starter sends one intent; the service queues it behind any intent already being
	 * handled.
	 */
	public static void init(Context context) {
		context.startService(getInitIntent(context));
	}
	
	public static void updateFriends(Context context) {
		context.startService(getFriendsUpdateIntent(context));
	}
	
	/**
	 * The users Vector travels as a Serializable extra and is cast back to a Collection when the
	 * intent is handled.
	 */
	public static void updateFriends(Context context, String status, Vector<User> users) {
		Intent intent = getFriendsUpdateFromDataIntent(context);
		intent.putExtra(EXTRA_USERS, users);
		intent.putExtra(EXTRA_STATUS, status);
		context.startService(intent);
	}
	
	public static void updateQueryFriends(Context context) {
		context.startService(getUpdateFriendsQueryIntent(context));
	}
	
	/**
	 * locations must follow the [map, places] layout that updateCoords reads.
	 */
	public static void updateCoords(Context context, Object[] locations) {
		Intent intent = getCoordsUpdateExtIntent(context);
		intent.putExtra(EXTRA_LOCATIONS, locations);
		context.startService(intent);
	}
	
	public static void cancel(Context context) {
		context.startService(getCoordsUpdateCancelIntent(context));
	}
	
	/**
	 * True from the first subscription until the next cancel.
	 */
	public static boolean isInit() {
		return ALARMMANAGER != null && COORDS_INTENT != null;
	}
	
	/**
	 * Called from onHandleIntent, so the listener runs on the service's worker thread, not the
	 * main thread.
	 */
	private static void setProgress(int val) {
		runCount += val;
		if(progressStateChanged != null)
			progressStateChanged.onProgressChanged();
	}
	
	public static boolean inProgress() {
		return runCount > 0;
	}
	
	public static void setProgressStateChanged(ProgressStateChanged progressStateChanged) {
		DataUpdater.progressStateChanged = progressStateChanged;
	}
}
