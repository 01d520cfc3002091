/*
 * SQLite-backed store for three tables keyed by user id: Users profiles; Locations, holding the
 * latest coordinates, accuracy and place id with a timestamp; and Friendship status. Writes to any
 * of the three that change a row post Messenger.MESSAGE_DB_USERS, but only outside a transaction,
 * so batched work between transactionStart and transactionCommit posts nothing. Location reads by
 * user count only rows whose lastupdate falls within the configured offline timeout of now.
 * Single-user lookups hand a fresh cursor to readUserFromCursor, which positions and closes it,
 * while list methods step the cursor themselves and close it.
 */
package com.renrenix.db.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.renrenix.App;
import com.renrenix.classes.FriendStatus;
import com.renrenix.classes.Sex;
import com.renrenix.classes.User;
import com.renrenix.db.DBUtils;
import com.renrenix.ext.RenrenixLocation;
import com.renrenix.messenger.Messenger;
import com.renrenix.utils.RenrenixUtils;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public class UsersAdapterV1 extends BaseDatabaseAdapterV1 implements UsersAdapter {

    private static final String TABLE_USERS = "Users";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_JID = "jid";
    /**
     * The constant is named for the name field but maps to the login column; getName and the User
     * constructor's name argument both use it.
     */
    private static final String COLUMN_NAME = "login";
    private static final String COLUMN_FIRST = "first";
    private static final String COLUMN_LAST = "last";
    private static final String COLUMN_SEX = "sex";
    private static final String COLUMN_BIRTHDAY = "birth";
    private static final String COLUMN_PHONE = "phone";
    private static final String COLUMN_PHOTO = "photo";
    private static final String COLUMN_LASTUPDATE = "lastupdate";

    private static final String CREATE_TABLE_USERS =
            "CREATE TABLE IF NOT EXISTS `Users` (" +
                    "`id` INTEGER PRIMARY KEY  NOT NULL  UNIQUE, " +
                    "`jid` TEXT NOT NULL  UNIQUE, " +
                    "`login` TEXT, " +
                    "`first` TEXT, " +
                    "`last` TEXT, " +
                    "`sex` TEXT, " +
                    "`birth` TEXT, " +
                    "`photo` TEXT, " +
                    "`phone` TEXT, " +
                    "`lastupdate` INTEGER DEFAULT 0)";
    private static final String DROP_TABLE_USERS =
            "DROP TABLE IF EXISTS `Users`";


    /**
     * Locations holds one row per user id with the latest position, accuracy, place id and a
     * millisecond timestamp; addLocation replaces the row instead of appending.
     */
    private static final String TABLE_LOCATIONS = "Locations";
    private static final String COLUMN_LA = "la";
    private static final String COLUMN_LO = "lo";
    private static final String COLUMN_AC = "ac";
    private static final String COLUMN_PLACEID = "place_id";

    /**
     * place_id defaults to 0, the same text getPlaceIdByUserID returns when there is no recent
     * row.
     */
    private static final String CREATE_TABLE_LOCATIONS =
            "CREATE TABLE IF NOT EXISTS `Locations` (" +
                    "`id` INTEGER PRIMARY KEY  NOT NULL  UNIQUE, " +
                    "`la` DOUBLE DEFAULT 0, " +
                    "`lo` DOUBLE DEFAULT 0, " +
                    "`ac` DOUBLE DEFAULT 0, " +
                    "`place_id` TEXT DEFAULT 0, " +
                    "`lastupdate` INTEGER DEFAULT 0)";
    private static final String DROP_TABLE_LOCATIONS =
            "DROP TABLE IF EXISTS `Locations`";

    private static final String TABLE_FRIENDSHIP = "Friendship";
    private static final String COLUMN_STATUS = "status";

    /**
     * One row per user id holding a status string, which isFriend interprets as a FriendStatus
     * constant name.
     */
    private static final String CREATE_TABLE_FRIENDSHIP =
            "CREATE TABLE IF NOT EXISTS `Friendship` (" +
                    "`id` INTEGER PRIMARY KEY  NOT NULL  UNIQUE, " +
                    "`status` TEXT NOT NULL)";
    private static final String DROP_TABLE_FRIENDSHIP =
            "DROP TABLE IF EXISTS `Friendship`";


    public UsersAdapterV1(SQLiteDatabase db) {
        super(db);
    }

    /**
     * All three tables are created together; IF NOT EXISTS makes a repeated call leave existing
     * tables and rows alone.
     */
    @Override
    public void create() {
        db.execSQL(CREATE_TABLE_USERS);
        db.execSQL(CREATE_TABLE_LOCATIONS);
        db.execSQL(CREATE_TABLE_FRIENDSHIP);
    }

    /**
     * Drops all three tables with their rows; create must run again before any other method is
     * used.
     */
    @Override
    public void drop() {
        db.execSQL(DROP_TABLE_USERS);
        db.execSQL(DROP_TABLE_LOCATIONS);
        db.execSQL(DROP_TABLE_FRIENDSHIP);
    }

    /**
     * Returns null when no row has this jid; readUserFromCursor closes the fresh cursor either
     * way.
     */
    public User getUserByJID(String jid) {
        Cursor cursor = db.query(TABLE_USERS,
                null,
                COLUMN_JID + " = ?",
                new String[]{jid},
                null,
                null,
                null);
        return readUserFromCursor(cursor);
    }

    /**
     * Same path as getUserByJID, keyed on id; addOrUpdate, getUsersByPlaceId and
     * getFriendsByStatus all depend on its null result for a missing user.
     */
    public User getUserByID(String id) {
        Cursor cursor = db.query(TABLE_USERS,
                null,
                COLUMN_ID + " = ?",
                new String[]{id},
                null,
                null,
                null);
        return readUserFromCursor(cursor);
    }

    /**
     * The row found by id decides between inserting every column and updating only the changed
     * ones. The text from getSex().toString() is what readUserFromCursor later passes to
     * Sex.valueOf, and getImageFile() must not be null because its path is stored as photo.
     */
    public void addOrUpdate(User user) {
        User dbUser = getUserByID(user.getId());
        ContentValues values = new ContentValues();

        if (dbUser == null) {
            values.put(COLUMN_ID, user.getId());
            values.put(COLUMN_NAME, user.getName());
            values.put(COLUMN_JID, user.getJID());
            values.put(COLUMN_FIRST, user.getFirstName());
            values.put(COLUMN_LAST, user.getLastName());
            values.put(COLUMN_SEX, user.getSex().toString());
            values.put(COLUMN_BIRTHDAY, user.getBirthDay());
            values.put(COLUMN_PHONE, user.getPhone());
            values.put(COLUMN_PHOTO, user.getImageFile().getImagePath());
            values.put(COLUMN_LASTUPDATE, user.getLastUpdate());

            // insert returns -1 when the row is not written, for example when the jid already
            // belongs to another id, and then no message is posted.
            if(db.insert(TABLE_USERS,
                    null,
                    values) != -1 && !isTransaction()) {
                Messenger.sendMessage(Messenger.MESSAGE_DB_USERS);
            }
        } else {
            // Each test calls equals on the value read back from the database, so the stored
            // login, first, last, sex, birthday, phone and photo path are expected to be non-null
            // when an existing user is updated.
            if (!dbUser.getName().equals(user.getName())) {
                values.put(COLUMN_NAME, user.getName());
            }
            if (!dbUser.getJID().equals(user.getJID())) {
                values.put(COLUMN_JID, user.getJID());
            }
            if (!dbUser.getFirstName().equals(user.getFirstName())) {
                values.put(COLUMN_FIRST, user.getFirstName());
            }
            if (!dbUser.getLastName().equals(user.getLastName())) {
                values.put(COLUMN_LAST, user.getLastName());
            }
            if (!dbUser.getSex().equals(user.getSex())) {
                values.put(COLUMN_SEX, user.getSex().toString());
            }
            if (!dbUser.getBirthDay().equals(user.getBirthDay())) {
                values.put(COLUMN_BIRTHDAY, user.getBirthDay());
            }
            if (!dbUser.getPhone().equals(user.getPhone())) {
                values.put(COLUMN_PHONE, user.getPhone());
            }

            if (!dbUser.getImageFile().getImagePath().equals(user.getImageFile().getImagePath())) {
                values.put(COLUMN_PHOTO, user.getImageFile().getImagePath());
            }

            // lastupdate is always in values, so the update touches the row whenever it exists,
            // and the message below is posted even when no profile field changed.
            values.put(COLUMN_LASTUPDATE, user.getLastUpdate());

            if(db.update(TABLE_USERS,
                    values,
                    COLUMN_ID + " = ?",
                    new String[]{user.getId()}) > 0 && !isTransaction()) {
                Messenger.sendMessage(Messenger.MESSAGE_DB_USERS);
            }
        }
    }

    /**
     * The loop moves the cursor itself, so readUserFromCursor leaves it open and it is closed
     * here; an empty table gives an empty Vector.
     */
    public Collection<User> getAllUsers() {
        Collection<User> users = new Vector<User>();
        Cursor cursor = db.query(TABLE_USERS, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            users.add(readUserFromCursor(cursor));
        }
        cursor.close();

        return users;
    }

    /**
     * A message is posted only when a row was actually deleted and no transaction is open.
     */
    public void removeUserByID(String id) {
        if(db.delete(TABLE_USERS,
                COLUMN_ID + " = ?",
                new String[]{id}) > 0 && !isTransaction()) {
            Messenger.sendMessage(Messenger.MESSAGE_DB_USERS);
        }
    }

    @Override
    public void removeUserByJID(String jid) {
        if(db.delete(TABLE_USERS,
                COLUMN_JID + " = ?",
                new String[]{jid}) > 0 && !isTransaction()) {
            Messenger.sendMessage(Messenger.MESSAGE_DB_USERS);
        }
    }

    /**
     * Always returns a non-null Location; when no row for the user is newer than the offline
     * cutoff, latitude, longitude and accuracy keep Location's defaults.
     */
    public Location getLocationByUserID(String userId) {
        Location location = new Location("MEMORY_LOCATION_PROVIDER");
        
        // The cutoff is in milliseconds because the configured timeout is multiplied by 1000: with
        // a timeout of 300 and a current time of 1,000,000 ms the cutoff is 700,000, and rows
        // stamped earlier are ignored.
        long systemTime = new Date().getTime() - App.getConfig().getOfflineUserTimeout() * 1000;
        Cursor cursor = db.query(TABLE_LOCATIONS,
                new String[] {COLUMN_LA, COLUMN_LO, COLUMN_AC},
                COLUMN_ID + " = ? AND " + COLUMN_LASTUPDATE + " >= ?",
                new String[] {userId, String.valueOf(systemTime)},
                null,
                null,
                null);
        if (cursor.moveToFirst()) {
            double la = cursor.getDouble(cursor.getColumnIndex(COLUMN_LA));
            double ln = cursor.getDouble(cursor.getColumnIndex(COLUMN_LO));
            // Accuracy is read as a float because Location.setAccuracy takes a float.
            float ac = cursor.getFloat(cursor.getColumnIndex(COLUMN_AC));
            
            location.setLatitude(la);
            location.setLongitude(ln);
            location.setAccuracy(ac);
        }
        cursor.close();
        
        return location;
    }

    /**
     * Returns every Locations row newer than the cutoff; the query does not consult the Friendship
     * table. Values are read by position, following the projection order la, lo, ac.
     */
    @Override
    public Vector<Location> getFriendsLocations() {
        Vector<Location> locations = new Vector<Location>();
        long systemTime = new Date().getTime() - App.getConfig().getOfflineUserTimeout() * 1000;
        Cursor cursor = db.query(TABLE_LOCATIONS,
                new String[] {COLUMN_LA, COLUMN_LO, COLUMN_AC},
                COLUMN_LASTUPDATE + " >= ?",
                new String[] {String.valueOf(systemTime)},
                null,
                null,
                null);
        while (cursor.moveToNext()) {
            Location location = new Location("");
            location.setLatitude(cursor.getDouble(0));
            location.setLongitude(cursor.getDouble(1));
            location.setAccuracy(cursor.getFloat(2));

            locations.add(location);
        }
        cursor.close();

        return locations;
    }

    /**
     * Returns the place id from the user's recent location row, or "0" when there is no row or it
     * is older than the offline cutoff.
     */
    public String getPlaceIdByUserID(String id) {
        String placeId = "0";
        long systemTime = new Date().getTime() - App.getConfig().getOfflineUserTimeout() * 1000;
        Cursor cursor = db.query(TABLE_LOCATIONS,
                new String[] {COLUMN_PLACEID},
                COLUMN_ID + " = ? AND " + COLUMN_LASTUPDATE + " >= ?",
                new String[] {id, String.valueOf(systemTime)},
                null,
                null,
                null);
        if (cursor.moveToFirst()) {
            placeId = cursor.getString(0);
        }
        cursor.close();
        return placeId;
    }

    /**
     * Deleting before inserting keeps one row per id, since id is the primary key and a second
     * insert for the same id would fail. Outside a transaction this can post two messages: one
     * from removeLocation and one from the insert.
     */
    public void addLocation(String id, RenrenixLocation location) {
        removeLocation(id);
        ContentValues locationsValues = new ContentValues();
        locationsValues.put(COLUMN_ID, id);
        locationsValues.put(COLUMN_LA, location.getLa());
        locationsValues.put(COLUMN_LO, location.getLo());
        locationsValues.put(COLUMN_AC, location.getAccuracy());
        locationsValues.put(COLUMN_PLACEID, location.getPlaceId());
        // The timestamp is moved back by the reported age: a secAgo of 60 gives now minus 60,000
        // ms, so with a 300-second timeout the location stays visible for about four more minutes.
        locationsValues.put(COLUMN_LASTUPDATE,
                new Date().getTime() - location.getSecAgo() * 1000);

        if(db.insert(TABLE_LOCATIONS,
                null,
                locationsValues) != -1 && !isTransaction()) {
            Messenger.sendMessage(Messenger.MESSAGE_DB_USERS);
        }
    }

    public void removeLocation(String id) {
        if(db.delete(TABLE_LOCATIONS,
                COLUMN_ID + " = ?",
                new String[]{id}) > 0 && !isTransaction()) {
            Messenger.sendMessage(Messenger.MESSAGE_DB_USERS);
        }
    }

    /**
     * Updates each user in place and returns the same collection; each user costs two queries, and
     * both apply the offline cutoff.
     */
    public Collection<User> fillLocation(Collection<User> users) {
        for (Iterator<User> iterator = users.iterator(); iterator.hasNext(); ) {
            User user = iterator.next();
            user.setLocation(getLocationByUserID(user.getId()));
            user.setCheckInNow(getPlaceIdByUserID(user.getId()));
        }
        return users;
    }

    /**
     * Unlike the other location reads, this one applies no time cutoff, and a location row with no
     * matching Users row adds getUserByID's null result to the collection.
     */
    public Collection<User> getUsersByPlaceId(String placeId) {
        Collection<User> users = new Vector<User>();
        Cursor cursor = db.query(
                TABLE_LOCATIONS,
                new String[] {COLUMN_ID},
                COLUMN_PLACEID + " = ?",
                new String[] {placeId},
                null,
                null,
                null);
        while (cursor.moveToNext()) {
            String userId = cursor.getString(0);
            users.add(getUserByID(userId));
        }
        cursor.close();

        return users;
    }

    /**
     * Friendship rows whose id has no Users row are skipped, so the result can be shorter than
     * countFriendsByStatus gives for the same status.
     */
    public Vector<User> getFriendsByStatus(String status) {
        Vector<User> users = new Vector<User>();
        Cursor cursor = db.query(
                TABLE_FRIENDSHIP,
                new String[] {COLUMN_ID},
                COLUMN_STATUS + " = ?",
                new String[] {status},
                null,
                null,
                null);
        while (cursor.moveToNext()) {
            String id = cursor.getString(0);
            User user = getUserByID(id);
            if(user != null) {
                users.add(user);
            }
        }
        cursor.close();

        return users;
    }

    /**
     * getFriendStatus returns null when there is no Friendship row, and the isEnumValue check runs
     * before FriendStatus.valueOf, which throws on text that names no constant. Only approve and
     * blocked return true, so a blocked user counts as a friend here.
     */
    @Override
    public boolean isFriend(String userId) {
        String friendStatud = getFriendStatus(userId);
        if(RenrenixUtils.isEnumValue(FriendStatus.class, friendStatud)) {
            FriendStatus friend = FriendStatus.valueOf(friendStatud);
            if (FriendStatus.approve.equals(friend) ||
                    FriendStatus.blocked.equals(friend)) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public int countFriendsByStatus(String status) {
        int count = 0;
        // The status is bound as a parameter and only the table and column names are concatenated;
        // DBUtils.getIntValue reads column 0 of the single COUNT(*) row.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM `" +
                TABLE_FRIENDSHIP + "`" +
                " WHERE `" + COLUMN_STATUS + "` = ?",
                new String[] {status});
        count = DBUtils.getIntValue(cursor, 0);
        return count;
    }

    /**
     * Removes every friendship with this status, and one message is posted for the whole batch.
     */
    @Override
    public void removeFriendsByStatus(String status) {
        if(db.delete(TABLE_FRIENDSHIP,
                COLUMN_STATUS + " = ?",
                new String[]{status}) > 0 && !isTransaction()) {
            Messenger.sendMessage(Messenger.MESSAGE_DB_USERS);
        }
    }

    @Override
    public void removeFriendByID(String id) {
        if(db.delete(TABLE_FRIENDSHIP,
                COLUMN_ID + " = ?",
                new String[]{id}) > 0 && !isTransaction()) {
            Messenger.sendMessage(Messenger.MESSAGE_DB_USERS);
        }
    }

    /**
     * Replace semantics: any existing row for the id is deleted first so the primary-key insert
     * succeeds, so calling this twice for the same id leaves only the second status.
     */
    @Override
    public void addFriend(String id, String status) {
        removeFriendByID(id);
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(COLUMN_STATUS, status);
        if(db.insert(TABLE_FRIENDSHIP,
                null,
                values) != -1 && !isTransaction()) {
            Messenger.sendMessage(Messenger.MESSAGE_DB_USERS);
        }
    }

    @Override
    public String getFriendStatus(String userId) {
        String status = null;
        Cursor cursor = db.query(
                TABLE_FRIENDSHIP,
                new String[] {COLUMN_STATUS},
                COLUMN_ID + " = ?",
                new String[] {userId},
                null,
                null,
                null);
        if (cursor.moveToFirst()) {
            status = cursor.getString(0);
        }
        cursor.close();
        return status;
    }

    /**
     * Works like readPlaceFromCursor in PlacesAdapterV1: a cursor that is already on a row is read
     * in place and left open for the caller's loop.
     */
    public User readUserFromCursor(Cursor cursor) {
        User user = null;
        // A cursor that has not been moved yet is positioned and closed here
        boolean ext = cursor.isBeforeFirst();
        if (!ext || cursor.moveToFirst()) {
            String id = cursor.getString(cursor.getColumnIndex(UsersAdapterV1.COLUMN_ID));
            String jid = cursor.getString(cursor.getColumnIndex(UsersAdapterV1.COLUMN_JID));
            String name = cursor.getString(cursor.getColumnIndex(UsersAdapterV1.COLUMN_NAME));
            String first = cursor.getString(cursor.getColumnIndex(UsersAdapterV1.COLUMN_FIRST));
            String last = cursor.getString(cursor.getColumnIndex(UsersAdapterV1.COLUMN_LAST));
            String sex = cursor.getString(cursor.getColumnIndex(UsersAdapterV1.COLUMN_SEX));
            String birth = cursor.getString(cursor.getColumnIndex(UsersAdapterV1.COLUMN_BIRTHDAY));
            String photo = cursor.getString(cursor.getColumnIndex(UsersAdapterV1.COLUMN_PHOTO));
            String phone = cursor.getString(cursor.getColumnIndex(UsersAdapterV1.COLUMN_PHONE));
            long lastupdate = cursor.getLong(cursor.getColumnIndex(UsersAdapterV1.COLUMN_LASTUPDATE));
            // All columns are read before closing, because a closed cursor can no longer be read.
            if (ext) {
                cursor.close();
            }
            user = new User(id, name, jid, first, last, Sex.valueOf(sex), birth, photo, null, phone);
            user.setLastUpdate(lastupdate);
        } else {
            // Reached only for a fresh cursor with no rows, so the method returns null.
            cursor.close();
        }
        return user;
    }
}
