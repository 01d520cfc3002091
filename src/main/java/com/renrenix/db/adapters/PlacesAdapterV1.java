/*
 * Stores Place records in a single SQLite table named Places, one row per id, with a unique jid.
 * Lookups build a query and hand the fresh cursor to readPlaceFromCursor, which moves it to the
 * first row, builds the Place and closes it, returning null when nothing matched. addOrUpdate
 * first reads the stored row by id, then either inserts a full row or updates only the columns
 * that differ, plus lastupdate. getAllPlaces steps the cursor itself instead, so the same reader
 * leaves it open for the loop to close.
 */
package com.renrenix.db.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renrenix.classes.Place;

import java.util.Collection;
import java.util.Vector;

public class PlacesAdapterV1 extends BaseDatabaseAdapterV1 implements PlacesAdapter {
    private static final String TABLE_PLACES = "Places";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_JID = "jid";
    private static final String COLUMN_CID = "cid";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_ADDRESS = "address";
    private static final String COLUMN_MAYOR = "mayor";
    private static final String COLUMN_LA = "latitude";
    private static final String COLUMN_LO = "longitude";
    private static final String COLUMN_LASTUPDATE = "lastupdate";

    /**
     * id is an integer primary key, but every id lookup, update and delete binds it as a string;
     * the column's integer affinity converts the bound text for the comparison.
     */
    private static final String CREATE_TABLE_PLACES =
            "CREATE TABLE IF NOT EXISTS `Places` (" +
                    "`id` INTEGER PRIMARY KEY  NOT NULL  UNIQUE, " +
                    "`jid` TEXT NOT NULL  UNIQUE, " +
                    "`cid` INTEGER, " +
                    "`name` TEXT, " +
                    "`address` TEXT, " +
                    "`mayor` TEXT, " +
                    "`latitude` DOUBLE DEFAULT 0, " +
                    "`longitude` DOUBLE DEFAULT 0, " +
                    "`lastupdate` INTEGER DEFAULT 0)";
    private static final String DROP_TABLE_PLACES =
            "DROP TABLE IF EXISTS `Places`";

