/*
 * Builds, on a background thread, a map from a group key (PLACES or USERS) to geo objects for
 * display, filtered by the man/woman/all preferences read from StorageMap. Every change to the map
 * happens under its own lock and ends with notifyAll, so threads waiting on it wake up. run()
 * first publishes friends with locations, the cached nearby users and the current user. It then
 * queries nearby users from the API and swaps them in, unless a newer run has started meanwhile. A
 * static counter tracks runs in flight for progress display.
 */
package com.renrenix.ui.map;

import com.renrenix.App;
import com.renrenix.api.UserAPI;
import com.renrenix.classes.FriendStatus;
import com.renrenix.classes.RenrenixGeoObject;
import com.renrenix.classes.User;
import com.renrenix.db.UsersDatabase;
import com.renrenix.interfaces.ProgressStateChanged;
import com.renrenix.prefs.StorageMap;
import com.renrenix.utils.RenrenixUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

public class ItemsProvider implements Runnable {

	public final static String PLACES = "places";
	public final static String USERS = "users";

	/**
	 * Nearby users from the last API search, shared by all instances and merged into the next run
	 * before its own search returns.
	 */
	private final static Vector<User> lastNearPeoples = new Vector<User>();
	private final HashMap<String, Collection<RenrenixGeoObject>> items = new HashMap<String, Collection<RenrenixGeoObject>>();
	private final Collection<RenrenixGeoObject> noGroup = new Vector<RenrenixGeoObject>();

	/**
	 * Random id of the most recently started run; a run whose id no longer matches skips
	 * publishing its search results.
	 */
	private static int lastUpdateTaskId;
	private boolean showMen;
	private boolean showWomen;
	private boolean showAll;
	private static volatile int runCount = 0;
	private static ProgressStateChanged progressStateChanged;

	public ItemsProvider() {
		// The counter is shared by all instances and still counts runs started by earlier ones.
	}

	public void updateItems() {
		// The filter flags are read on the caller's thread before the worker starts, and run()
		// uses them through filter().
		showAll = StorageMap.getRAll();
		showMen = StorageMap.getRMan();
		showWomen = StorageMap.getRWoman();
		new Thread(this).start();
	}

	public void updateItems(Collection<RenrenixGeoObject> nogroup) {
		synchronized (noGroup) {
			noGroup.clear();
			noGroup.addAll(nogroup);
		}
		updateItems();
	}

	public void clearNoGroup() {
		synchronized (noGroup) {
			noGroup.clear();
		}
		synchronized (items) {
			// Wakes waiters on items even though the map is unchanged, so they see the emptied
			// noGroup.
			items.notifyAll();
		}
	}

	public void updatePlaces(Collection<RenrenixGeoObject> items) {
		synchronized (this.items) {
			this.items.remove(PLACES);
			// The caller's collection is stored by reference under PLACES.
			this.items.put(PLACES, items);
			this.items.notifyAll();
		}
	}

	public void addUserItem(User user, boolean addToNoGroup) {
		if (addToNoGroup) {
			noGroup.add(user);
		}
		synchronized (items) {
			Collection<RenrenixGeoObject> users = items.get(USERS);
			if (users == null) {
				users = new Vector<RenrenixGeoObject>();
			}
			users.add(user);
			this.items.put(USERS, users);
			this.items.notifyAll();
		}
	}

	@Override
	public void run() {
		setProgress(1);
		int task = RenrenixUtils.randomInt();
		lastUpdateTaskId = task;
		boolean hasLocation = App.hasLocation();
		Vector<RenrenixGeoObject> friends = new Vector<RenrenixGeoObject>();

		for (User lfriend : UsersDatabase.instance()
				.fillLocation(UsersDatabase.instance().getFriendsByStatus(FriendStatus.approve.toString()))) {
			if (!lfriend.isNullLocation() && filter(lfriend)) {
				friends.add(lfriend);
			}
		}

		for (User lfriend : UsersDatabase.instance()
				.fillLocation(UsersDatabase.instance().getFriendsByStatus(FriendStatus.blocked.toString()))) {
			if (!lfriend.isNullLocation() && filter(lfriend)) {
				friends.add(lfriend);
			}
		}

		synchronized (items) {
			if (hasLocation) {
				if (StorageMap.getFNear()) {
					synchronized (lastNearPeoples) {
						for (User last : lastNearPeoples) {
							if (filter(last)) {
								friends.add(last);
							}
						}
					}
				}
				// The current user is added only when a location is known.
				friends.add(App.getI());
			}
			// The whole map is replaced, so any PLACES group set earlier is dropped here.
			items.clear();
			items.put(USERS, friends);
			items.notifyAll();
		}

		if (StorageMap.getFNear() && hasLocation) {
			Vector<User> nearPeoples = new Vector<User>();
			for (User npeople : UserAPI.searchAround(App.getI().getLatitude(), App.getI().getLongitude())) {
				if (!npeople.isNullLocation() && filter(npeople)) {
					nearPeoples.add(npeople);
				}
			}

			// A newer run has started: only the cache is refreshed, and the published list is left
			// alone.
			if (task != lastUpdateTaskId) {
				synchronized (lastNearPeoples) {
					lastNearPeoples.clear();
					lastNearPeoples.addAll(nearPeoples);
				}
				setProgress(-1);
				return;
			}

			synchronized (items) {
				// friends is the same vector published under USERS above, so editing it in place
				// updates the shown list. The old cached near users are removed and the fresh ones
				// added.
				friends.removeAll(lastNearPeoples);
				friends.addAll(nearPeoples);
				items.notifyAll();
				synchronized (lastNearPeoples) {
					lastNearPeoples.clear();
					lastNearPeoples.addAll(nearPeoples);
				}
			}
		}

		setProgress(-1);
	}

	public HashMap<String, Collection<RenrenixGeoObject>> getItems() {
		// Returns the live map, which the worker thread changes while holding the map's own lock.
		return items;
	}

	public Collection<RenrenixGeoObject> getNoGroup() {
		return noGroup;
	}

	private boolean filter(User user) {
		// showAll admits everyone; otherwise the man and woman flags admit users by isMan().
		return showAll || (showMen && user.isMan()) || (showWomen && !user.isMan());
	}

	/**
	 * Called with +1 when run() starts and -1 at each exit. For example, two overlapping runs take
	 * the count 0, 1, 2; after the first finishes it is 1 and inProgress() stays true.
	 */
	private static void setProgress(int mode) {
		synchronized (ItemsProvider.class) {
			runCount += mode;
		}
		if (progressStateChanged != null) {
			progressStateChanged.onProgressChanged();
		}
	}

	public static boolean inProgress() {
		return runCount > 0;
	}

	public static void setProgressStateChanged(ProgressStateChanged progressStateChanged) {
		ItemsProvider.progressStateChanged = progressStateChanged;
	}

}
