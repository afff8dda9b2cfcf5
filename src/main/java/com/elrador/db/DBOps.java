/*
 * Base for persistable records, routing insert, update and delete through the DBServer singleton
 * and keeping a deleted flag. save chooses insert or update from the subclass's isNewEntry. A
 * successful insert calls wasInserted so the subclass can record its new state. The static read
 * helpers turn rows into subclass instances and call processAfterHydration on each, which sets
 * doneWithPersist. After a successful delete, save throws.
 */
package com.elrador.db;

import java.sql.PreparedStatement;
import java.util.List;

public abstract class DBOps {
  /**
   * Set only from delete's result; once true, save refuses with IllegalStateException.
   */
  private boolean isDeleted;

  public DBOps() {
    isDeleted = false;
  }
  
  public abstract boolean isNewEntry();

  public abstract void wasInserted();

  public synchronized boolean save() {
    if (isDeleted) {
      throw new IllegalStateException("Attempting to save a deleted object!");
    }
    if (isNewEntry()) {
      return insert();
    }
    return update();
  }

  public boolean insert() {
    // Passes false, so DBServer does its cache refresh by default.
    return insert(false);
  }

  public synchronized boolean insert(boolean skipCacheRefresh) {
    boolean success = DBServer.getInstance().insert(this, skipCacheRefresh,
        "error inserting " + toString());
    if(success) {
      wasInserted();
    }
    return success;
  }

  public synchronized boolean delete() {
    // Takes DBServer's result, so a failed delete leaves the object saveable.
    isDeleted = DBServer.getInstance().delete(this, "error deleting " + toString());
    return isDeleted;
  }

  public synchronized boolean update() {
    return DBServer.getInstance().update(this, "error updating " + toString());
  }

  protected static <T extends DBOps> T read(Class<T> clazz, PreparedStatement stmt, String msg,
      Object... args) {
    T item = DBServer.getInstance().read(clazz, stmt, msg, args);
    if (item != null) {
      item.processAfterHydration();
    }
    return item;
  }
  
  protected static <T extends DBOps> List<T> readList(Class<T> clazz, PreparedStatement stmt, String msg,
      Object... args) {
    List<T> items = DBServer.getInstance().readList(clazz, stmt, msg, args);
    // A null list from DBServer is passed back as null, not as an empty list.
    if (items != null) {
      for (T item : items) {
        item.processAfterHydration();
      }
    }
    return items;
  }

  protected static <T extends DBOps> List<T> readList(Class<T> clazz, String sql, String msg,
      Object... args) {
    List<T> items = DBServer.getInstance().readList(clazz, sql, msg, args);
    if (items != null) {
      for (T item : items) {
        item.processAfterHydration();
      }
    }
    return items;
  }

  protected void processAfterHydration() {
    this.doneWithPersist = true;
  }

  /**
   * False for objects built in code; set to true only for objects loaded through the read helpers.
   */
  protected boolean doneWithPersist = false;
}
