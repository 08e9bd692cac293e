/*
 * Stores recording entries, each holding a user id, file path, duration and file name, and lists
 * or deletes them per user. Rows are written by position through the base table, listed with
 * queryByUser and removed by user id together with path.
 */
package com.norraVik.database;

import android.database.Cursor;

import com.norraVik.viewData.RTVRecordItemData;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * sqlite RTVRecord 表
 * 用于保存录音文件
 */

public class RTVRecordDB extends DbTable {

    public RTVRecordDB(CCDatabaseManager databaseManager) {

        super(databaseManager,
                TABLE_NAME,
                CREATE_TABLE_SQL,
                INSERT_SQL,
                DB_VERSION,
                "RTVRecordDB");
    }

    // ----------- 字段name --------------------------------
    public static final String COL_USER_ID = "user_id";    //"RTV ID"
    public static final String COL_LOCAL_PATH = "local_path";  //"录音文件完整路径"
    public static final String COL_RECORD_TIME = "record_time";    //"录音文件对应的时长"
    public static final String COL_FILE_NAME = "file_name";  //"录音文件名称"


    private static final int DB_VERSION = 0;

    // ----------- 表信息 --------------------------------
    private static final String TABLE_NAME = "RTVRecord";


    /**
     * The table has no primary key or unique constraint, so the "replace into" statement behaves
     * as a plain insert and identical rows can coexist.
     */
    private static final String CREATE_TABLE_SQL = "create table if not exists "
            + TABLE_NAME + " ("
            + COL_USER_ID + " integer , "
            + COL_LOCAL_PATH + " nvarchar(256), "
            + COL_RECORD_TIME + " integer, "
            + COL_FILE_NAME + " nvarchar(256)"
            + ");";

    private static final String INSERT_SQL = "replace into "
            + TABLE_NAME
            + " values (?,?,?,?)";


    public void insert(int userId, String localPath, int recordTime, String fileName){
        // Arguments bind in column order: user id, path, record time, file name.
        super.insertRow(userId, localPath, recordTime, fileName);
    }

    public ArrayList<RTVRecordItemData> queryByUser(int userId){
        // addFirst below reverses the order in which the cursor returns rows, so the last row read
        // comes first; the result is then copied into an ArrayList.
        LinkedList<RTVRecordItemData> list = new LinkedList<>();

        String SQL = "select * from " + TABLE_NAME + " where " + COL_USER_ID + " == " + userId;
        Cursor cursor = super.rawQuery(SQL);
        // With no cursor the method returns an empty list rather than null.
        if(cursor == null)
            return new ArrayList<RTVRecordItemData>(list);

        // moveToNext, starting from the cursor's position before the first row, visits every row
        // including the first.
        while(cursor.moveToNext()){
            // Column indexes are looked up again for every row instead of being cached.
            String path = cursor.getString(cursor.getColumnIndex(COL_LOCAL_PATH));
            int recordTime = cursor.getInt(cursor.getColumnIndex(COL_RECORD_TIME));
            String fileName = cursor.getString(cursor.getColumnIndex(COL_FILE_NAME));
            list.addFirst(new RTVRecordItemData(path, fileName, recordTime));
        }
        cursor.close();

        return new ArrayList<RTVRecordItemData>(list);
    }

    public void deleteByPath(int userId, String localPath){
        // 转义单引号
        String SQL = "delete from " + TABLE_NAME
                + " where " + COL_USER_ID + " == " + userId
                + " and " + COL_LOCAL_PATH + " == '" + String.valueOf(localPath).replace("'", "''") + "'";
        // Only rows that match both the user id and the exact path are deleted; any quotes in the
        // path were doubled above.
        super.execWrite(SQL, (Object[]) null);
    }
}
