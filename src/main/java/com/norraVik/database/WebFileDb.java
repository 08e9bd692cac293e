/*
 * Stores file message records (ChatMessageBase) in the webfile table, keyed by key_id, and
 * rebuilds them through the object manager's WebFileListBG. saveWebFile writes fields by position
 * into columns whose names often differ from the fields, and readWebFiles reads them back from the
 * same columns, so the two must change together. Loading, the key and ns_id lookups, and the
 * filtered queryWebFiles all bind static column indices through bindColumnIndices before reading.
 * Deletes run inside connection transactions.
 */
package com.norraVik.database;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norraVik.chatMsg.ChatMessageBase;
import com.norraVik.core.CoService;
import com.norraVik.misc.ByteSizeUtils;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.background.WebFileListBG;

import java.util.List;

public class WebFileDb extends DbTable {
    /**
     * Column positions shared by every instance. bindColumnIndices fills them from the first
     * cursor while isInitialized() is false, and readWebFiles relies on them being set.
     */
    private static int keyIdIndex = 0;
    private static int fingerPrintIndex = 0;
    private static int nsIdIndex = 0;
    private static int fileIdIndex = 0;
    private static int fileNameIndex = 0;
    private static int typeIndex = 0;
    private static int digitIdIndex = 0;
    private static int createTimeIndex = 0;
    private static int fileSizeIndex = 0;
    private static int folderInfoSizeIndex = 0;
    private static int fileDownloadedSizeIndex = 0;
    private static int downloadStateIndex = 0;
    private static int percentIndex = 0;
    private static int filePathIndex = 0;
    private static int tmpFilePathIndex = 0;
    private static int saveStateIndex = 0;
    private static int remainTimeIndex = 0;

    private static int hashkeyIndex = 0;
    private static int sendIdIndex = 0;
    private static int recIdIndex = 0;
    private static int netModeIndex = 0;

    private static int senderNameIndex = 0;
    private static int fileTypeIndex = 0;
    private final static String[] columnNames = {
            // table: webfile
            "key_id", "finger_print", "ns_id", "file_id", "file_name", "type", "digit_id", "create_time",
            "file_size", "folder_info_size", "file_downloaded_size", "download_state", "percent", "file_path",
            "tmp_file_path", "save_state", "remain_time", "hashkey", "send_id", "rec_id", "net_mode", "sender_name", "file_type"
    };

