/*
 * Contract for storing Place records on top of the base adapter: lookup and removal by either id
 * or jid, an upsert, a full listing, and turning a cursor row into a Place.
 */
package com.renrenix.db.adapters;

import android.database.Cursor;

import com.renrenix.classes.Place;

import java.util.Collection;

public interface PlacesAdapter extends BaseDatabaseAdapter {
    public Place getPlaceByJID(String jid);

    public Place getPlaceByID(String id);

    public void addOrUpdate(Place user);

    public Collection<Place> getAllPlaces();

    public void removePlaceByID(String id);

    public void removePlaceByJID(String jid);

    public Place readPlaceFromCursor(Cursor c);

}