    public PlacesAdapterV1(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public void create() {
        db.execSQL(CREATE_TABLE_PLACES);
    }

    @Override
    public void drop() {
        db.execSQL(DROP_TABLE_PLACES);
    }

    /**
     * Returns null when no row has this jid; readPlaceFromCursor closes the fresh cursor in both
     * cases.
     */
    public Place getPlaceByJID(String jid) {
        Cursor cursor = db.query(TABLE_PLACES,
                null,
                COLUMN_JID + " = ?",
                new String[]{jid},
                null,
                null,
                null);
        return readPlaceFromCursor(cursor);
    }

    /**
     * Same path as getPlaceByJID, keyed on id; for example, id "42" matches the row whose integer
     * id is 42.
     */
    public Place getPlaceByID(String id) {
        Cursor cursor = db.query(TABLE_PLACES,
                null,
                COLUMN_ID + " = ?",
                new String[]{id},
                null,
                null,
                null);
        return readPlaceFromCursor(cursor);
    }

    /**
     * The id alone decides between insert and update, so inserting a Place whose jid already
     * belongs to another id breaks the unique jid constraint; db.insert then returns -1 and
     * nothing is written.
     */
    public void addOrUpdate(Place place) {
        Place dbPlace = getPlaceByID(place.getId());
        ContentValues values = new ContentValues();

        if (dbPlace == null) {
            values.put(COLUMN_ID, place.getId());
            values.put(COLUMN_JID, place.getJID());
            values.put(COLUMN_CID, place.getCategoryId());
            values.put(COLUMN_NAME, place.getName());
            values.put(COLUMN_ADDRESS, place.getAddress());
            values.put(COLUMN_MAYOR, place.getMayorId());
            values.put(COLUMN_LA, place.getLatitude());
            values.put(COLUMN_LO, place.getLongitude());
            values.put(COLUMN_LASTUPDATE, place.getLastUpdate());

            db.insert(TABLE_PLACES, null, values);
        } else {
            // Only columns whose value changed are written. The stored jid is never null; the other
            // text columns may be null and are compared with changed.
            if (!dbPlace.getJID().equals(place.getJID())) {
                values.put(COLUMN_JID, place.getJID());
            }
            if (changed(dbPlace.getCategoryId(), place.getCategoryId())) {
                values.put(COLUMN_CID, place.getCategoryId());
            }
            if (changed(dbPlace.getName(), place.getName())) {
                values.put(COLUMN_NAME, place.getName());
            }
            if (changed(dbPlace.getAddress(), place.getAddress())) {
                values.put(COLUMN_ADDRESS, place.getAddress());
            }
            if (changed(dbPlace.getMayorId(), place.getMayorId())) {
                values.put(COLUMN_MAYOR, place.getMayorId());
            }
            // Coordinates are compared exactly with !=, so any difference, however small, rewrites
            // the column.
            if (dbPlace.getLatitude() != place.getLatitude()) {
                values.put(COLUMN_LA, place.getLatitude());
            }
            if (dbPlace.getLongitude() != place.getLongitude()) {
                values.put(COLUMN_LO, place.getLongitude());
            }

            // lastupdate is always written, so the update runs even when no other column differs.
            values.put(COLUMN_LASTUPDATE, place.getLastUpdate());

            db.update(TABLE_PLACES, values, COLUMN_ID + " = ?",
                    new String[]{place.getId()});
        }
    }

    /**
     * Null-aware inequality: null vs null is unchanged, null vs "x" is changed, "x" vs null is
     * changed through equals(null), and "x" vs "x" is unchanged.
     */
    private static boolean changed(Object stored, Object given) {
        return stored == null ? given != null : !stored.equals(given);
    }

    /**
     * moveToNext moves the cursor off its before-first position, so readPlaceFromCursor reads the
     * current row and leaves the cursor open; it is closed here after the loop. An empty table
     * gives an empty Vector.
     */
    public Collection<Place> getAllPlaces() {
        Collection<Place> places = new Vector<Place>();
        Cursor cursor = db.query(TABLE_PLACES, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            places.add(readPlaceFromCursor(cursor));
        }
        cursor.close();

        return places;
    }

    public void removePlaceByID(String id) {
        db.delete(TABLE_PLACES,
                COLUMN_ID + " = ?",
                new String[]{id});
    }

    @Override
    public void removePlaceByJID(String jid) {
        db.delete(TABLE_PLACES,
                COLUMN_JID + " = ?",
                new String[]{jid});
    }

    /**
     * isBeforeFirst selects between two modes: a fresh cursor is moved to its first row and closed
     * here, while a cursor already on a row is read in place and left open for its owner.
     */
    public Place readPlaceFromCursor(Cursor cursor) {
        Place place = null;
        // A cursor that has not been moved yet is positioned and closed here
        boolean ext = cursor.isBeforeFirst();
        if (!ext || cursor.moveToFirst()) {
            String id = cursor.getString(cursor.getColumnIndex(PlacesAdapterV1.COLUMN_ID));
            String jid = cursor.getString(cursor.getColumnIndex(PlacesAdapterV1.COLUMN_JID));
            // cid is declared INTEGER but read as text, matching the String handed to
            // setCategoryId.
            String categoryId = cursor.getString(cursor.getColumnIndex(PlacesAdapterV1.COLUMN_CID));
            String name = cursor.getString(cursor.getColumnIndex(PlacesAdapterV1.COLUMN_NAME));
            String address = cursor.getString(cursor.getColumnIndex(PlacesAdapterV1.COLUMN_ADDRESS));
            String mayorId = cursor.getString(cursor.getColumnIndex(PlacesAdapterV1.COLUMN_MAYOR));

            double lat = cursor.getDouble(cursor.getColumnIndex(PlacesAdapterV1.COLUMN_LA));
            double lon = cursor.getDouble(cursor.getColumnIndex(PlacesAdapterV1.COLUMN_LO));

            long lastupdate = cursor.getLong(cursor.getColumnIndex(PlacesAdapterV1.COLUMN_LASTUPDATE));

            // All columns are read before closing, because a closed cursor can no longer be read.
            if (ext) {
                cursor.close();
            }
            place = new Place(id, name, jid, lat, lon);
            place.setLastUpdate(lastupdate);
            place.setAddress(address);
            place.setCategoryId(categoryId);
            place.setMayorId(mayorId);
        } else {
            // Reached only for a fresh cursor with no rows, so the method returns null.
            cursor.close();
        }
        return place;
    }
}