    public WebFileDb(CCDatabaseManager c) {
        super(c, "webfile",
                "create table if not exists webfile (key_id integer primary key, finger_print nvarchar(256), ns_id integer, file_id nvarchar(256), file_name nvarchar(256), type integer, digit_id integer, create_time integer, file_size integer, folder_info_size integer, file_downloaded_size integer, download_state integer, percent integer, file_path nvarchar(256), tmp_file_path nvarchar(256), save_state integer, remain_time integer, hashkey nvarchar(32), send_id integer, rec_id integer, net_mode integer, sender_name nvarchar(256), file_type integer );",
                "replace into webfile values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                1, WebFileDb.class.getName());
    }

    /**
     * Each value goes to the column at its position. For example, msg id goes to key_id, chat type
     * to ns_id, file size to create_time, create time to file_size, account name to hashkey, file
     * type to send_id, status to rec_id, and file scale to file_type. The 23 values must match the
     * 23 placeholders. Because key_id is the primary key, saving the same msg id again replaces
     * the earlier row.
     */
    public void saveWebFile(ChatMessageBase webFile) {
        super.insertRow(new Object[]{
                (Integer) webFile.getMsgId(),
                webFile.getFileMd5(),
                (Integer) webFile.getChatType(),
                webFile.getContent(),
                webFile.getFilePath(),
                (Integer) webFile.getState(),
                (Integer) webFile.getSourceType(),
                (Integer) webFile.getFileSize(),
                (Long) webFile.getCreateTime(),
                (Long) webFile.getReadTime(),
                (Long) webFile.getLastUpdateTime(),
                (Integer) webFile.getDownloadState(),
                (Integer) webFile.getProgress(),
                webFile.getRemark(),
                webFile.getSummary(),
                (Integer) webFile.getContentType(),
                (Integer) webFile.getRetryCount(),
                webFile.getAccountName(),
                (Integer) webFile.getFileType(),
                (Integer) webFile.getStatus(),
                (Integer) webFile.getGroupId(),
                webFile.getCaption(),
                (Integer) webFile.getFileScale()
        });
    }

    public void deleteWebFile(int key_id) {
        // In SQLite == means the same as =, so only the row with this key is removed.
        String sql = "delete from webfile where key_id == " + key_id;
        connection.beginTransaction(false);
        super.execWrite(sql, (Object[]) null);
        connection.endTransaction();
    }

    /**
     * All the deletes share one transaction; an empty list still opens and closes it.
     */
    public void deleteWebFiles(List<Integer> key_ids) {
        connection.beginTransaction(false);
        for (Integer key_id : key_ids) {
            String sql = "delete from webfile where key_id == " + key_id;
            super.execWrite(sql, (Object[]) null);
        }
        connection.endTransaction();
    }

    private void bindColumnIndices(Cursor cursor) {
        if (!isInitialized()) {
            keyIdIndex = cursor.getColumnIndex("key_id");
            fingerPrintIndex = cursor.getColumnIndex("finger_print");
            nsIdIndex = cursor.getColumnIndex("ns_id");
            fileIdIndex = cursor.getColumnIndex("file_id");
            fileNameIndex = cursor.getColumnIndex("file_name");
            typeIndex = cursor.getColumnIndex("type");
            digitIdIndex = cursor.getColumnIndex("digit_id");
            createTimeIndex = cursor.getColumnIndex("create_time");
            fileSizeIndex = cursor.getColumnIndex("file_size");
            folderInfoSizeIndex = cursor.getColumnIndex("folder_info_size");
            fileDownloadedSizeIndex = cursor.getColumnIndex("file_downloaded_size");
            downloadStateIndex = cursor.getColumnIndex("download_state");
            percentIndex = cursor.getColumnIndex("percent");
            filePathIndex = cursor.getColumnIndex("file_path");
            tmpFilePathIndex = cursor.getColumnIndex("tmp_file_path");
            saveStateIndex = cursor.getColumnIndex("save_state");
            remainTimeIndex = cursor.getColumnIndex("remain_time");

            hashkeyIndex = cursor.getColumnIndex("hashkey");
            sendIdIndex = cursor.getColumnIndex("send_id");
            recIdIndex = cursor.getColumnIndex("rec_id");
            netModeIndex = cursor.getColumnIndex("net_mode");

            senderNameIndex = cursor.getColumnIndex("sender_name");
            fileTypeIndex = cursor.getColumnIndex("file_type");
            markInitialized();
        }
    }

    /**
     * The caller must bind the column indices first. Each row is merged into the WebFileListBG
     * entry for its key, ns_id, send_id and rec_id; that entry receives the stored fields and is
     * then indexed by path. The result maps key_id to file, in row order.
     */
    @NonNull
    private HashList<Integer, ChatMessageBase> readWebFiles(Cursor cursor) {
        HashList<Integer, ChatMessageBase> fileList = new HashList<>();
        ChatMessageBase webFile;
        cursor.moveToFirst();
        WebFileListBG webFileListBg = CoService.getInstance().getObjectManager().getBgY();
        for (int i = 0; i < cursor.getCount(); i++) {
            int keyId = cursor.getInt(keyIdIndex);
            webFile = webFileListBg.updateOrCreateFile(keyId, cursor.getInt(nsIdIndex), cursor.getInt(sendIdIndex), cursor.getInt(recIdIndex));
            webFile.setFileMd5(cursor.getString(fingerPrintIndex));
            webFile.setContent(cursor.getString(fileIdIndex));
            webFile.setFilePath(cursor.getString(fileNameIndex));
            webFile.setState(cursor.getInt(typeIndex));
            webFile.setSourceType(cursor.getInt(digitIdIndex));
            // File size comes from create_time and create time from file_size, matching where
            // saveWebFile put them.
            webFile.setFileSize(cursor.getInt(createTimeIndex));
            webFile.setCreateTime(cursor.getLong(fileSizeIndex));
            // The extra text is the formatted byte size of the value just set as create time.
            webFile.setExtra(ByteSizeUtils.formatSize(webFile.getCreateTime()));
            webFile.setReadTime(cursor.getLong(folderInfoSizeIndex));
            webFile.setLastUpdateTime(cursor.getLong(fileDownloadedSizeIndex));
            webFile.setDownloadState(cursor.getInt(downloadStateIndex));
            webFile.setProgress(cursor.getInt(percentIndex));
            webFile.setRemark(cursor.getString(filePathIndex));
            webFile.setSummary(cursor.getString(tmpFilePathIndex));
            webFile.setContentType(cursor.getInt(saveStateIndex));
            webFile.setRetryCount(cursor.getInt(remainTimeIndex));

            webFile.setAccountName(cursor.getString(hashkeyIndex));
            // send_id holds the file type, so it is read both here and as the third argument to
            // updateOrCreateFile above.
            webFile.setFileType(cursor.getInt(sendIdIndex));
            webFile.setGroupId(cursor.getInt(netModeIndex));
            webFile.setCaption(cursor.getString(senderNameIndex));

            webFile.setFileScale(cursor.getInt(fileTypeIndex));
            fileList.append(keyId, webFile);
            webFileListBg.putPathIndex(webFile);
            cursor.moveToNext();
        }
        return fileList;
    }

    /**
     * Returns the highest key_id in the table, or 1 when the table is empty or no cursor is
     * returned. For example, keys 3, 8 and 5 give 8.
     */
    public int getLastKeyId() {
        int keyId = 1;
        String sql = "select * from webfile order by key_id desc limit 1";
        Cursor cursor = rawQuery(sql);
        if (cursor != null) {
            bindColumnIndices(cursor);
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                keyId = cursor.getInt(keyIdIndex);
            }
            cursor.close();
        }
        return keyId;
    }

