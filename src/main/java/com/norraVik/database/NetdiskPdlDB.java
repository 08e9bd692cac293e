/*
 * Stores pairs of a numeric eid and a keyid string in the netdisk_pdl table and replays them into
 * NetdiskFileListBG. insertPdl writes one pair through the base replace statement; since eid is
 * the primary key, a later insert with the same eid overwrites the earlier keyid. loadPdls reads
 * all rows and passes each pair to putKeyId.
 */
package com.norraVik.database;

import android.database.Cursor;

import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.background.NetdiskFileListBG;

public class NetdiskPdlDB extends DbTable {
    private static String create;
    private static String replace;
    private static int version = 0;
    /**
     * Static column indexes shared by all instances, filled once by bindColumnIndexes.
     */
    private static int eidColumn = 0;
    private static int keyidColumn = 0;
    private static final String[] COLUMNS = new String[] { "eid", "keyid" };

    static {
        create = "create table if not exists netdisk_pdl (eid integer primary key, keyid nvarchar(256) );";
        replace = "replace into netdisk_pdl values (?,?)";
    }

    public NetdiskPdlDB(CCDatabaseManager databaseMgr) {
        super(databaseMgr, "netdisk_pdl", create, replace, version, NetdiskPdlDB.class.getName());
    }

    private void bindColumnIndexes(Cursor cursor) {
        if (!this.isInitialized()) {
            eidColumn = cursor.getColumnIndex("eid");
            keyidColumn = cursor.getColumnIndex("keyid");
            this.markInitialized();
        }
    }

    public void insertPdl(long eid, String keyid) {
        super.insertRow(new Object[]{eid, keyid});
    }

    public void loadPdls(CCObjectManager destObj) {
        NetdiskFileListBG bg = destObj.getBgF();
        Cursor cursor = this.query("netdisk_pdl", COLUMNS);
        if (cursor != null) {
            this.bindColumnIndexes(cursor);
            cursor.moveToFirst();

            long eid;
            // Starts from the first row and reads exactly getCount rows. An empty table runs no
            // passes and only closes the cursor.
            for (int i = 0; i < cursor.getCount(); ++i) {
                eid = cursor.getLong(eidColumn);
                String keyid = cursor.getString(keyidColumn);
                bg.putKeyId(eid, keyid);
                cursor.moveToNext();
            }

            cursor.close();
        }

    }
}
