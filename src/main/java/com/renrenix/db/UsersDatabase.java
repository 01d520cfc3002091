/*
 * Opens users.db through AdaptableDatabase and hands out its UsersAdapter from one lazily created
 * instance.
 */
package com.renrenix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.renrenix.App;
import com.renrenix.db.adapters.UsersAdapter;
import com.renrenix.db.adapters.UsersAdapterV1;

public class UsersDatabase extends AdaptableDatabase<UsersAdapter> {

    private static final int DB_VERSION = 1;

    public static final String DB_NAME = "users.db";

    private static UsersDatabase instance;

    public UsersDatabase(Context context) {
        super(context, DB_NAME, DB_VERSION);
    }

    @Override
    protected UsersAdapter selectAdapter(SQLiteDatabase database, int version) {
        UsersAdapterV1 adapter;
        // Both branches build UsersAdapterV1, so every version gets the same adapter.
        switch (version) {
            case DB_VERSION :
                adapter = new UsersAdapterV1(database);
                break;
            default :
                adapter = new UsersAdapterV1(database);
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
    public static UsersAdapter instance() {
        if (instance == null) {
            instance = new UsersDatabase(App.getAppContext());
        }
        return instance.getAdapter();
    }

}
