/*
 * Stores integer settings as text in the update_time table under a composite key made of a sub key
 * and a type number. saveValue and queryValue are the shared write and read paths. The public
 * setters and getters fix the type number for each kind of value and convert between int and text.
 */
package com.norraVik.database;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norraVik.misc.ValueUtil;

public class UpdateTimeDB extends DbTable {
    private static int keyDataIndex = 0;

    public UpdateTimeDB(CCDatabaseManager ccDatabaseManager) {
        super(ccDatabaseManager, "update_time",
                "create table if not exists update_time (primary_key nvarchar(64) primary key, enterprise_id integer, key integer, key_data nvarchar(256) );",
                "replace into update_time values (?,?,?,?)", 3, UpdateTimeDB.class.getName());
    }

    @SuppressLint("DefaultLocale")
    private static String formatPrimaryKey(String subKey, int type) {
        // Sub key "42" with type 1 gives "42_1", the primary key of enterprise 42's value.
        return String.format("%s_%d", subKey, type);
    }

    // sql查询 column
    private void initColumnIndices(Cursor cursor) {
        if (!isInitialized()) { // 只初始化一次
            keyDataIndex = cursor.getColumnIndex("key_data");

            markInitialized();
        }
    }

    @Nullable
    private String queryValue(String subKey, int type) {
        Cursor cursor = super.rawQuery("select * from update_time where primary_key == '" + formatPrimaryKey(subKey, type).replace("'", "''") + "'");

        if (cursor != null) {

            initColumnIndices(cursor);
            cursor.moveToFirst();

            String value = cursor.getString(keyDataIndex);

            cursor.close();

            // Empty stored text is treated like a missing row and yields null.
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }

        return null;
    }


    private void saveValue(String subKey, int type, String value) {
        // saveValue writes -1 for enterprise_id and puts the type number in the key column;
        // replace overwrites any row with the same composite key.
        super.insertRow(new Object[]{formatPrimaryKey(subKey, type), -1, type, value});
    }

    /**
     * type为1
     */

    public void setEnterpriseValue(int eid, int value) {
        saveValue(String.valueOf(eid), 1, String.valueOf(value));
    }

    public int getEnterpriseValue(int eid) {
        String value = queryValue(String.valueOf(eid), 1);
        // Returns 0 when nothing is stored; text that is not a number makes Integer.valueOf throw
        // NumberFormatException.
        return (TextUtils.isEmpty(value)) ? 0 : Integer.valueOf(value);
    }

    public void setValueKey2(String s, int value) {
        saveValue(s, 2, String.valueOf(value));
    }

    public void setValueKey3(String s, int value) {
        saveValue(s, 3, String.valueOf(value));
    }

    public int getValueKey3(String s) {
        String value = queryValue(s, 3);
        return (TextUtils.isEmpty(value)) ? 0 : Integer.valueOf(value);
    }

    public void setValueKey5(int value) {
        // Uses the fixed sub key "0", so there is one such value, stored under "0_5".
        saveValue("0", 5, String.valueOf(value));
    }

    public int getValueKey5() {
        String value = queryValue("0", 5);
        // Returns -1 when nothing is stored; otherwise ValueUtil.parseIntOr is given -1 as its
        // fallback.
        return (TextUtils.isEmpty(value)) ? -1 : ValueUtil.parseIntOr(value, -1);
    }

}
