/*
 * Stores one string value per string key in the oaOptState table, encoded as a blob. saveState
 * overwrites any earlier value for the same key through the replace statement, and loadState
 * returns the decoded value or null.
 */
package com.norraVik.database;

import android.database.Cursor;

import com.norraVik.misc.StringCodec;

public class OaOptStateDB extends DbTable {
    private static String create = "create table if not exists oaOptState (type nvarchar(36) primary key, data blob);";
    private static String replace ="replace into oaOptState values (?,?)";
    private static int version = 0;
    private static int typeColumn = 0;
    private static int dataColumn = 0;
    private final static String[] COLUMNS = new String[]{"type", "data"};

    public OaOptStateDB(CCDatabaseManager databaseMgr) {
        super(databaseMgr, "oaOptState", create, replace, version, "OAOptStateDB");
    }

    public void saveState(String type, String data) {
        // A null value is saved as an empty string, so loading it back yields an empty string
        // rather than null.
        super.insertRow(new Object[]{type, StringCodec.encodeBytes((data == null ? "" : data).getBytes())});
    }

    /**
     * A null type becomes the text "null" through String.valueOf, so the lookup searches for that
     * literal key.
     */
    public String loadState(String type) {
        // Single quotes are doubled so the key cannot break out of the SQL literal.
        String sql = "select * from oaOptState where type == '" + String.valueOf(type).replace("'", "''") + "'";
        // Stays null when the cursor is null or no row matches the key.
        String data = null;
        Cursor cursor = this.rawQuery(sql);
        if (cursor != null) {
            cursor.moveToFirst();
            if (!this.isInitialized()) {
                typeColumn = cursor.getColumnIndex("type");
                dataColumn = cursor.getColumnIndex("data");
                this.markInitialized();
            }

            // moveToFirst fails on an empty cursor, so this count check guards the blob read.
            if (cursor.getCount() > 0) {
                data = new String(StringCodec.decodeBytes(cursor.getBlob(dataColumn)));
            }
            cursor.close();
        }
        return data;
    }
}
