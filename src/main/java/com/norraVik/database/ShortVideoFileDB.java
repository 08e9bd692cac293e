/*
 * Persists VideoMsg objects in the short_video_file table, one row per key_id. insert writes each
 * getter's value to a fixed column position. loadAll reads all rows through cursorToMessages,
 * which obtains each VideoMsg from the ShortVideoListBg held by CoService and fills it with the
 * setter that matches each position. getLatestKeyId and getMinNsId each read one boundary row, and
 * remove deletes a row by key. Column positions are looked up once by name and kept in static
 * fields shared by every read.
 */
package com.norraVik.database;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.norraVik.chatMsg.ChatMessageBase;
import com.norraVik.chatMsg.VideoMsg;
import com.norraVik.core.CoService;
import com.norraVik.misc.ByteSizeUtils;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.background.ShortVideoListBg;

public class ShortVideoFileDB extends DbTable {
    /**
     * Static positions of each column in a read cursor; all are 0 until initColumnIndices runs.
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
    private static int senderNameIndex = 0;

    private static int fileTypeIndex = 0;
    private static int videoDurationIndex = 0;


    private static int videoWidthIndex = 0;
    private static int videoHeightIndex = 0;

    private static int videoImageNameIndex = 0;
    private static int imageSendTimeIndex = 0;
    private static int imagePathIndex = 0;
    private static int imageUrlIndex = 0;


    /**
     * The 28 columns requested by loadAll, in table order, matching the 28 placeholders of the
     * replace statement.
     */
    private static final String[] columnNames = {
            "key_id",
            "finger_print",
            "ns_id",
            "file_id",
            "file_name",
            "type",
            "digit_id",
            "create_time",
            "file_size",
            "file_downloaded_size",
            "download_state",
            "percent",
            "file_path",
            "tmp_file_path",
            "save_state",
            "remain_time",
            "hashkey",
            "send_id",
            "rec_id",
            "sender_name",
            "file_type",
            "video_duration",
            "video_width",
            "video_height",
            "video_image_name",
            "image_send_time",
            "image_path",
            "image_url"

    };


