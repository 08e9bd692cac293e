/*
 * Keeps the OADefineStyle set in the oaDefineStyle table, one row per type, with the style's
 * config JSON stored as an encoded blob. saveStyles replaces the whole table with the given list,
 * and loadStyles rebuilds a HashList keyed by type.
 */
package com.norraVik.database;

import android.database.Cursor;

import com.norraVik.misc.HashList;
import com.norraVik.misc.StringCodec;
import com.norraVik.objects.other.OADefineStyle;

public class OaDefineStyleDB extends DbTable {
    private static String create = "create table if not exists oaDefineStyle (type integer primary key, data blob);";
    private static String replace = "replace into oaDefineStyle values (?,?)";
    private static int version = 2;
    private static int typeColumn = 0;
    private static int dataColumn = 0;
    private final static String[] COLUMNS = new String[]{"type",
            "data"};

    public OaDefineStyleDB(CCDatabaseManager dbMgr) {
        super(dbMgr, "oaDefineStyle", create, replace, version, "OADefineStyleDB");
    }

    public void saveStyles(HashList<Integer, OADefineStyle> styles) {
        // Clearing happens first and outside the transaction, so a null or empty list leaves the
        // table empty.
        execWrite("delete from oaDefineStyle", null);
        if (styles != null && styles.size() > 0) {
            connection.beginTransaction(true);
            for (int i = 0; i < styles.size(); i++) {
                OADefineStyle s = styles.getAt(i);
                // The JSON becomes bytes in the platform default charset before encoding, and
                // loadStyles reverses this with new String over the decoded bytes.
                super.insertRow(new Object[]{s.getType(),
                        StringCodec.encodeBytes(s.getConfigJSON().getBytes())});
            }
            connection.endTransaction();
        }
    }

    public HashList<Integer, OADefineStyle> loadStyles() {
        // Stays null only when the query returns no cursor; an empty table yields an empty list.
        HashList<Integer, OADefineStyle> retList = null;
        Cursor cursor = rawQuery("select * from oaDefineStyle");
        if (cursor != null) {
            retList = new HashList<Integer, OADefineStyle>();
            // A fresh cursor sits before the first row, so the first moveToNext reaches row one.
            // Because the column indexes are bound inside this loop, they are never bound when the
            // table is empty.
            while (cursor.moveToNext()) {
                if (!isInitialized()) {
                    typeColumn = cursor.getColumnIndex("type");
                    dataColumn = cursor.getColumnIndex("data");
                    markInitialized();
                }

                int type = cursor.getInt(typeColumn);
                String data = new String(StringCodec.decodeBytes(cursor.getBlob(dataColumn)));
                retList.append(type, new OADefineStyle(type, data));
            }
            cursor.close();
        }
        return retList;
    }
}
