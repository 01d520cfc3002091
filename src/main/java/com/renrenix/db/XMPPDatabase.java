/*
 * Opens chats.db through AdaptableDatabase and hands out its XMPPDatabaseAdapter from one lazily
 * created instance.
 */
package com.renrenix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.renrenix.App;
import com.renrenix.db.adapters.XMPPDatabaseAdapter;
import com.renrenix.db.adapters.XMPPDatabaseAdapterV1;

public class XMPPDatabase extends AdaptableDatabase<XMPPDatabaseAdapter> {

    private static final int DB_VERSION = 1;

    public static final String DB_NAME = "chats.db";

    private static XMPPDatabase instance;

    public XMPPDatabase(Context context) {
        super(context, DB_NAME, DB_VERSION);
    }

    @Override
    protected XMPPDatabaseAdapter selectAdapter(SQLiteDatabase database, int version) {
        XMPPDatabaseAdapterV1 adapter;
        // Both branches build XMPPDatabaseAdapterV1, so every version gets the same adapter.
        switch (version) {
            case DB_VERSION :
                adapter = new XMPPDatabaseAdapterV1(database);
                break;
            default :
                adapter = new XMPPDatabaseAdapterV1(database);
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
    public static XMPPDatabaseAdapter instance() {
        if (instance == null) {
            instance = new XMPPDatabase(App.getAppContext());
        }
        return instance.getAdapter();
    }
}
