/*
 * SQLiteOpenHelper base that keeps one open writable database and one lazily chosen schema
 * adapter. Subclasses pick the adapter for a version in selectAdapter and handle upgrades in
 * switchAdapter.
 */
package com.renrenix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrenix.db.adapters.BaseDatabaseAdapter;

public abstract class AdaptableDatabase<T extends BaseDatabaseAdapter> extends SQLiteOpenHelper {

    private Boolean locker = false;

    private T adapter;

    private SQLiteDatabase database;

    private int dbVersion;

    public AdaptableDatabase(Context context, String name, int version) {
        super(context, name, null, version);
        dbVersion = version;
        // Opening at construction makes the helper run onCreate or onUpgrade right away.
        getWritableDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        synchronized (locker) {
            // A closed or missing connection is reopened; otherwise every call shares the same
            // one.
            if (database == null || !database.isOpen()) {
                database = super.getWritableDatabase();
            }
            return database;
        }
    }

    public T getAdapter() {
        return getAdapter(getWritableDatabase());
    }

    protected T getAdapter(SQLiteDatabase database) {
        // The first adapter built is cached, so later database arguments are ignored.
        if (adapter == null) {
            adapter = selectAdapter(database, dbVersion);
        }
        return adapter;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate receives the database being created; the adapter built on it is the one cached.
        getAdapter(db).create();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switchAdapter(db, oldVersion, newVersion);
    }

    protected abstract T selectAdapter(SQLiteDatabase db, int version);

    protected abstract void switchAdapter(SQLiteDatabase db, int oldVersion, int newVersion);

}