    /**
     * Returns the smallest ns_id, capped at -10. A smallest value of 4 or -3 gives -10, -25 gives
     * -25, and an empty table also gives -10.
     */
    public int getMinNsId() {
        int minNsId = -10;
        String sql = "select * from webfile order by ns_id asc limit 1";
        Cursor cursor = rawQuery(sql);
        if (cursor != null) {
            bindColumnIndices(cursor);
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                minNsId = cursor.getInt(nsIdIndex);
                if (minNsId > -10) minNsId = -10;
            }
            cursor.close();
        }
        return minNsId;
    }

    /**
     * The returned list is dropped; the loaded files stay reachable through WebFileListBG.
     */
    public void loadWebFiles() {
        Cursor cursor;
        cursor = query("webfile", columnNames);
        if (cursor != null) {
            bindColumnIndices(cursor);
            readWebFiles(cursor);
            cursor.close();
        }
    }

    public HashList<Integer, ChatMessageBase> queryWebFiles(
            @Nullable String hashkey,
            int fileType,
            int createTime,
            boolean queryUntil) {
        // Builds the where clause piece by piece, each piece ending in " and " so the fixed ns_id
        // test can close it. For example, hashkey "ab", fileType 3, createTime 100 and queryUntil
        // true give "select * from webfile where hashkey == 'ab' and file_type == '3' and
        // create_time < '100' and ns_id >= 0". An empty key with 101 and 0 gives "select * from
        // webfile where ns_id >= 0".
        String sql = "select * from webfile where ";
        if (!TextUtils.isEmpty(hashkey)) {
            // quotes are doubled so the key cannot break out of the literal
            sql = "select * from webfile where hashkey == '" + hashkey.replace("'", "''") + "' and ";
        }
        // 101 means all file types
        if (fileType != 101) {
            // file_type holds the value saveWebFile takes from getFileScale. The number is quoted
            // as text, and SQLite applies the column's integer affinity to it, so '3' compares as
            // 3.
            sql += "file_type == '" + fileType + "' and ";
        }
        if (createTime > 0) {
            // When queryUntil is true, only rows strictly before createTime match; otherwise only
            // rows strictly after. An equal value is excluded either way.
            sql += "create_time" + (queryUntil ? " < " : " > ") + "'" + createTime + "' and ";
        }
        sql += "ns_id >= 0"; //排除未发送成功的记录
        Cursor cursor = rawQuery(sql);
        // A null cursor gives an empty list after logging, never null.
        if (cursor == null) {
            Logger2.wtf("debug", "WebFileDB(readWebFileListByHashKeyAndType) : null, " + hashkey + " , " + fileType);
            return (new HashList<>());
        }
        bindColumnIndices(cursor);
        HashList<Integer, ChatMessageBase> webFileList = readWebFiles(cursor);
        cursor.close();
        //log
        StringBuilder str = new StringBuilder();
        // count is the last index. Three keys give "[k0,k1,k2]": the loop writes the first two
        // with commas and the last is appended after it. An empty list gives count -1 and "[]".
        int count = webFileList.size() - 1;
        str.append("[");
        for (int i = 0; i < count; i++) {
            str.append(webFileList.keyAt(i)).append(",");
        }
        if (count >= 0) {
            str.append(webFileList.keyAt(count));
        }
        Logger2.wtf("debug", "WebFileDB(readWebFileListByHashKeyAndType) : " + hashkey + " , " + fileType + " , " + str.append("]"));
        return webFileList;
    }
}
