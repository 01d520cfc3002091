/*
 * Contract for table adapters: create or drop their tables, and bracket database work in a
 * transaction.
 */
package com.renrenix.db.adapters;

public interface BaseDatabaseAdapter {
    public void create();

    public void drop();

    public void transactionStart();

    public void transactionCommit();

    public void transactionRollback();

    public boolean isTransaction();
}
