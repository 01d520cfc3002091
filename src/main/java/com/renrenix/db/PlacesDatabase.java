/*
 * Opens places.db through AdaptableDatabase and hands out its PlacesAdapter from one lazily
 * created instance.
 */
package com.renrenix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.renrenix.App;
import com.renrenix.db.adapters.PlacesAdapter;
import com.renrenix.db.adapters.PlacesAdapterV1;

public class PlacesDatabase extends AdaptableDatabase<PlacesAdapter> {

    private static final int DB_VERSION = 1;

    public static final String DB_NAME = "places.db";

    private static PlacesDatabase instance;

    public PlacesDatabase(Context context) {
        super(context, DB_NAME, DB_VERSION);
    }

    @Override
    protected PlacesAdapter selectAdapter(SQLiteDatabase database, int version) {
        PlacesAdapterV1 adapter;
        // Both branches build PlacesAdapterV1, so every version gets the same adapter.
        switch (version) {
            case DB_VERSION :
                adapter = new PlacesAdapterV1(database);
                break;
            default :
                adapter = new PlacesAdapterV1(database);
        }
        return adapter;
    }

    @Override
    protected void switchAdapter(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the adapter, not the database, creating the helper with the application context on
     * first call.
     */
    public static PlacesAdapter instance() {
        if (instance == null) {
            instance = new PlacesDatabase(App.getAppContext());
        }
        return instance.getAdapter();
    }
}
