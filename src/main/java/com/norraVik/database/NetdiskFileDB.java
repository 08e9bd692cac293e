/*
 * Persists netdisk transfer entries as rows of the netdisk_file table and restores them into the
 * background list held by CCObjectManager. insertFile flattens a TransferTask into 26 values in
 * column order and hands them to the base class's replace statement. loadFiles queries every
 * column, resolves the column indexes once into static fields, then walks the cursor, fetching or
 * creating each task through NetdiskFileListBG and filling it from the row. Deletions address a
 * row by the three-part key (id, pdl_uid, is_pdl_root) parsed from a TransferTask key string, and
 * queryFirstId reads the lowest id to derive a value at or below -999.
 */
package com.norraVik.database;

import android.database.Cursor;

import com.norraVik.misc.HashList;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.background.NetdiskFileListBG;

import java.util.List;

public class NetdiskFileDB extends DbTable {
    private static String TABLE_NAME = "netdisk_file";
    private static String create;
    /**
     * Twenty-six placeholders, one per column in table order. Because the primary key is (id,
     * pdl_uid, is_pdl_root), writing a row whose triple already exists overwrites that row instead
     * of adding a second one.
     */
    private static String replace = "replace into " + TABLE_NAME + " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static int version = 3;

    /**
     * Cursor column indexes are static, so every instance shares them. They stay 0 until
     * bindColumnIndexes fills them from the first cursor; any row read before that would take
     * column 0 for every field.
     */
    private static int idColumn = 0;
    private static int pdlUidColumn = 0;
    private static int isPdlRootColumn = 0;
    private static int fileIdColumn = 0;
    private static int fileNameColumn = 0;
    private static int fileSizeColumn = 0;
    private static int fileTypeColumn = 0;
    private static int categoryTypeColumn = 0;
    private static int createTimeColumn = 0;
    private static int trashTimeColumn = 0;
    private static int dirIdColumn = 0;
    private static int grpIdColumn = 0;
    private static int pDirIdColumn = 0;
    private static int parentKeyIdColumn = 0;
    private static int isSharedColumn = 0;
    private static int isFavoriteColumn = 0;
    private static int trashFlagColumn = 0;
    private static int stateColumn = 0;
    private static int doneSizeColumn = 0;
    private static int filePathColumn = 0;
    private static int tmpFilePathColumn = 0;
    private static int optTimeColumn = 0;
    private static int taskOptResultColumn = 0;
    private static int percentageColumn = 0;
    private static int isPdlColumn = 0;
    private static int taskFileNameColumn = 0;
    /**
     * Column list passed to query in loadFiles, in the same order as the create statement.
     */
    private static final String[] COLUMNS = { "id", "pdl_uid", "is_pdl_root", "file_id", "file_name", "file_size",
            "file_type", "category_type", "create_time", "trash_time", "dir_id",
            "grp_id", "p_dir_id", "parent_key_id", "is_shared", "is_favorite",
            "trash_flag", "state", "done_size", "file_path", "tmp_file_path",
            "opt_time", "task_opt_result", "percentage", "is_pdl", "task_file_name" };

    static {
        // The columns appear in the same order as the values in insertFile, because the replace
        // statement binds its values by position.
        create = "create table if not exists " + TABLE_NAME + " ("
                + "id integer , "
                + "pdl_uid integer, "
                + "is_pdl_root integer, "
                + "file_id nvarchar(256), "
                + "file_name nvarchar(256), "
                + "file_size integer, "
                + "file_type integer, "
                + "category_type integer, "
                + "create_time integer, "
                + "trash_time integer, "
                + "dir_id integer, "
                + "grp_id integer, "
                + "p_dir_id integer, "
                + "parent_key_id nvarchar(256), "
                + "is_shared integer, "
                + "is_favorite integer, "
                + "trash_flag integer, "
                + "state integer, "
                + "done_size integer, "
                + "file_path nvarchar(256), "
                + "tmp_file_path nvarchar(256), "
                + "opt_time integer, "
                + "task_opt_result integer, "
                + "percentage integer, "
                + "is_pdl integer, "
                + "task_file_name nvarchar(256) , "
                + "primary key(id,pdl_uid,is_pdl_root));";
    }

    public NetdiskFileDB(CCDatabaseManager databaseMgr) {
        super(databaseMgr, TABLE_NAME, create, replace, version, "NetdiskFileDB");
    }

