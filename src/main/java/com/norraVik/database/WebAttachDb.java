/*
 * Saves WebAttachment records to the webAttach table and restores them into the service's
 * WebAttachmentManager. Each save writes one row in column order. Loading binds the column indices
 * once, then copies every row's fields onto the manager's attachment for that row's file id.
 */
package com.norraVik.database;

import android.database.Cursor;

import com.norraVik.core.CoService;
import com.norraVik.objects.other.WebAttachment;
import com.norraVik.objmgr.background.WebAttachmentManager;

/**
 * SQLite table holding web attachments.
 */
public class WebAttachDb extends DbTable {
    /**
     * Shared by all instances and set by bindColumnIndices from the first cursor seen while
     * isInitialized() is false.
     */
    private static int fileIdIndex = 0;
    private static int fileNameIndex = 0;
    private static int typeIndex = 0;
    private static int createTimeIndex = 0;
    private static int fileSizeIndex = 0;
    private static int doneSizeIndex = 0;
    private static int filePathIndex = 0;
    private static int tmpFilePathIndex = 0;
    private static int stateIndex = 0;

    private final static String[] columnNames = {
            // table: webAttach
            "file_id", "file_name", "type", "create_time", "file_size", "done_size", "file_path", "tmp_file_path", "state"
    };

    /**
     * create a new instance with CCDatabaseManager
     */
    public WebAttachDb(CCDatabaseManager c) {
        // No column is a primary key or unique, so replace into never replaces anything here.
        // Saving the same file id twice leaves two rows, and loadAttachments reads both for that
        // id in table order.
        super(c, "webAttach",
                "create table if not exists webAttach (file_id nvarchar(256), file_name nvarchar(256), type integer, create_time integer, file_size integer, done_size integer, file_path nvarchar(256), tmp_file_path nvarchar(256), state integer );",
                "replace into webAttach values (?,?,?,?,?,?,?,?,?)",
                0, WebAttachDb.class.getName());
    }

    /**
     * insert an Attachment into DB
     */
    public void saveAttachment(WebAttachment attachment) {
        // Sizes are passed as Long so a size beyond the int range is stored in full;
        // loadAttachments reads them back with getLong.
        super.insertRow(new Object[]{
                attachment.getFileID(),
                attachment.getFileName(),
                (Integer) attachment.getType(),
                (Integer) attachment.getCreateTime(),
                (Long) attachment.getFileSize(),
                (Long) attachment.getDoneSize(),
                attachment.getFilePath(),
                attachment.getTmpFilePath(),
                (Integer) attachment.getState()
        });
    }

    /**
     * Must run before any index is used. Once the table is marked initialized, later cursors reuse
     * the stored indices.
     */
    private void bindColumnIndices(Cursor cursor) {
        if (!isInitialized()) {
            fileIdIndex = cursor.getColumnIndex("file_id");
            fileNameIndex = cursor.getColumnIndex("file_name");
            typeIndex = cursor.getColumnIndex("type");
            createTimeIndex = cursor.getColumnIndex("create_time");
            fileSizeIndex = cursor.getColumnIndex("file_size");
            doneSizeIndex = cursor.getColumnIndex("done_size");
            filePathIndex = cursor.getColumnIndex("file_path");
            tmpFilePathIndex = cursor.getColumnIndex("tmp_file_path");
            stateIndex = cursor.getColumnIndex("state");
            markInitialized();
        }
    }

    /**
     * get attachments from database
     */
    public void loadAttachments(CoService coService) {
        WebAttachmentManager attached = coService.getWebAttachmentManager();
        Cursor cursor = query("webAttach", columnNames);
        if (cursor != null) {
            bindColumnIndices(cursor);
            cursor.moveToFirst();
            // After moveToFirst, the loop steps through exactly getCount rows; an empty table
            // leaves the manager untouched.
            for (int i = 0; i < cursor.getCount(); i++) {
                String fileID = cursor.getString(fileIdIndex);
                WebAttachment attachment = attached.getAttachment(fileID);
                attachment.setFileName(cursor.getString(fileNameIndex));
                attachment.setType(cursor.getInt(typeIndex));
                attachment.setCreateTime(cursor.getInt(createTimeIndex));
                attachment.setFileSize(cursor.getLong(fileSizeIndex));
                attachment.setDoneSize(cursor.getLong(doneSizeIndex));
                attachment.setFilePath(cursor.getString(filePathIndex));
                attachment.setTmpFilePath(cursor.getString(tmpFilePathIndex));
                attachment.setState(cursor.getInt(stateIndex));
                cursor.moveToNext();
            }
            cursor.close();
        }
    }
}
