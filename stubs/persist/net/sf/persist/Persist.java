/*
 * Maps beans to rows over the given connection, using the properties found by getColumns. readList
 * sets only result columns whose label matches a property, reading each as the property's wrapper
 * type and skipping nulls. insert writes every column but id and then sets the generated key.
 * update binds id last for its WHERE clause, and delete binds only id.
 */
package net.sf.persist;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.invoke.MethodType;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.persist.annotations.NoColumn;
import net.sf.persist.annotations.Table;

/**
 * Stand-in for the Persist ORM, which no registry serves: maps rows to objects over a JDBC
 * connection. A table is the class's @Table name, else its simple name; its columns are the
 * public getter/setter pairs not marked @NoColumn, by property name; id is the generated key.
 */
public class Persist {
  private static final String ID = "id";

  private final Connection connection;

  public Persist(Connection connection) {
    this.connection = connection;
  }

  public <T> List<T> readList(Class<T> clazz, PreparedStatement stmt, Object... params)
      throws SQLException {
    Map<String, PropertyDescriptor> columns = getColumns(clazz);
    setParameters(stmt, params);
    List<T> items = new ArrayList<T>();
    try (ResultSet rs = stmt.executeQuery()) {
      ResultSetMetaData meta = rs.getMetaData();
      while (rs.next()) {
        T item = clazz.getDeclaredConstructor().newInstance();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
          PropertyDescriptor column = columns.get(meta.getColumnLabel(i).toLowerCase());
          Object value = column == null ? null
              : rs.getObject(i, MethodType.methodType(column.getPropertyType()).wrap().returnType());
          if (value != null) {
            column.getWriteMethod().invoke(item, value);
          }
        }
        items.add(item);
      }
    } catch (ReflectiveOperationException e) {
      throw new SQLException(e);
    }
    return items;
  }

  /**
   * Inserts every column but id, then sets the generated key on the object.
   */
  public int insert(Object object) throws SQLException {
    Map<String, PropertyDescriptor> columns = getColumns(object.getClass());
    PropertyDescriptor id = columns.remove(ID);
    String sql = "INSERT INTO " + getTable(object.getClass()) + " ("
        + String.join(", ", columns.keySet()) + ") VALUES ("
        + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")";
    try (PreparedStatement stmt = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
      setParameters(stmt, getValues(object, columns, null));
      int count = stmt.executeUpdate();
      try (ResultSet keys = stmt.getGeneratedKeys()) {
        if (keys.next()) {
          id.getWriteMethod().invoke(object, keys.getLong(1));
        }
      }
      return count;
    } catch (ReflectiveOperationException e) {
      throw new SQLException(e);
    }
  }

  public int update(Object object) throws SQLException {
    Map<String, PropertyDescriptor> columns = getColumns(object.getClass());
    PropertyDescriptor id = columns.remove(ID);
    return executeUpdate("UPDATE " + getTable(object.getClass()) + " SET "
        + String.join(" = ?, ", columns.keySet()) + " = ? WHERE id = ?",
        getValues(object, columns, id));
  }

  public int delete(Object object) throws SQLException {
    PropertyDescriptor id = getColumns(object.getClass()).get(ID);
    return executeUpdate("DELETE FROM " + getTable(object.getClass()) + " WHERE id = ?",
        getValues(object, new LinkedHashMap<String, PropertyDescriptor>(), id));
  }

  public int executeUpdate(String sql, Object... params) throws SQLException {
    try (PreparedStatement stmt = connection.prepareStatement(sql)) {
      setParameters(stmt, params);
      return stmt.executeUpdate();
    }
  }

  private static void setParameters(PreparedStatement stmt, Object[] params) throws SQLException {
    for (int i = 0; i < params.length; i++) {
      stmt.setObject(i + 1, params[i]);
    }
  }

  /**
   * The values of the given columns, followed by the value of last when it is not null.
   */
  private static Object[] getValues(Object object, Map<String, PropertyDescriptor> columns,
      PropertyDescriptor last) throws SQLException {
    List<Object> values = new ArrayList<Object>();
    try {
      for (PropertyDescriptor column : columns.values()) {
        values.add(column.getReadMethod().invoke(object));
      }
      if (last != null) {
        values.add(last.getReadMethod().invoke(object));
      }
    } catch (ReflectiveOperationException e) {
      throw new SQLException(e);
    }
    return values.toArray();
  }

  private static String getTable(Class<?> clazz) {
    Table table = clazz.getAnnotation(Table.class);
    return table == null ? clazz.getSimpleName() : table.name();
  }

  /**
   * Columns by lower-case property name.
   */
  private static Map<String, PropertyDescriptor> getColumns(Class<?> clazz) throws SQLException {
    Map<String, PropertyDescriptor> columns = new LinkedHashMap<String, PropertyDescriptor>();
    try {
      for (PropertyDescriptor p : Introspector.getBeanInfo(clazz).getPropertyDescriptors()) {
        if (p.getReadMethod() != null && p.getWriteMethod() != null
            && !p.getReadMethod().isAnnotationPresent(NoColumn.class)) {
          columns.put(p.getName().toLowerCase(), p);
        }
      }
    } catch (IntrospectionException e) {
      throw new SQLException(e);
    }
    return columns;
  }
}