    /**
     * Values are positional. The first three (getLastBytes, getOrder, isHidden) fill the key
     * columns id, pdl_uid and is_pdl_root, and booleans are stored as 1 or 0 so that readFileMap
     * can test them with == 1. Each later value lands in the column at the same position, for
     * example getSaveDir in file_id and getDisplayName in task_file_name.
     */
    public void insertFile(TransferTask task) {
        super.insertRow(new Object[]{task.getLastBytes(), task.getOrder(), (task.isHidden() ? 1 : 0)
                , task.getSaveDir(), task.getFileName(), task.getFileSize(), task.getKind(), task.getSubState()
                , task.getRetryCount(), task.getSpeedLevel(), task.getPriority()
                , task.getResultCode(), task.getStatus(), task.getStatusKey(), (task.isPaused() ? 1 : 0), (task.isCompleted() ? 1 : 0)
                , task.getTickCount(), task.getTransferState(), task.getElapsedTime(), task.getFullPath()
                , task.getCachePath(), task.getPartIndex(), task.getPhase()
                , task.getProgressPercent(), (task.isAutoStart() ? 1 : 0), task.getDisplayName()});
    }

    /**
     * The key string is split into the three parts that form the primary key: parseKeySize gives
     * id, parseKeyType gives pdl_uid and parseKeyFlag gives is_pdl_root.
     */
    public void deleteFileByKey(String key) {
        this.deleteRow(TransferTask.parseKeySize(key), TransferTask.parseKeyType(key), TransferTask.parseKeyFlag(key));
    }

    private void deleteRow(long serverFileId, int pdlUid, int listType) {
        // The numeric values are concatenated straight into the SQL. All three must match for a
        // row to be removed, so the primary key limits each call to at most one row.
        String sql_delete = "delete from " + TABLE_NAME + " where id == " + serverFileId + " and pdl_uid == " + pdlUid + " and is_pdl_root == " + listType;
        // The single delete runs between beginTransaction and endTransaction on the shared
        // connection.
        this.connection.beginTransaction(false);
        this.execWrite(sql_delete, null);
        this.connection.endTransaction();
    }

    /**
     * Runs one delete per key inside a single transaction, so the whole batch uses one begin/end
     * pair. An empty list opens and ends a transaction with no statements in it.
     */
    public void deleteFiles(List<String> fileKeys) {
        this.connection.beginTransaction(false);
        for(String key : fileKeys) {
            String sql_delete = "delete from " + TABLE_NAME + " where id == " + TransferTask.parseKeySize(key) + " and pdl_uid == " + TransferTask.parseKeyType(key) + " and is_pdl_root == " + TransferTask.parseKeyFlag(key);
            this.execWrite(sql_delete, null);
        }
        this.connection.endTransaction();
    }

    /**
     * Resolves column positions by name the first time any cursor arrives, then marks the table
     * initialized so later calls skip the lookups. Both loadFiles and queryFirstId call it before
     * reading.
     */
    private void bindColumnIndexes(Cursor cursor) {
        if (!this.isInitialized()) {
            idColumn = cursor.getColumnIndex("id");
            pdlUidColumn = cursor.getColumnIndex("pdl_uid");
            isPdlRootColumn = cursor.getColumnIndex("is_pdl_root");
            fileIdColumn = cursor.getColumnIndex("file_id");
            fileNameColumn = cursor.getColumnIndex("file_name");
            fileSizeColumn = cursor.getColumnIndex("file_size");
            fileTypeColumn = cursor.getColumnIndex("file_type");
            categoryTypeColumn = cursor.getColumnIndex("category_type");
            createTimeColumn = cursor.getColumnIndex("create_time");
            trashTimeColumn = cursor.getColumnIndex("trash_time");
            dirIdColumn = cursor.getColumnIndex("dir_id");
            grpIdColumn = cursor.getColumnIndex("grp_id");
            pDirIdColumn = cursor.getColumnIndex("p_dir_id");
            parentKeyIdColumn = cursor.getColumnIndex("parent_key_id");
            isSharedColumn = cursor.getColumnIndex("is_shared");
            isFavoriteColumn = cursor.getColumnIndex("is_favorite");
            trashFlagColumn = cursor.getColumnIndex("trash_flag");
            stateColumn = cursor.getColumnIndex("state");
            doneSizeColumn = cursor.getColumnIndex("done_size");
            filePathColumn = cursor.getColumnIndex("file_path");
            tmpFilePathColumn = cursor.getColumnIndex("tmp_file_path");
            optTimeColumn = cursor.getColumnIndex("opt_time");
            taskOptResultColumn = cursor.getColumnIndex("task_opt_result");
            percentageColumn = cursor.getColumnIndex("percentage");
            isPdlColumn = cursor.getColumnIndex("is_pdl");
            taskFileNameColumn = cursor.getColumnIndex("task_file_name");
            this.markInitialized();
        }
    }

