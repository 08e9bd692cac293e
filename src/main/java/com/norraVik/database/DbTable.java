/*
 * Base for the tables kept in the database that CCDatabaseManager provides. A subclass passes its
 * table name, create statement, positional insert statement, schema version and owner key, and
 * this class takes the writable and readable handles from that manager. ensureTable first asks
 * DbUpgrader to drop the table when the stored version for the owner differs, then runs the create
 * statement, so an outdated table comes back empty. Writes go through execWrite and reads through
 * queryWithWhere or rawQuery; each one logs when called off the thread whose id is
 * CoService.mainThreadId, but still runs.
 */
package com.norraVik.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;

/**
 * 存放数据用的表的基类.
 * <p>
 * 读写连接来源于CCDatabaseManager.
 * </p>
 */
public class DbTable {
  /**
   * Package-visible so that subclasses can wrap their statements in this manager's
   * beginTransaction/endTransaction pair.
   */
  CCDatabaseManager connection = null;
  private SQLiteDatabase writeDb = null;
  private SQLiteDatabase readDb = null;
  private String tableName = null;
  private String createSql = null;
  private String ownerName = null;
  private int version = 0;
  private String insertSql = null;

  // ----- 列索引是否已读取. -----
  private boolean initialized = false;

  // ---------------------------------------------------------------------------------

  DbTable() {
  }

  DbTable(CCDatabaseManager connection, String tableName, String createSql, String insertSql, int version, String ownerName) {
    init(connection, tableName, createSql, insertSql, version, ownerName);
  }

  /**
   * Both database handles are fetched once here and start as null, so init must run before any
   * read or write.
   */
  void init(CCDatabaseManager connection, String tableName, String createSql, String insertSql, int version, String ownerName) {
    this.connection = connection;
    this.tableName = tableName;
    this.createSql = createSql;
    this.insertSql = insertSql;
    this.ownerName = ownerName;
    this.version = version;

    writeDb = connection.getWritableDb();
    readDb = connection.getReadableDb();
  }

  public void ensureTable() {
    // The drop must come before the create: when the owner's stored version differs, the old table
    // is removed and the create statement below builds the new layout.
    DbUpgrader.upgradeTable(this.tableName, this.ownerName, this.version);
    this.execWrite(this.createSql, null);
  }

  public void dropTable() {
    this.execWrite("drop table if exists " + this.tableName, null);
  }

  public void clearTable() {
    this.execWrite("delete from " + this.tableName, null);
  }

  // ----------------------------------------------------------------------------------------------------------------------

  /**
   * 插入一行数据, 注意, value必须与创建表时所写的顺序匹配.
   */
  boolean insertRow(Object... values) {
    // The values bind by position to the ? markers of insertSql. For example, DraftDb's five
    // markers take hashKey, pureText, originalText, editTime and content in that order. The result
    // is execWrite's success flag.
    return this.execWrite(this.insertSql, values);
  }

  // ----------------------------------------------------------------------------------------------------------------------

  boolean execWrite(String sql, Object[] values) {
    // The thread check only logs the statement and the caller's stack; it never stops the write.
    if (Process.myTid() != CoService.mainThreadId) {
      Logger2.error("database", "DBbase, execSQLWriteDB, Bad cmd=" + sql);
      Logger2.logCallerStack();
    }

    boolean flag = false;
    try {
      // A null array selects the execSQL overload without arguments, which is used for statements
      // that have no ? markers, such as drop and delete.
      if (values == null) {
        this.writeDb.execSQL(sql);
      } else {
        this.writeDb.execSQL(sql, values);
      }
      // The flag becomes true only when execSQL returns without throwing. Every exception is
      // swallowed, so a false result is the only sign that a write failed.
      flag = true;
    } catch (Exception e) {
      // Oops! 插入数据或删除操作失败 ...
    }

    return flag;
  }


  // ----------------------------------------------------------------------------------------------------------------------

  Cursor query(String table, String[] columns) {
    return queryWithWhere(table, columns, null, null);
  }

  Cursor queryWithWhere(String table, String[] columns, String selection, String[] selectionArgs) {
    if (Process.myTid() != CoService.mainThreadId) {
      Logger2.error("database", "DBbase, execSQLWriteDB, Bad cmd=readAllKeys, table=" + table);
      Logger2.logCallerStack();
    }

    // The query runs between beginTransaction(false) and endTransaction. The failure path also
    // calls endTransaction, so each begin is matched by an end.
    this.connection.beginTransaction(false);
    Cursor cursor = null;
    try {
      cursor = this.readDb.query(table, columns, selection, selectionArgs, null, null, null);
    } catch (Exception e) {
      e.printStackTrace();
      this.connection.endTransaction();
      return null;
    }
    this.connection.endTransaction();

    if (cursor == null) {
      return null;
    }

    // An empty result is closed and returned as null, the same value used for errors. A cursor
    // that is returned always has at least one row and sits before its first row.
    try {
      if (cursor.getCount() == 0) {
        cursor.close();
        return null;
      }
    } catch (Exception e3) {
      Logger2.error("database", "DBBase, readAllKeys, error = " + e3.getMessage() + ", tbName=" + table);
      cursor.close();
      return null;
    }

    return cursor;
  }

  /**
   * Follows the same steps as queryWithWhere, but for a complete SQL string with no bound
   * arguments. If the query throws, the cursor that is returned is still null.
   */
  Cursor rawQuery(String sql) {
    Cursor cursor = null;

    if (Process.myTid() != CoService.mainThreadId) {
      Logger2.error("database", "DBbase, execSQLWriteDB, Bad cmd=readAllKeys, cmd=" + sql);
      Logger2.logCallerStack();
    }

    this.connection.beginTransaction(false);
    try {
      cursor = this.readDb.rawQuery(sql, null);
    } catch (Exception e) {
      e.printStackTrace();
      this.connection.endTransaction();
      return cursor;
    }
    this.connection.endTransaction();

    if (cursor == null) {
      return null;
    }

    try {
      if (cursor.getCount() == 0) {
        cursor.close();
        return null;
      }
    } catch (Exception e3) {
      Logger2.error("database", "DBBase, readAllKeysByCmd, error = " + e3.getMessage() + ", cmd=" + sql);
      cursor.close();
      return null;
    }

    return cursor;
  }


  // ----------------------------------------------------------------------------------------------------------------------

  void markInitialized() {
    // Set by a subclass once it has read its column indexes from a cursor, so that later loads
    // skip the lookup.
    this.initialized = true;
  }

  boolean isInitialized() {
    return this.initialized;
  }
}