    public ShortVideoFileDB(CCDatabaseManager ccDatabaseManager) {
        // key_id is the integer primary key, so a replace with an existing key overwrites that row
        // instead of adding one.
        super(ccDatabaseManager, "short_video_file",
                "create table if not exists short_video_file ("
                        + "key_id integer primary key, "
                        + "finger_print nvarchar(256), "
                        + "ns_id integer, "
                        + "file_id nvarchar(256), "
                        + "file_name nvarchar(256), "
                        + "type integer, "
                        + "digit_id integer, "
                        + "create_time integer, "
                        + "file_size integer, "
                        + "file_downloaded_size integer, "
                        + "download_state integer, "
                        + "percent integer, "
                        + "file_path nvarchar(256), "
                        + "tmp_file_path nvarchar(256), "
                        + "save_state integer, "
                        + "remain_time integer, "
                        + "hashkey nvarchar(32), "
                        + "send_id integer, "
                        + "rec_id integer, "
                        + "sender_name nvarchar(256), "
                        + "file_type integer, "
                        + "video_duration integer, "
                        + "video_width integer, "
                        + "video_height integer, "
                        + "video_image_name nvarchar(256), "
                        + "image_send_time integer, "
                        + "image_path nvarchar(256), "
                        + "image_url nvarchar(256) "
                        + ");",
                "replace into short_video_file values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                0, ShortVideoFileDB.class.getName());
    }

    /**
     * Several values sit in columns named for other data: getFileSize goes to create_time and
     * getCreateTime to file_size, and cursorToMessages reads these columns back crosswise, so each
     * field gets its own value again.
     */
    public void insert(VideoMsg videoMsg) {
        // Each value lands in the column at the same position in columnNames, whatever the getter
        // is called. The two (int) casts keep the low 32 bits of the long values.
        super.insertRow(new Object[]{
                videoMsg.getMsgId(),
                videoMsg.getFileMd5(),
                videoMsg.getChatType(),
                videoMsg.getContent(),
                videoMsg.getFilePath(),
                videoMsg.getState(),
                videoMsg.getSourceType(),
                videoMsg.getFileSize(),
                videoMsg.getCreateTime(),
                videoMsg.getLastUpdateTime(),
                videoMsg.getDownloadState(),
                videoMsg.getProgress(),
                videoMsg.getRemark(),
                videoMsg.getSummary(),
                videoMsg.getContentType(),
                videoMsg.getRetryCount(),
                videoMsg.getAccountName(),
                videoMsg.getFileType(),
                videoMsg.getStatus(),
                videoMsg.getCaption(),
                videoMsg.getFileScale(),
                (int) videoMsg.getVideoId(),
                videoMsg.getVideoLength(),
                videoMsg.getVideoSize(),
                videoMsg.getVideoUrl(),
                (int) videoMsg.getVideoTime(),
                videoMsg.getLocalPath(),
                videoMsg.getThumbUrl()
        });
    }

    /**
     * Drops the row of one entry; the entry object itself is left to the caller.
     */
    public void remove(int keyId) {
        // keyId is an int, so it goes into the SQL directly.
        super.execWrite("delete from short_video_file where key_id == " + keyId, null);
    }

    private void initColumnIndices(Cursor cursor) {
        // Only the first call does the lookups. The select * queries in getLatestKeyId and
        // getMinNsId and the query in loadAll return the same 28 columns, so positions found from
        // any one of them fit the others.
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
            senderNameIndex = cursor.getColumnIndex("sender_name");
            fileTypeIndex = cursor.getColumnIndex("file_type");
            videoDurationIndex = cursor.getColumnIndex("video_duration");
            videoWidthIndex = cursor.getColumnIndex("video_width");
            videoHeightIndex = cursor.getColumnIndex("video_height");
            videoImageNameIndex = cursor.getColumnIndex("video_image_name");
            imageSendTimeIndex = cursor.getColumnIndex("image_send_time");
            imagePathIndex = cursor.getColumnIndex("image_path");
            imageUrlIndex = cursor.getColumnIndex("image_url");

            markInitialized(); // 标记初始化
        }
    }

