/*
 * Records upload registrations in the uploadFileRegisting table, one row per msg data string.
 * insert takes its values from an UploadMsgInfo and its chat message and writes them in column
 * order through the replace statement.
 */
package com.norraVik.database;

import com.norraVik.task.UploadMsgInfo;

public class UploadFileRegistingDB extends DbTable {
    private static int msgDataIndex = 0;
    private static int fingerPrintIndex = 0;
    private static int hashkeyIndex = 0;
    private static int fileNameIndex = 0;
    private static int fileIdIndex = 0;
    private static int createTimeIndex = 0;
    private static int fileSizeIndex = 0;

    private static final String[] columnNames = {
            "msg_data", "finger_print", "hashkey", "file_name", "file_id", "create_time", "file_size"
    };

    public UploadFileRegistingDB(CCDatabaseManager ccDatabaseManager) {
        super(ccDatabaseManager, "uploadFileRegisting",
                "create table if not exists uploadFileRegisting ("
                        + "msg_data nvarchar(512) primary key, "
                        + "finger_print nvarchar(256), "
                        + "hashkey nvarchar(256), "
                        + "file_name nvarchar(256), "
                        + "file_id nvarchar(256), "
                        + "create_time integer, "
                        + "file_size integer "
                        + ");",
                "replace into uploadFileRegisting values (?,?,?,?,?,?,?)", 0, UploadFileRegistingDB.class.getName());
    }

    public void insert(UploadMsgInfo uploadMsgInfo) {
        // msg_data is the primary key, so inserting the same msg data again replaces the earlier
        // row. Values land by position: the source nick goes into hashkey, the local path into
        // file_name, and the upload result into create_time.
        super.insertRow(new Object[]{ uploadMsgInfo.getMsgData(),
                uploadMsgInfo.getChatMsg().getFingerprint(),
                uploadMsgInfo.getSrcNick(),
                uploadMsgInfo.getLocalPath(),
                uploadMsgInfo.getFileId(),
                uploadMsgInfo.getUploadResult(),
                uploadMsgInfo.getFileSize()
        });
    }
}
