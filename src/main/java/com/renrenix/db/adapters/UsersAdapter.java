/*
 * Contract for users plus two related stores keyed by user id: a last-known location with an
 * optional place id, and a friendship status string. Callers can look users up by id or jid,
 * upsert and remove them, and fill users with their current location and check-in place. They can
 * also list users at a place or friends with a given status, and count or clear friendships by
 * status.
 */
package com.renrenix.db.adapters;

import android.database.Cursor;
import android.location.Location;

import com.renrenix.classes.User;
import com.renrenix.ext.RenrenixLocation;

import java.util.Collection;
import java.util.Vector;

public interface UsersAdapter extends BaseDatabaseAdapter {

    public User getUserByJID(String jid);

    public User getUserByID(String id);

    public void addOrUpdate(User user);

    public Collection<User> getAllUsers();

    public void removeUserByID(String id);

    public void removeUserByJID(String jid);

    public User readUserFromCursor(Cursor cursor);

    public Location getLocationByUserID(String id);

    public Vector<Location> getFriendsLocations();

    public void addLocation(String id, RenrenixLocation location);

    public void removeLocation(String id);

    public String getPlaceIdByUserID(String id);

    public Collection<User> fillLocation(Collection<User> users);

    public Vector<User> getFriendsByStatus(String status);

    public Collection<User> getUsersByPlaceId(String placeId);

    public void removeFriendsByStatus(String status);

    public void addFriend(String userId, String status);

    public void removeFriendByID(String id);

    public String getFriendStatus(String id);

    public boolean isFriend(String id);

    public int countFriendsByStatus(String status);

}
