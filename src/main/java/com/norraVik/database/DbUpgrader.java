/*
 * Keeps the stored data in step with schema versions at three levels. At file level it deletes
 * database files whose name carries a different number. At database level it runs, for each
 * version step, the SQL loaded for that step, and on a failed step or any downgrade it deletes the
 * database and its journal file. At table level it drops a single table when the version recorded
 * for its owner in DbVersionPrefs changes, which DbTable.ensureTable relies on before it creates
 * the table.
 */
package com.norraVik.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.core.FileManager;
import com.norraVik.misc.CollectionUtil;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.SqlTimer;
import com.norraVik.misc.StringUtils;
import com.norraVik.prefs.DbVersionPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class DbUpgrader {
  private static Pattern includeMarkerPattern = null;

  /**
   * Does nothing when the path is empty, missing or not a directory.
   */
  static void deleteMismatchedDbFiles(String dbDir) {
    if (TextUtils.isEmpty(dbDir)) {
      return;
    }

    File dirFile = new File(dbDir);
    if (!dirFile.exists() || !dirFile.isDirectory()) {
      return;
    }

    File[] fileArr = dirFile.listFiles();
    if (fileArr == null || fileArr.length == 0) {
      Logger2.info("dbUpgrade", "onFileUpgrade, no DB file.");
      return;
    }

    // Group 2 captures the number, and the optional -journal suffix lets journal files go with
    // their database. For example, cc_data_test52.bin-journal gives 52, which differs from 53, so
    // the file is deleted, while cc_data53.bin is kept.
    Pattern p = Pattern.compile("cc_data(_test)?([\\d]+)\\.bin(-journal)?", Pattern.CASE_INSENSITIVE);   // 注意, 包含*-journal
    String dbVersion = String.valueOf(53);

    String fileName, gNumber;
    Matcher match;

    for (File f : fileArr) {
      //ignore folder
      if (!f.isFile()) {
        continue;
      }

      //check filename, ignore mismatched
      fileName = f.getName();
      match = p.matcher(fileName);
      // find can match inside a longer name, so a match is accepted only if its length equals the
      // whole file name; a name such as cc_data53.bin.bak is skipped.
      if (!match.find() || match.group().length() != fileName.length()) {
        continue;
      }

      gNumber = match.group(2);
      if (gNumber == null || gNumber.equals(dbVersion)) {
        continue;
      }

      //delete it
      Logger2.info("dbUpgrade", "onFileUpgrade, delete un-match db, fileName=" + fileName + ", version=" + gNumber);
      FileManager.deleteFile(f.getAbsolutePath());
    }
  }

  static void upgradeDb(SQLiteDatabase sqliteDb, int oldVersion, int newVersion) {
    Logger2.info("dbUpgrade", "onDBUpgrade, begin, " + oldVersion + " -> " + newVersion);

    SqlTimer sqlTimer = SqlTimer.getInstance();
    sqlTimer.start(sqliteDb);
    // Each step from i to i+1 runs separately, so going from 50 to 53 loads and runs the SQL for
    // versions 51, 52 and 53 in that order.
    for (int i = oldVersion; i < newVersion; i++) {
      List<String> sqlList = loadUpgradeSql(sqliteDb, i + 1);
      // A step with no SQL is logged and passed over, and the version loop goes on.
      if (CollectionUtil.isEmpty(sqlList)) {
        Logger2.warn("dbUpgrade", "onDBUpgrade, " + i + " -> " + (i + 1) + ", no Sql available.");
        continue;
      }

      try {
        sqlTimer.record(sqlList);
        // All statements of one step share a transaction. Only setTransactionSuccessful before
        // endTransaction commits them; a thrown statement ends the transaction uncommitted, so the
        // step's partial work is rolled back.
        sqliteDb.beginTransaction();

        for (String sql : sqlList) {
          sqliteDb.execSQL(sql);
        }

        sqliteDb.setTransactionSuccessful();
        sqliteDb.endTransaction();
        Logger2.info("dbUpgrade", "onDBUpgrade, " + i + " -> " + (i + 1) + ", size=" + sqlList.size() + ", " + sqlTimer.elapsedMs(sqlList) + "ms.");
      } catch (SQLException e) {
        try {
          sqliteDb.endTransaction();
        } catch (Exception e2) {
          // 事务可能尚未开始, 忽略
        }
        String errMsg = e.getMessage();
        // A "no such table" error skips only this step, after its rollback, and the loop continues
        // with the next version.
        if (!TextUtils.isEmpty(errMsg) && errMsg.contains("no such table")) {
          Logger2.warn("dbUpgrade", "onDBUpgrade, " + i + " -> " + (i + 1) + ", " + ", no such table, " + errMsg);
          continue;
        }

        Logger2.error("onDBUpgrade", e);
        Logger2.error("dbUpgrade", "onDBUpgrade, " + i + " -> " + (i + 1) + ", errorMsg: " + errMsg);

        // Any other SQL error deletes the database files and returns at once, so no later step is
        // tried.
        handleUpgradeError(sqliteDb, e);
        return;
      }
    }

    Logger2.info("dbUpgrade", "onDBUpgrade, end, timeCost=" + sqlTimer.elapsedMs(sqliteDb) + "ms.");
  }

  static void downgradeDb(SQLiteDatabase sqliteDb, int oldVersion, int newVersion) {
    // Equal versions do nothing. Any real downgrade deletes the database files, with no
    // step-by-step SQL, and the null throwable is logged as not-defined.
    if (oldVersion != newVersion) {
      SqlTimer sqlTimer = SqlTimer.getInstance();

      Logger2.info("dbUpgrade", "onDBDowngrade, start, " + oldVersion + " -> " + newVersion);
      sqlTimer.start(sqliteDb);

      handleUpgradeError(sqliteDb, null);

      Logger2.info("dbUpgrade", "onDBDowngrade, end, " + sqlTimer.elapsedMs(sqliteDb) + "ms.");
    }
    return;
  }

  /**
   * The journal file is deleted first, using the path with -journal added. The main file is
   * deleted only when the path is not empty and FileManager.isFileNonEmpty reports true for it.
   */
  private static void handleUpgradeError(@NonNull SQLiteDatabase sqliteDb, @Nullable Throwable throwable) {
    Logger2.error("dbUpgrade", "onDBUpgradeError, error: " + (throwable == null ? "not-defined" : throwable.getMessage()));

    //delete journal file
    FileManager.deleteFile(sqliteDb.getPath() + "-journal");

    //delete database file
    String dbPath = sqliteDb.getPath();
    if (TextUtils.isEmpty(dbPath)) {
      Logger2.warn("dbUpgrade", "onDBUpgradeError, file path is null.");
      return;
    }

    boolean exist = FileManager.isFileNonEmpty(dbPath);
    if (exist) {
      FileManager.deleteFile(dbPath);
    }

    Logger2.debug("dbUpgrade", "onDBUpgradeError, delete db file, exist: " + exist + ", path: " + StringUtils.sizeOf((Object) dbPath));
  }

  // ---------------------------------------------------------------------------------

  static void upgradeTable(String tableName, String ownerName, int version) {
    // The version is kept per owner key in DbVersionPrefs under the user directory, and a missing
    // entry reads as 0. A table declared with version 0 is therefore never dropped on first use,
    // while DraftDb's version 3 against a missing entry stores 3 and drops the draft table.
    CoService coService = CoService.getInstance();
    DbVersionPrefs prefs = DbVersionPrefs.getInstance(coService, coService.getDatabaseManager().getUserDir());
    int oldVersion = prefs.getIntDefault(ownerName, 0);

    if (oldVersion != version) {
      // The new version is written before the drop runs; if the drop throws, only an error is
      // logged and the method returns.
      prefs.putInt(ownerName, version);

      String sql = "drop table if exists " + tableName;
      try {
        coService.getDatabaseManager().getWritableDb().execSQL(sql);
      } catch (SQLException e) {
        Logger2.error("dbUpgrade", "onTableUpgrade, error, table=" + tableName + ", " + oldVersion + " -> " + version + ", " + e.getMessage());
        return;
      }

      Logger2.info("dbUpgrade", "onTableUpgrade, table=" + tableName + ", " + oldVersion + " -> " + version);
    }
  }

  // ---------------------------------------------------------------------------------

  private static List<String> queryTableNames(SQLiteDatabase sqliteDb, String pattern) throws Exception {
    List<String> tableName = null;
    Cursor c = null;
    try {
      String sql = "select name from sqlite_master where type='table'";
      c = sqliteDb.rawQuery(sql, null);

      if (c == null) {
        return null;
      }

      tableName = new ArrayList<>();
      c.moveToFirst();
      for (int i = 0; i < c.getCount(); i++) {
        String tmp = c.getString(0);
        if (TextUtils.isEmpty(pattern) || (!TextUtils.isEmpty(tmp) && tmp.matches(pattern))) {
          tableName.add(tmp);
        }

        c.moveToNext();
      }
    } finally {
      if (c != null) {
        c.close();
      }
    }

    return tableName;
  }

  private static String[] getSqlForVersion(int version) {
    return null;
  }

  /**
   * Turns one version's SQL array into runnable statements, and returns null when the array is
   * empty. A statement with no |...| marker is passed through as it is. For a marker, the text
   * between the bars is used as a table-name regex, and the statement is repeated once for each
   * matching table. For example, "alter table |msg_\\d+| add x" with tables msg_1 and msg_2 yields
   * two statements.
   */
  private static List<String> loadUpgradeSql(SQLiteDatabase sqliteDb, int version) {
    List<String> sqlList = null;

    String[] sqlArr = getSqlForVersion(version);
    if (CollectionUtil.isEmpty(sqlArr)) {
      return sqlList;
    }

    // The marker pattern is compiled lazily once and then reused by every later call.
    if (includeMarkerPattern == null) {
      includeMarkerPattern = Pattern.compile("\\|([\\s\\S]*?)\\|");
    }

    sqlList = new ArrayList<>();
    for (String sql : sqlArr) {
      Matcher matcher = includeMarkerPattern.matcher(sql);
      if (!matcher.find()) {
        sqlList.add(sql);
        continue;
      }

      String tbPrefix = matcher.group(1);

      List<String> tbList = null;
      try {
        tbList = queryTableNames(sqliteDb, tbPrefix);
      } catch (Exception e) {
        // 查询失败时跳过该语句
      }

      // If the name lookup throws or matches no table, the statement is dropped entirely rather
      // than run with the marker left in it.
      if (CollectionUtil.isEmpty(tbList)) {
        continue;
      }

      // The minus one and plus one step over the two bars. Only the first marker in a statement is
      // replaced, and "||" gives an empty pattern, which matches every table.
      String preMarker = sql.substring(0, matcher.start(1) - 1);
      String sufMarker = sql.substring(matcher.end(1) + 1);

      for (String tbName : tbList) {
        sqlList.add(preMarker + tbName + sufMarker);
      }
    }

    return sqlList;
  }
}
