/*
 * Owns the library's SQLite file. open builds the file path and opens it through an
 * SQLiteOpenHelper. It then builds one table object per table and creates all four tables in a
 * single transaction. The table objects copy the handles in their constructors, so they must be
 * built after the handles are fetched, and they are rebuilt on every open. beginTransaction and
 * endTransaction share the inWriteTransaction flag, so each end acts on whichever handle the
 * latest begin chose.
 */
package com.zallarix.statisticscollectorlib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zallarix.statisticscollectorlib.common.FileManager;
import com.zallarix.statisticscollectorlib.util.LogUtil;

public class DatabaseManager {
    private DatabaseHelper helper = null;
    private SQLiteDatabase writableDb = null;
    private SQLiteDatabase readableDb = null;

    /**
     * Set by beginTransaction and read by endTransaction to pick the same handle.
     */
    private boolean inWriteTransaction = false;

    private UserInfoDB userInfoDb = null;
    private CountEventDB countEventDb = null;
    private ValueEventDB valueEventDb = null;
    private StatisticsDB statisticsDb = null;

    /**
     * Any earlier helper is closed first, so calling open twice reopens cleanly rather than
     * leaking the first helper.
     */
    public void open(Context context, String dbDir, boolean isTest) {
        close();

        FileManager.createDirIfNotExists(dbDir);

        // dbDir is joined without a separator, so it needs a trailing one; for example
        // "/files/db/" with isTest true gives "/files/db/statistics_test0.bin".
        String dbName = dbDir + "statistics" + (isTest ? "_test" : "") + "0" + ".bin";

        LogUtil.logDebugPair("DatabaseManager createOrOpenDatabase: ", dbName);

        // Version 1 with empty helper callbacks, so the schema comes only from createTables, not
        // from onCreate.
        helper = new DatabaseHelper(context, dbName, null, 1);

        writableDb = helper.getWritableDatabase();
        readableDb = helper.getReadableDatabase();

        // The handles were fetched above, and each constructor copies them; building these earlier
        // would leave them with stale or null handles.
        userInfoDb = new UserInfoDB(this);
        countEventDb = new CountEventDB(this);
        valueEventDb = new ValueEventDB(this);
        statisticsDb = new StatisticsDB(this);

        createTables();
    }

    private void createTables() {
        // All four creates commit together when the transaction is marked successful.
        writableDb.beginTransaction();

        userInfoDb.createTable();
        countEventDb.createTable();
        valueEventDb.createTable();
        statisticsDb.createTable();

        writableDb.setTransactionSuccessful();
        writableDb.endTransaction();
    }

    public boolean isOpen() {
        return (writableDb != null && readableDb != null && writableDb.isOpen() && readableDb.isOpen());
    }

    /**
     * Any pending transaction is ended before the helper closes its database; afterwards isOpen
     * reports false because the handles are closed.
     */
    public void close() {
        if (isOpen()) {
            endTransaction();
            helper.close();
        }

        helper = null;
    }

    public SQLiteDatabase getWritableDb() { return writableDb; }

    public SQLiteDatabase getReadableDb() { return readableDb; }

    /**
     * A failure to begin is only logged, so the caller carries on without a transaction.
     */
    public void beginTransaction(boolean isWriteDB) {
        inWriteTransaction = isWriteDB;
        try {
            if (inWriteTransaction)
                writableDb.beginTransaction();
            else
                readableDb.beginTransaction();
        } catch (Exception e) {
            LogUtil.logError("DatabaseManager beginTransaction Exception: " + e.getMessage());
        }
    }

    /**
     * The transaction is always marked successful before it ends, so everything done inside it is
     * committed. Errors, such as ending when none is active, are logged and swallowed.
     */
    public void endTransaction() {
        try {
            if (inWriteTransaction) {
                writableDb.setTransactionSuccessful();
                writableDb.endTransaction();
            } else {
                readableDb.setTransactionSuccessful();
                readableDb.endTransaction();
            }
        } catch (Exception e) {
            LogUtil.logError("DatabaseManager endTransaction Exception: " + e.getMessage());
        }
    }

    public UserInfoDB getUserInfoDb() { return userInfoDb; }

    public CountEventDB getCountEventDb() { return countEventDb; }

    public ValueEventDB getValueEventDb() { return valueEventDb; }

    public StatisticsDB getStatisticsDb() { return statisticsDb; }

    /**
     * The callbacks are empty: tables come from createTables, and a version change leaves the
     * schema untouched.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {}

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
    }
}
