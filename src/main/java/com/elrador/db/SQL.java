package com.elrador.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Named queries whose statements come from DBServer's connection. GET_RECENT_FILE_BY_UPDATE_TIME
 * takes the row limit and GET_RECENT_FILE_BY_FILE_ID takes the file id, as parameters.
 */
public enum SQL {
  GET_QUOTA("SELECT * FROM Quota LIMIT 1"),
  GET_RECENT_FILE_BY_UPDATE_TIME("SELECT * FROM RecentFile ORDER BY lastModified DESC LIMIT ?"),
  GET_RECENT_FILE_BY_FILE_ID("SELECT * FROM RecentFile WHERE fileId = ?");

  private final String query;

  private SQL(String query) {
    this.query = query;
  }

  public String getQuery() {
    return query;
  }

  /**
   * A new statement on DBServer's connection; reading it closes it.
   */
  public PreparedStatement prepared() {
    try {
      return DBServer.getInstance().prepare(query);
    } catch (SQLException e) {
      // An unchecked wrapper, so callers need no SQLException handling.
      throw new IllegalStateException("Cannot prepare " + this, e);
    }
  }
}
