/*
 * Keeps messages that are still being sent in the msg_sending table, one row per send_key. insert
 * flattens a ChatMsg into a row, and loadAllMessages reads every row back through cursorToMessage
 * into a list keyed by send_key. deleteBySendKey drops a single row. Column positions are looked
 * up by name on the first read and kept in static fields that later reads reuse. While a message
 * is rebuilt, one flagged as uploaded has its destruct info looked up by fingerprint, and its row
 * is deleted when none is found.
 */
package com.norraVik.database;

import android.database.Cursor;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.burn.DestructInfo;
import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.misc.StringCodec;

/**
 * 发送中消息的本地表，以 send_key 为主键
 */
public class MsgSendingDB extends DbTable {
    /**
     * One name shared by the create, replace, delete and select statements, so they all act on the
     * same table.
     */
    private static String tableName = "msg_sending";

    /**
     * Positions of each column in a read cursor, filled by initColumnIndices on the first read;
     * they stay 0 until then.
     */
    private static int sendKeyIndex = 0;
    private static int sendHashkeyIndex = 0;
    private static int sendUidIndex = 0;
    private static int recTypeIndex = 0;
    private static int recIdIndex = 0;
    private static int cliTimeIndex = 0;
    private static int serTimeIndex = 0;
    private static int msgIdIndex = 0;
    private static int isReadIndex = 0;
    private static int sendStateIndex = 0;
    private static int dataIndex = 0;
    private static int fingerprintIndex = 0;
    private static int oldFingerprintIndex = 0;
    private static int msgTypeIndex = 0;

    /**
     * Columns requested by loadAllMessages; initColumnIndices finds positions by name, so this
     * order does not decide the index values.
     */
    private static final String[] columnNames = {
            "send_key", "send_hashkey", "send_uid",
            "rec_type", "rec_id", "cli_time", "ser_time", "msg_id", "is_read",
            "send_state", "data", "fingerprint", "old_fingerprint", "msg_type"
    };

