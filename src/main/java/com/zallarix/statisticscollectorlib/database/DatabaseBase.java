/*
 * Base for the table classes: it holds one table's create and insert SQL plus the writable and
 * readable handles copied from DatabaseManager at construction. Writes go through execWrite, which
 * logs and returns false instead of throwing. Reads go through queryWhere, queryAll or queryRaw,
 * which return null both for an empty result and for a failure, so callers must check for null
 * before touching a cursor. The initialized flag lets a subclass cache column indexes once per
 * instance.
 */
package com.zallarix.statisticscollectorlib.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallarix.statisticscollectorlib.util.LogUtil;

public class DatabaseBase {
    protected DatabaseManager manager = null;
    private SQLiteDatabase writableDb = null;
    private SQLiteDatabase readableDb = null;
    private String tableName = null;
    private String dbName = null;
    private int version = 0;
    private String createTableSql = null;
    private String insertSql = null;
    private boolean initialized = false;

    /**
     * The manager must already hold open handles, because init copies them once and never fetches
     * them again.
     */
    DatabaseBase(DatabaseManager mgr, String table, String createSql, String insertSql, int ver, String name) {
        init(mgr, table, createSql, insertSql, ver, name);
    }

    protected void init(DatabaseManager mgr, String table, String createSql, String insertSql, int ver, String name) {
        manager = mgr;
        tableName = table;
        createTableSql = createSql;
        this.insertSql = insertSql;
        version = ver;
        dbName = name;

        writableDb = mgr.getWritableDb();
        readableDb = mgr.getReadableDb();
    }

    /**
     * Run by DatabaseManager.createTables inside its transaction; the create statements use "if
     * not exists", so rerunning keeps existing rows.
     */
    void createTable() {
        execWrite(createTableSql, null);
    }

    protected boolean insertValues(Object[] objects) {
        return execWrite(insertSql, objects);
    }

    /**
     * With objects null the SQL runs as written; otherwise each ? is bound in order from the
     * array. Any exception is logged and turned into false, so callers see failure only through
     * the return value.
     */
    protected boolean execWrite(String sql, Object[] objects) {
        try {
            if (objects == null)
                writableDb.execSQL(sql);
            else
                writableDb.execSQL(sql, objects);
        } catch (Exception exct) {
            LogUtil.logError("execSQLWriteDB exception:" + exct.getMessage());
            return false;
        }
        return true;
    }

    protected Cursor queryAll(String table, String[] columns) {
        return queryWhere(table, columns, null, null);
    }

    /**
     * Runs a plain query with no grouping, having or ordering. An empty cursor is closed and
     * replaced with null, so a non-null result always has at least one row.
     */
    protected Cursor queryWhere(String table, String[] columns, String condition, String[] args) {
        Cursor result = readableDb.query(table, columns, condition, args, null, null, null);

        if (result != null) {
            try {
                if (result.getCount() == 0) {
                    result.close();
                    result = null;
                }
            } catch (Exception e) {
                LogUtil.logError("DBBase, readAllKeys, error = " + e.getMessage() + ", tbName=" + table);
                result.close();
                result = null;
            }
        }

        return result;
    }

    /**
     * Runs the SQL with no bound arguments and returns null on failure or on zero rows. For
     * example, a query matching nothing gives a cursor whose getCount is 0; it is closed and null
     * is returned.
     */
    protected Cursor queryRaw(String sql) {
        Cursor result = null;
        try {
            result = readableDb.rawQuery(sql, null);

            if (result == null)
                return null;
        } catch (Exception ex) {
            LogUtil.logError("DBbase readAllKeyByCmd error");
            manager.endTransaction();
            return null;
        }

        try {
            if (result.getCount() == 0) {
                result.close();
                result = null;
            }
        } catch (Exception ex) {
            LogUtil.logError("DBBase, readAllKeysByCmd, error = " + ex.getMessage() + ", cmd=" + sql);
            result.close();
            result = null;
        }

        return result;
    }

    // set once the subclass has cached its column indexes
    public void markInitialized() { initialized = true; }

    public boolean isInitialized() { return initialized; }
}
