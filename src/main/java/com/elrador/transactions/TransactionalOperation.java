package com.elrador.transactions;

import com.elrador.db.IdentifiableDatabaseObject;

import java.util.Hashtable;

/**
 * An operation recorded in the database while it runs.
 */
public abstract class TransactionalOperation extends IdentifiableDatabaseObject {

    protected Hashtable otherProperties;

    public Hashtable getOtherProperties() {
        return otherProperties;
    }

    public void setOtherProperties(Hashtable otherProperties) {
        this.otherProperties = otherProperties;
    }

    public abstract void doOperation() throws Exception;

    /**
     * Records the operation, runs it and removes the record; a failure is passed on.
     */
    public void run() throws Exception
    {
        save();
        try {
            doOperation();
        } finally {
            delete();
        }
    }
}