    /**
     * Fourteen placeholders, one per column in table order; insert must supply exactly fourteen
     * values in that order.
     */
    private static String replaceSql = "replace into " + tableName + " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    private String createTableSql = "create table if not exists " + tableName + " ("
            + "send_key nvarchar(36) primary key, "
            + "send_hashkey nvarchar(36), "
            + "send_uid integer, "
            + "rec_type integer, "
            + "rec_id integer, "
            + "cli_time integer, "
            + "ser_time integer, "
            + "msg_id integer, "
            + "is_read integer, "
            + "send_state integer, "
            + "data blob, "
            + "fingerprint nvarchar(36), "
            + "old_fingerprint nvarchar(36), "
            + "msg_type integer"
            + ");";

    public MsgSendingDB(CCDatabaseManager ccDatabaseManager) {
        init(ccDatabaseManager, tableName, createTableSql, replaceSql, 1, MsgSendingDB.class.getName());
    }

    // -------------------- 以下为写表操作 --------------------

    public void insert(String sendKey, String sendHashkey, ChatMsg msg) {
        // Booleans are stored as 1 or 0, and the msg_type column holds the uploaded flag, which
        // cursorToMessage turns back into setUploaded. The data bytes pass through
        // StringCodec.encodeBytes here and decodeBytes on read.
        super.insertRow(new Object[]{
                sendKey, sendHashkey, msg.getSendID(),
                msg.getRecType(), msg.getRecID(), msg.getClientTime(),
                msg.getServerTime(), msg.getMsgID(), (msg.isRead()) ? 1 : 0,
                msg.getSendState(), StringCodec.encodeBytes(msg.getData()),
                msg.getFingerprint(), msg.getOldFingerprint(), (msg.isUploaded() ? 1 : 0)});
    }


    public void deleteBySendKey(String sendKey){
        // Doubling each single quote keeps the key inside the SQL string literal, e.g. a'b becomes
        // 'a''b'; a null key becomes the text "null" through String.valueOf.
        String sql = "delete from " + tableName + " where send_key == '" + String.valueOf(sendKey).replace("'", "''") + "'";

        // The delete runs between beginTransaction and endTransaction on the table's connection.
        this.connection.beginTransaction(false);
        this.execWrite(sql, null);
        this.connection.endTransaction();
    }

    // -------------------- 以下为读表操作 --------------------
    /**
     * 读取所有的记录，放到map里面，key是发送消息时的key，value是send_hashkey和消息
     * @param coService    用于构造消息
     * @return 游标为空时返回null
     */
    public HashList<String, Object[]> loadAllMessages(CoService coService) {
        Cursor cursor = super.query(tableName, columnNames);

        // No cursor gives null, while an empty table gives an empty list.
        if (cursor == null) {
            return null;
        }
        cursor.moveToFirst();   // 开始读取 table 的内容之前 ，要执行这句话
        initColumnIndices(cursor);

        HashList<String, Object[]> cursorList = new HashList<>();
        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop body
        // never runs.
        while (!cursor.isAfterLast()) {
            // Each value holds the send_hashkey string at index 0 and the rebuilt ChatMsg at index
            // 1.
            cursorList.append(
                    cursor.getString(sendKeyIndex),
                    new Object[] {cursor.getString(sendHashkeyIndex), cursorToMessage(cursor, coService)});
            cursor.moveToNext();
        }
        cursor.close();
        return cursorList;
    }

    private void initColumnIndices(Cursor cursor) {
        // Only the first call looks the positions up; later calls reuse the static values, so
        // every cursor read here must have the same column names.
        if (!isInitialized()) { // 只初始化一次
            sendKeyIndex = cursor.getColumnIndex("send_key");
            sendHashkeyIndex = cursor.getColumnIndex("send_hashkey");
            sendUidIndex = cursor.getColumnIndex("send_uid");
            recTypeIndex = cursor.getColumnIndex("rec_type");
            recIdIndex = cursor.getColumnIndex("rec_id");
            cliTimeIndex = cursor.getColumnIndex("cli_time");
            serTimeIndex = cursor.getColumnIndex("ser_time");
            msgIdIndex = cursor.getColumnIndex("msg_id");
            isReadIndex = cursor.getColumnIndex("is_read");
            sendStateIndex = cursor.getColumnIndex("send_state");
            dataIndex = cursor.getColumnIndex("data");
            fingerprintIndex = cursor.getColumnIndex("fingerprint");
            oldFingerprintIndex = cursor.getColumnIndex("old_fingerprint");
            msgTypeIndex = cursor.getColumnIndex("msg_type");

            markInitialized();
        }
    }

    private ChatMsg cursorToMessage(Cursor cursor, CoService coService) {
        ChatMsg msg = new ChatMsg(coService);

        msg.setSendID(cursor.getInt(sendUidIndex));
        msg.setRecType(cursor.getInt(recTypeIndex));
        msg.setRecID(cursor.getInt(recIdIndex));
        msg.setClientTime(cursor.getInt(cliTimeIndex));
        msg.setServerTime(cursor.getInt(serTimeIndex));
        msg.setMsgID(cursor.getInt(msgIdIndex));
        msg.setIsRead((cursor.getInt(isReadIndex) == 1));
        msg.setSendState(cursor.getInt(sendStateIndex));
        msg.setOldFingerprint(cursor.getString(oldFingerprintIndex));
        // The fingerprint set here is the one the destruct lookup below uses, so this call must
        // stay before that check.
        msg.setDataAndFingerprint(StringCodec.decodeBytes(cursor.getBlob(dataIndex)), cursor.getString(fingerprintIndex));
        msg.setUploaded((cursor.getInt(msgTypeIndex) == 1));
        msg.parseData();
        // 初始 destructInfo
        if (msg.isUploaded()) {
            // 查表，初始化destructInfo
            DestructInfo destructInfo = this.connection.getUrlMapTable().queryByFingerPrint(msg.getFingerprint());
            // With no destruct info the row is deleted at once, but the message is still returned
            // and listed by loadAllMessages.
            if (destructInfo == null) {
                deleteBySendKey(cursor.getString(sendKeyIndex));
            } else {
                msg.setMsgStore(destructInfo);
            }
        }

        return msg;
    }

}
