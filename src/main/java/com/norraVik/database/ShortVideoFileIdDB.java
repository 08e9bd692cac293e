/*
 * Stores an im file id for each short-video key_id and applies the stored ids to messages held by
 * ShortVideoListBg. insert and deleteByKeyId keep one row per key through the replace statement
 * and a delete by key. loadAll reads every row, and applyToMessages sets each matching message's
 * owner type to the stored id.
 */
package com.norraVik.database;

import android.database.Cursor;

import com.norraVik.chatMsg.VideoMsg;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.background.ShortVideoListBg;

public class ShortVideoFileIdDB extends DbTable {
    private static int keyIdIndex = 0;
    private static int imFileIdIndex = 0;
    private static final String[] columnNames = {"key_id", "im_file_id"};

    public ShortVideoFileIdDB(CCDatabaseManager ccDatabaseManager) {
        super(ccDatabaseManager, "ShortVideoFileId",
                "create table if not exists ShortVideoFileId (key_id integer primary key, im_file_id integer );",
                "replace into ShortVideoFileId values (?,?)", 0, ShortVideoFileIdDB.class.getName());
    }

    public void insert(int keyId, int imFileId) {
        super.insertRow(new Object[]{keyId, imFileId});
    }

    public void deleteByKeyId(int keyId) {
        // keyId is an int, so it goes into the SQL as a plain number without quoting.
        String sql = "delete from ShortVideoFileId where key_id == " + keyId;

        // The delete runs between beginTransaction and endTransaction on the table's connection.
        this.connection.beginTransaction(false);
        this.execWrite(sql, null);
        this.connection.endTransaction();
    }

    private void initColumnIndices(Cursor cursor) {
        if (!isInitialized()) { // 只初始化一次
            keyIdIndex = cursor.getColumnIndex("key_id");
            imFileIdIndex = cursor.getColumnIndex("im_file_id");

            markInitialized();
        }
    }

    private void applyToMessages(Cursor cursor) {
        ShortVideoListBg shortVideoListBg = CoService.getInstance().getObjectManager().getBgH();
        cursor.moveToFirst();  // 开始读取 table 的内容之前 ，要执行这句话

        // Visits getCount rows in order, advancing with moveToNext at the end of each pass; zero
        // rows do nothing.
        for (int i = 0; i < cursor.getCount(); i++) {

            // A row whose key_id has no message returned by getMsg is skipped, so its id is
            // applied to nothing.
            VideoMsg videoMsg = shortVideoListBg.getMsg(cursor.getInt(keyIdIndex));
            if (videoMsg != null) {
                videoMsg.setOwnerType(cursor.getInt(imFileIdIndex)); // im file id, as in OfflineFileIdDB
            }

            cursor.moveToNext();
        }
    }

    public void loadAll() {


        Cursor cursor = super.query("ShortVideoFileId", columnNames);
        if (cursor == null) {
            // A null cursor is only logged, and no ids are applied.
            Logger2.error("shortVideo", "ShortVideoFileIdDB readAll cursor null");
        } else {
            initColumnIndices(cursor);
            Logger2.info("shortVideo", "ShortVideoFileIdDB readAll video size=" + cursor.getCount());
            applyToMessages(cursor);
            cursor.close();
        }
    }
}