    @NonNull
    private HashList<Integer, ChatMessageBase> cursorToMessages(Cursor cursor) {
        HashList<Integer, ChatMessageBase> cursorList = new HashList<>();

        cursor.moveToFirst();  // 开始读取 table 的内容之前 ，要执行这句话

        // The background list is fetched once before the loop and serves every row.
        ShortVideoListBg bg = CoService.getInstance().getObjectManager().getBgH();


        // Runs getCount times and advances with moveToNext at the end of each pass, so each row is
        // visited once; zero rows give an empty list.
        for (int i = 0; i < cursor.getCount(); i++) {
            int keyId = cursor.getInt(keyIdIndex);

            // key_id, ns_id, send_id and rec_id go to getOrUpdateMsg, which supplies the VideoMsg
            // the setters below fill; rec_id is read only here.
            VideoMsg videoMsg = bg.getOrUpdateMsg(keyId, cursor.getInt(nsIdIndex), cursor.getInt(sendIdIndex), cursor.getInt(recIdIndex));

            videoMsg.setFileMd5(cursor.getString(fingerPrintIndex));
            videoMsg.setContent(cursor.getString(fileIdIndex));
            videoMsg.setFilePath(cursor.getString(fileNameIndex));
            videoMsg.setState(cursor.getInt(typeIndex));

            videoMsg.setSourceType(cursor.getInt(digitIdIndex));
            // create_time holds the file size and file_size holds the create time, as insert wrote
            // them, so these two reads restore each field.
            videoMsg.setFileSize(cursor.getInt(createTimeIndex));
            videoMsg.setCreateTime(cursor.getLong(fileSizeIndex));
            // The size text comes from the size set on the line above, so this must stay after
            // setCreateTime.
            videoMsg.setExtra(ByteSizeUtils.formatSize(videoMsg.getCreateTime()));
            // file_downloaded_size holds the last update time written by insert.
            videoMsg.setLastUpdateTime(cursor.getLong(fileDownloadedSizeIndex));

            videoMsg.setDownloadState(cursor.getInt(downloadStateIndex));
            videoMsg.setProgress(cursor.getInt(percentIndex));
            videoMsg.setRemark(cursor.getString(filePathIndex));
            videoMsg.setSummary(cursor.getString(tmpFilePathIndex));
            videoMsg.setContentType(cursor.getInt(saveStateIndex));

            videoMsg.setRetryCount(cursor.getInt(remainTimeIndex));
            videoMsg.setAccountName(cursor.getString(hashkeyIndex));
            // send_id holds the value insert took from getFileType, so this one column feeds both
            // getOrUpdateMsg and setFileType.
            videoMsg.setFileType(cursor.getInt(sendIdIndex));
            videoMsg.setCaption(cursor.getString(senderNameIndex));
            videoMsg.setFileScale(cursor.getInt(fileTypeIndex));

            // video_duration holds the video id after insert's int cast; it is read back as a
            // long.
            videoMsg.setVideoId(cursor.getLong(videoDurationIndex));
            videoMsg.setVideoLength(cursor.getInt(videoWidthIndex));
            videoMsg.setVideoSize(cursor.getInt(videoHeightIndex));
            videoMsg.setVideoUrl(cursor.getString(videoImageNameIndex));
            // image_send_time holds the video time after insert's int cast.
            videoMsg.setVideoTime(cursor.getLong(imageSendTimeIndex));

            videoMsg.setLocalPath(cursor.getString(imagePathIndex));
            videoMsg.setThumbUrl(cursor.getString(imageUrlIndex));

            // The list is keyed by key_id in cursor order.
            cursorList.append(keyId, videoMsg);
            cursor.moveToNext();
        }

        return cursorList;
    }

    public int getLatestKeyId() {
        // The default 1 is returned when the cursor is null or the table is empty.
        int keyId = 1;
        // Descending order with limit 1 yields the row with the largest key_id, e.g. keys 3, 5 and
        // 9 give 9.
        Cursor cursor = super.rawQuery("select * from short_video_file order by key_id desc limit 1");
        if (cursor != null) {
            initColumnIndices(cursor);
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                keyId = cursor.getInt(keyIdIndex);
            }
            cursor.close();
        }
        return keyId;
    }

    public int getMinNsId() {
        // 结果不大于 -10
        int sendId = -10;
        // Ascending order with limit 1 yields the row with the smallest ns_id.
        Cursor cursor = super.rawQuery("select * from short_video_file order by ns_id asc limit 1");
        if (cursor != null) {
            initColumnIndices(cursor);
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                sendId = cursor.getInt(nsIdIndex);
            }
            // Caps the result: a smallest ns_id of -25 gives -25, one of 4 gives -10, and an empty
            // table keeps -10. A null cursor also returns -10.
            if (sendId > -10) {
                sendId = -10;
            }
            cursor.close();
        }
        return sendId;
    }

    public void loadAll() {
        long curTime = System.currentTimeMillis();

        Cursor cursor = super.query("short_video_file", columnNames);
        if (cursor == null) {
            // A null cursor is only logged, and no rows are loaded.
            Logger2.error("shortVideo", "ShortVideoFileDB readAll cursor null");
        } else {
            initColumnIndices(cursor);
            // The cost covers only the query and the index lookup, since it is taken before the
            // rows are converted.
            long cost = System.currentTimeMillis() - curTime;
            Logger2.info("shortVideo", "ShortVideoFileDB readAll video size=" + cursor.getCount() + ", cost=" + cost + " ms");
            // Rows are turned into VideoMsg objects through the ShortVideoListBg before the cursor
            // is closed.
            cursorToMessages(cursor);

            cursor.close();
        }
    }

}
