package com.elrador.db;

/**
 * A database object with a generated id; it has no row while the id is below 1.
 */
public abstract class IdentifiableDatabaseObject extends DBOps {
  protected long id;

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  @Override
  public boolean isNewEntry() {
    return id < 1;
  }

  /**
   * The insert has already set the generated id.
   */
  @Override
  public void wasInserted() {
  }
}
