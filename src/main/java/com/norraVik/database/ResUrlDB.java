/*
 * Maps a resource id to its hash key, URL and local path, in one table per enterprise. The
 * constructor builds the table name and both SQL strings from the enterprise id. insert encodes
 * the URL and path with StringCodec, and queryById decodes them when it reads one row back.
 */
package com.norraVik.database;

import android.database.Cursor;

import com.norraVik.misc.StringCodec;

public class ResUrlDB extends DbTable {
    private static int idIndex = 0;
    private static int hashKeyIndex = 0;
    private static int urlIndex = 0;
    private static int localPathIndex = 0;

    private static final String[] columnNames = {
            "id", "hash_key", "url", "local_path"
    };

    /**
     * Per-instance name; the constructor appends the enterprise id, e.g. id 7 gives res_url_7. The
     * column index fields, by contrast, are static.
     */
    private String tableName = "res_url_";


    public ResUrlDB(CCDatabaseManager ccDatabaseManager, int enterpriseId) {
        tableName += enterpriseId;

        String replaceSql = "replace into " + tableName + " values (?,?,?,?)";
        String createTableSql = "create table if not exists " + tableName + " ("
                + "id nvarchar(64) primary key, "
                + "hash_key nvarchar(64), "
                + "url nvarchar(128), "
                + "local_path nvarchar(128) "
                + ");";

        init(ccDatabaseManager, tableName, createTableSql, replaceSql, 0, ResUrlDB.class.getName());
    }

    public void insert(String id, String hashKey, String url, String local_path) {
        // Only url and local_path are encoded; id and hash key are stored as given.
        super.insertRow(new Object[]{id, hashKey, StringCodec.encode(url), StringCodec.encode(local_path)});
    }

    private void initColumnIndices(Cursor cursor) {
        if (!isInitialized()) { // 只初始化一次
            idIndex = cursor.getColumnIndex("id");
            urlIndex = cursor.getColumnIndex("url");
            hashKeyIndex = cursor.getColumnIndex("hash_key");
            localPathIndex = cursor.getColumnIndex("local_path");

            markInitialized();
        }
    }

    public String[] queryById(String id) {
        // The select lists three columns, so the positions taken here are 0 to 2 in this result
        // (hash_key, url, local_path), and id, not being selected, gets -1.
        Cursor cursor = super.rawQuery("select hash_key,url,local_path from " + tableName + " where id == '" + String.valueOf(id).replace("'", "''") + "'");
        if (cursor == null)
            return null;

        initColumnIndices(cursor);
        if (!cursor.moveToFirst()) {
            // No resource stored under this id.
            cursor.close();
            return null;
        }

        String hash_key = cursor.getString(hashKeyIndex);
        String url = StringCodec.decode(cursor.getString(urlIndex));
        String local_path = StringCodec.decode(cursor.getString(localPathIndex));

        cursor.close();

        // Order is hash key, decoded URL, decoded path; null was already returned when there is no
        // cursor or no row.
        String result[] =  new String[]  {hash_key, url, local_path};

        return result;
    }

}
