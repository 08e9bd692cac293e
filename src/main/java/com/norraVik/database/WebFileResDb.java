package com.norraVik.database;

import com.norraVik.misc.Logger2;

/**
 * Maps a file id to a local path in table web_file_res.
 */
public class WebFileResDb extends DbTable {
    private static int idIndex = 0;
    private static int pathIndex = 0;
    private final static String[] columnNames = {"_id", "_path"};

    /**
     * create a new instance with CCDatabaseManager
     *
     * @param c CCDatabaseManager
     */
    public WebFileResDb(CCDatabaseManager c) {
        // There is no key column, so "replace into" adds a row rather than overwriting an earlier
        // row with the same _id; saveFileRes deletes that row first.
        super(c, "web_file_res",
                "create table if not exists web_file_res (_id nvarchar(256), _path nvarchar(256) );",
                "replace into web_file_res values (?,?)",
                0, WebFileResDb.class.getName());

    }

    /**
     * insert or update a file resource path in DB
     *
     * @param key  file id
     * @param path file path
     */
    public void saveFileRes(String key, String path) {
        Logger2.debug("db, insert, fileID=" + key + " filePath=" + path);
        this.execWrite("delete from web_file_res where _id == ?", new Object[]{key});
        super.insertRow(new Object[]{
                key, path
        });
    }
}
