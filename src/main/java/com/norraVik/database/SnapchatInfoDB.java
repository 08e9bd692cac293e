/*
 * Keeps DestructInfo records in the snapchat_info table, keyed by fingerprint. insert writes a
 * DestructInfo's fields to fixed column positions, and queryByFingerPrint rebuilds one from a row
 * with the setters that match those positions. deleteByFingerPrint removes a row. Column positions
 * are looked up by name on the first query and kept in static fields.
 */
package com.norraVik.database;

import android.database.Cursor;
import android.support.annotation.Nullable;

import com.norraVik.chatMsg.burn.DestructInfo;

public class SnapchatInfoDB extends DbTable {
    private final static String TAG = SnapchatInfoDB.class.getSimpleName();

    private static int fingerPrintIndex = 0;
    private static int serverTimeIndex = 0;
    private static int durationIndex = 0;

    private static int hashKeyIndex = 0;
    private static int startSignIndex = 0;

    private static final String[] columnNames = {
            "finger_print", "hash_key", "server_time", "duration", "start_sign"
    };

    public SnapchatInfoDB(CCDatabaseManager ccDatabaseManager) {

        init(ccDatabaseManager, "snapchat_info",
                "create table if not exists snapchat_info ("
                + "finger_print nvarchar(36) primary key, "
                + "hash_key nvarchar(36), "
                + "server_time integer, "
                + "duration integer, "
                + "start_sign integer"
                + ");",
                "replace into snapchat_info values (?,?,?,?,?)", 1, SnapchatInfoDB.class.getName());
    }

    private void initColumnIndices(Cursor cursor) {
        if (!isInitialized()) { // 只初始化一次
            fingerPrintIndex = cursor.getColumnIndex("finger_print");
            hashKeyIndex = cursor.getColumnIndex("hash_key");
            serverTimeIndex = cursor.getColumnIndex("server_time");
            durationIndex = cursor.getColumnIndex("duration");
            startSignIndex = cursor.getColumnIndex("start_sign");

            markInitialized();
        }
    }

    /**
     * Values follow column order: key to finger_print, label to hash_key, duration to server_time,
     * remaining to duration, and the flag to start_sign as 1 or 0.
     */
    public void insert(DestructInfo item) {
        super.insertRow(new Object[]{
                item.getKey(), item.getLabel(),
                item.getDuration(), item.getRemaining(), (item.isFlagged())? 1 : 0});
    }

    @Nullable
    public DestructInfo queryByFingerPrint(String fingerprint) {
        // Single quotes in the fingerprint are doubled so it stays inside the SQL literal.
        Cursor cursor = super.rawQuery("select * from snapchat_info where finger_print == '" + String.valueOf(fingerprint).replace("'", "''") + "'");
        if (cursor == null) {
            return null;
        }

        initColumnIndices(cursor);
        cursor.moveToFirst();

        String hash_key = cursor.getString(hashKeyIndex);
        // The fingerprint argument, not a value read from the row, becomes the DestructInfo key.
        DestructInfo destructInfo = new DestructInfo(fingerprint, hash_key);
        // server_time holds the duration and duration holds the remaining value, as insert wrote
        // them, so these reads restore each field.
        destructInfo.setDuration(cursor.getInt(serverTimeIndex));
        destructInfo.setRemaining(cursor.getInt(durationIndex));
        // A stored 1 gives true; any other value gives false.
        destructInfo.setFlagged((cursor.getInt(startSignIndex) == 1));

        cursor.close();
        return destructInfo;
    }

    public void deleteByFingerPrint(String fingerprint) {
        this.execWrite("delete from snapchat_info where finger_print == '" + String.valueOf(fingerprint).replace("'", "''") + "'", null);
    }



}