    /**
     * Starts at the first row and reads exactly getCount rows, advancing once per pass. The three
     * key columns pick the TransferTask through bg.getOrCreateItem, with is_pdl_root 1 meaning
     * true, so rows fill objects obtained from the background list. Every other column feeds the
     * setter whose getter wrote that column in insertFile, for example file_id into setSaveDir and
     * dir_id into setPriority. Each task is also appended to the returned HashList under its
     * getKey value.
     */
    private HashList<String, TransferTask> readFileMap(NetdiskFileListBG bg, Cursor cursor) {
        HashList<String, TransferTask> fileList = new HashList<>();
        cursor.moveToFirst();

        for(int i = 0; i < cursor.getCount(); ++i) {
            long serverFileID = cursor.getLong(idColumn);
            int pdlUid = cursor.getInt(pdlUidColumn);
            int isPdlRoot = cursor.getInt(isPdlRootColumn);
            TransferTask file = bg.getOrCreateItem(pdlUid, serverFileID, isPdlRoot == 1);
            String fileID = cursor.getString(fileIdColumn);
            file.setSaveDir(fileID);
            String fileName = cursor.getString(fileNameColumn);
            file.setFileName(fileName);
            long fileSize = cursor.getLong(fileSizeColumn);
            file.setFileSize(fileSize);
            int fileType = cursor.getInt(fileTypeColumn);
            file.setKind(fileType);
            int category = cursor.getInt(categoryTypeColumn);
            file.setSubState(category);
            int createTime = cursor.getInt(createTimeColumn);
            file.setRetryCount(createTime);
            int trashTime = cursor.getInt(trashTimeColumn);
            file.setSpeedLevel(trashTime);
            int pDirID = cursor.getInt(pDirIdColumn);
            file.setStatus(pDirID);
            String parentKeyID = cursor.getString(parentKeyIdColumn);
            file.setStatusKey(parentKeyID);
            int isShared = cursor.getInt(isSharedColumn);
            // Integer flags become booleans by comparison with 1, matching the 1/0 encoding in
            // insertFile. Any other stored value reads as false.
            file.setPaused(isShared == 1);
            int isFavorite = cursor.getInt(isFavoriteColumn);
            file.setCompleted(isFavorite == 1);
            int trashFlag = cursor.getInt(trashFlagColumn);
            file.setTickCount(trashFlag);
            int state = cursor.getInt(stateColumn);
            file.setTransferState(state);
            long doneSize = cursor.getLong(doneSizeColumn);
            file.setElapsedTime(doneSize);
            String filePath = cursor.getString(filePathColumn);
            file.setFullPath(filePath);
            String localPath = cursor.getString(tmpFilePathColumn);
            file.setCachePath(localPath);
            int dirID = cursor.getInt(dirIdColumn);
            file.setPriority(dirID);
            int grpID = cursor.getInt(grpIdColumn);
            file.setResultCode(grpID);
            int optTime = cursor.getInt(optTimeColumn);
            file.setPartIndex(optTime);
            int taskOptResult = cursor.getInt(taskOptResultColumn);
            file.setPhase(taskOptResult);
            int percentage = cursor.getInt(percentageColumn);
            file.setProgressPercent(percentage);
            int isPdl = cursor.getInt(isPdlColumn);
            file.setAutoStart(isPdl == 1);
            String taskFileName = cursor.getString(taskFileNameColumn);
            file.setDisplayName(taskFileName);
            fileList.append(file.getKey(), file);
            cursor.moveToNext();
        }

        return fileList;
    }

    /**
     * Does nothing when the cursor is null. Otherwise it binds indexes before reading rows and
     * closes the cursor afterwards. The rows take effect through the tasks obtained from
     * destObj.getBgF().
     */
    public void loadFiles(CCObjectManager destObj) {
        NetdiskFileListBG bg = destObj.getBgF();
        Cursor cursor = this.query(TABLE_NAME, COLUMNS);
        if (cursor != null) {
            this.bindColumnIndexes(cursor);
            this.readFileMap(bg, cursor);
            cursor.close();
        }

    }

    // Returns the smallest stored id if it is -999 or below, otherwise -999.
    public long queryFirstId() {
        long minId = -999L;
        // Sorting by id ascending and taking one row yields the smallest id in the table.
        String sql_query = "select * from " + TABLE_NAME + " order by id asc limit 1";
        Cursor cursor = this.rawQuery(sql_query);
        if (cursor != null) {
            // Called before the empty check, so even an empty result fixes the static column
            // indexes.
            this.bindColumnIndexes(cursor);
            // An empty table falls back to -999.
            if (cursor.getCount() == 0) {
                cursor.close();
                return minId;
            }

            cursor.moveToFirst();
            long minId1 = cursor.getLong(idColumn);
            cursor.close();
            // Caps the result at -999. A smallest id of -1005 comes back unchanged, while 12 or
            // -999 both give -999.
            return minId1 > -999L ? -999L : minId1;
        }

        // A null cursor also yields -999.
        return minId;
    }
}
