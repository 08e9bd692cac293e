/*
 * Stores guide records in a SQLite table keyed by id, holding an app id and the guide's JSON text
 * as compressed UTF-8 bytes in a blob column. insert compresses the JSON through compressString
 * and hands the row to the base table. loadAll reads every row back, decompresses the blob and
 * feeds the text into guide objects taken from the object manager's guide manager. The column
 * indexes are static and are looked up from the first cursor seen while the table is not yet
 * marked initialized.
 */
package com.norraVik.database;

import android.database.Cursor;
import android.text.TextUtils;

import com.norraVik.misc.StringCodec;
import com.norraVik.objects.other.AppGuideObject;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.background.AppGuideManager;

public class AppGuideDB extends DbTable {

    public AppGuideDB(CCDatabaseManager databaseManager) {

        super(databaseManager,
                TABLE_NAME,
                CREATE_TABLE_SQL,
                INSERT_SQL,
                DB_VERSION,
                AppGuideDB.class.getName());

    }

    // ----------- 字段name --------------------------------
    public static final String COL_ID = "id"; //引导顺序
    public static final String COL_APP_ID = "app_id"; //应用id
    public static final String COL_INFO = "info"; //引导信息
    // ----------- 字段index --------------------------------

    private static int idIndex = 0;
    private static int appIdIndex = 0;
    private static int infoIndex = 0;

    // ----------- 表信息 --------------------------------
    public static final String TABLE_NAME = "appGuideInfo";
    private static final String[] ALL_COLUMNS = {COL_ID, COL_APP_ID, COL_INFO};
    public static final int DB_VERSION = 1;

    private static final String CREATE_TABLE_SQL = "create table if not exists "
            + TABLE_NAME + " ("
            + COL_ID + " integer primary key, "
            + COL_APP_ID + " integer, "
            + COL_INFO + " blob "
            + ");";

    /**
     * Because id is the primary key, "replace into" with an existing id overwrites that row
     * instead of adding a second one.
     */
    private static final String INSERT_SQL = "replace into " + TABLE_NAME + " values (?,?,?)";

    // ----------- 表的读取、写入相关方法 --------------------------------

    public void insert(AppGuideObject obj) {

        // An empty or null JSON string, or a failed compression, stores null in the info column.
        super.insertRow(obj.getID(), obj.getAppID(), compressString(obj.getJSONStr()));
    }

    // 删除数据
    public void deleteById(int id) {

        // id is an int, so it is concatenated straight into the SQL with no quoting.
        String SQL = "delete from " + TABLE_NAME
                + " where " + COL_ID + " == " + id;

        // The delete runs inside its own begin/end transaction pair.
        connection.beginTransaction(false);
        super.execWrite(SQL, (Object[]) null);
        connection.endTransaction();
    }

    // 压缩字符串
    private byte[] compressString(String str) {
        byte[] retStr = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                // Returns null for null or empty input and when encoding or compression throws;
                // the exception is caught and not reported.
                retStr = StringCodec.compress(str.getBytes("utf-8"));
            } catch (Exception e) {

            }
        }
        return retStr;
    }

    // 解压字符串
    private String decompressToString(byte[] decomStr) {

        String retStr = null;

        if (decomStr != null) {
            try {
                // A null blob or a failed decompression yields null, and that null is what
                // parseJSON receives in loadAll.
                retStr = new String(StringCodec.decompress(decomStr), "utf-8");
            } catch (Exception e) {
            }
        }

        return retStr;
    }

    public void loadAll(CCObjectManager objMgr) {

        // 1. 查询数据库
        Cursor cursor = super.query(TABLE_NAME, ALL_COLUMNS);
        if (cursor != null) {
            // 2. 读取列索引（建立表缓存时）
            cursor.moveToFirst();
            if (!isInitialized()) {
                idIndex = cursor.getColumnIndex(COL_ID);
                appIdIndex = cursor.getColumnIndex(COL_APP_ID);
                infoIndex = cursor.getColumnIndex(COL_INFO);

                markInitialized();
            }

            // 3. 遍历数据
            AppGuideManager appGuideMgr = objMgr.getBgE();

            int count = cursor.getCount();
            for (int i = 0; i < count; ++i) {

                // The loop runs getCount times, moving to the next row after each one; each row's
                // guide object is fetched from the manager by id and updated in place with the app
                // id and the parsed guide text.
                int id = cursor.getInt(idIndex);
                int appId = cursor.getInt(appIdIndex);
                final AppGuideObject appGuideObj = appGuideMgr.getGuideObject(id);

                // 4. 写入应用信息
                appGuideObj.setAppID(appId);
                appGuideObj.parseJSON(decompressToString(cursor.getBlob(infoIndex)));

                cursor.moveToNext();
            }
            cursor.close();
        }

    }

}
