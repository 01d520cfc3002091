/*
 * Base for SQLite table adapters that forwards transaction calls to an Android SQLiteDatabase and
 * keeps a flag, so subclasses can skip side effects while a transaction is open.
 */
package com.renrenix.db.adapters;

import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDatabaseAdapterV1 implements BaseDatabaseAdapter {

    protected SQLiteDatabase db;
    private boolean transaction = false;

    public BaseDatabaseAdapterV1(SQLiteDatabase db) {
        this.db = db;
    }

    @Override
    public void transactionStart() {
        transaction = true;
        db.beginTransaction();
    }

    @Override
    public void transactionCommit() {
        transaction = false;
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public void transactionRollback() {
        // Ending without setTransactionSuccessful makes SQLite roll the transaction back.
        transaction = false;
        db.endTransaction();
    }

    @Override
    public boolean isTransaction() {
        return transaction;
    }
}
