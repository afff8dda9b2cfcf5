/*
 * Holds the process's single H2 connection and a Persist mapper over it, and turns reads and
 * writes of mapped objects into plain results. Every operation goes through run, which serializes
 * access to the one connection and turns an SQLException into a logged message plus a fallback
 * value. So callers see null, an empty list or false instead of an exception.
 */
package com.elrador.db;

import com.elrador.configuration.AppSettings;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.sf.persist.Persist;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The embedded H2 database in the data folder. Its schema is created on first use.
 */
public class DBServer {
  private static Log log = LogFactory.getLog(DBServer.class);

  private static DBServer instance;

  private final Connection connection;
  private final Persist persist;

  public static synchronized DBServer getInstance() {
    if (instance == null) {
      instance = new DBServer();
    }
    return instance;
  }

  /**
   * Runs on the first getInstance call, so the schema script runs once per process, each time the
   * program starts.
   */
  private DBServer() {
    File file = new File(AppSettings.getDataFolder(), "database");
    try {
      connection = DriverManager.getConnection("jdbc:h2:" + file.getAbsolutePath());
      try (Statement stmt = connection.createStatement()) {
        stmt.execute("RUNSCRIPT FROM 'classpath:/com/elrador/db/schema.sql'");
      }
    } catch (SQLException e) {
      // The failure is unchecked, so it reaches whoever first calls getInstance.
      throw new IllegalStateException("Cannot open the database " + file, e);
    }
    persist = new Persist(connection);
  }

  public PreparedStatement prepare(String sql) throws SQLException {
    return connection.prepareStatement(sql);
  }

  /**
   * The first mapped row, or null both when no row matches and when the query fails.
   */
  public <T> T read(Class<T> clazz, String sql, String msg, Object... args) {
    List<T> items = readList(clazz, sql, msg, args);
    return items.isEmpty() ? null : items.get(0);
  }

  public <T> T read(Class<T> clazz, PreparedStatement stmt, String msg, Object... args) {
    List<T> items = readList(clazz, stmt, msg, args);
    return items.isEmpty() ? null : items.get(0);
  }

  /**
   * The statement is closed once read.
   */
  public <T> List<T> readList(Class<T> clazz, PreparedStatement stmt, String msg,
      Object... args) {
    return run(() -> {
      // The try-with-resources closes the statement whether the read succeeds or throws.
      try (PreparedStatement s = stmt) {
        return persist.readList(clazz, s, args);
      }
    }, new ArrayList<T>(), msg);
  }

  public <T> List<T> readList(Class<T> clazz, String sql, String msg, Object... args) {
    // prepare runs inside run, so malformed SQL is logged under msg and gives an empty list; the
    // inner readList enters run again, which works because synchronized locks are reentrant.
    return run(() -> readList(clazz, prepare(sql), msg, args), new ArrayList<T>(), msg);
  }

  /**
   * No cache is kept, so skipCacheRefresh has nothing to skip.
   */
  public boolean insert(Object object, boolean skipCacheRefresh, String msg) {
    return run(() -> persist.insert(object) > 0, false, msg);
  }

  public boolean update(Object object, String msg) {
    return run(() -> persist.update(object) > 0, false, msg);
  }

  public boolean delete(Object object, String msg) {
    return run(() -> persist.delete(object) > 0, false, msg);
  }

  public boolean executeUpdate(String sql, String msg, Object... args) {
    // Any update count counts as success, zero rows included; only an SQLException gives false.
    return run(() -> persist.executeUpdate(sql, args) >= 0, false, msg);
  }

  /**
   * Lets the lambdas passed to run throw SQLException, which java.util.function types do not
   * allow.
   */
  private interface Work<T> {
    T run() throws SQLException;
  }

  /**
   * Runs work under the database lock; on an SQLException logs msg and returns failed.
   */
  private synchronized <T> T run(Work<T> work, T failed, String msg) {
    try {
      return work.run();
    } catch (SQLException e) {
      log.error(msg, e);
      return failed;
    }
  }
}
