/*
 * Stores one chat's messages in a per-chat SQLite table and turns rows back into ChatMsg objects
 * for a ChatMsgCache. saveMsg writes a row and may encrypt the payload with the session's message
 * key. The load and get methods run a query and pass the cursor to cacheColumnIndexes, which must
 * run before readMsg, then to readMsg, which rebuilds a message and decrypts it when the row is
 * flagged. Burn-after-reading messages also keep a DestructInfo record in the connection's URL map
 * table. readMsg deletes a message's row when that record is missing, and fillCache deletes it
 * when the record is flagged.
 */
package com.norraVik.database;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.ChatMsgCache;
import com.norraVik.chatMsg.burn.DestructInfo;
import com.norraVik.core.CoService;
import com.norraVik.misc.CollectionUtil;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StringCodec;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.MsgKeyHolder;
import com.norraVik.protocol.QueryDelChatProtocol;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;


/**
 * One table per chat, one row per message with fingerprint as primary key. Columns are filled by
 * position, so a column name does not always match its content: sender holds the encoded text,
 * msg_with_sms_type holds the packed extra bits.
 */
public class ChatMsgDb extends DbTable
{

	/**
	 * Column positions are static, so one set is shared by every chat table; this works because
	 * every table is created with the same schema and is read with "select *".
	 */
	private static int sendUidIndex = 0;
	private static int senderIndex = 0;
	private static int recTypeIndex = 0;
	private static int recIdIndex = 0;
	private static int cliTimeIndex = 0;
	private static int serTimeIndex = 0;
	private static int clientMsgIdIndex = 0;
	private static int msgIdIndex = 0;
	private static int isReadIndex = 0;
	private static int sendStateIndex = 0;
	private static int dataIndex = 0;
	private static int fingerprintIndex = 0;
	private static int isAudioReadIndex = 0;
	private static int oldFingerprintIndex = 0;
	private static int msgServiceIdIndex = 0;
	private static int msgWithSmsTypeIndex = 0;
	private static int sendFailTypeIndex = 0;
	private static int msgFilterTypeIndex = 0;


	/**
	 * Holds the name in the form msg_<first>_<second>, built from the two ints that parseHashKey
	 * returns; every SQL string in this class splices it in.
	 */
	private final String msgTableName;


	public ChatMsgDb(CCDatabaseManager ccDatabaseManager, String tableName)
	{

		msgTableName = makeTableName(tableName);

		// The column order here is the positional order that saveMsg's value array and the 18
		// placeholders of the replace command must follow.
		String createCommand = "create table if not exists " + msgTableName + " (send_uid integer, sender nvarchar(256), rec_type integer"
						+ ", rec_id integer, cli_time integer, ser_time integer, client_msg_id integer, msg_id integer, is_read "
						+ "integer, send_state integer, data blob, fingerprint nvarchar(36) primary key, is_audio_read integer ,"
						+ "old_fingerprint nvarchar(36) ,msg_service_id integer ,msg_with_sms_type integer, send_fail_type integer,"
						+ " msg_filter_type integer );";

		// "replace into" overwrites any row with the same fingerprint primary key, so saving a
		// message again updates it instead of adding a duplicate.
		String replaceCommand = "replace into " + msgTableName + " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		super.init(ccDatabaseManager, msgTableName, createCommand, replaceCommand, 1, msgTableName);
	}


	private static String makeTableName(String tableName)
	{
		int[] param = BaseChatObject.parseHashKey(tableName);
		return "msg_" + param[0] + "_" + param[1];
	}

	// Doubles single quotes so the value stays inside its SQL string literal.
	private static String escapeSqlText(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}



	/**
	 * Rows are written positionally, so the client_msg_id column receives getSendStatus, msg_id
	 * receives getReadState and send_fail_type receives getReqId; readMsg reads them back through
	 * the same pairing.
	 */
	public void saveMsg(ChatMsg msg)
	{
		byte[] rawStringBytes = msg.getData();
		byte[] rawDataBytes = rawStringBytes;


		// The payload is encrypted only when the key holder is in key mode, the key is non-empty
		// and encrypt returns non-null. Otherwise the plain bytes are stored and the 0x1000 bit
		// stays clear, so readMsg will not try to decrypt them.
		boolean useMsgKey = false;
		MsgKeyHolder loginSession = CoService.getInstance().getMsgKeyHolder();
		String msgKey = loginSession.getMsgKey();
		if (loginSession.isUsingMsgKey() && !TextUtils.isEmpty(msgKey))
		{
			byte[] tmpRawData = StringCodec.encrypt(rawStringBytes, msgKey);
			if (tmpRawData != null)
			{
				rawDataBytes = tmpRawData;
				useMsgKey = true;
			}
		}

		// buildExtra runs while the array is being built, so a burn message's DestructInfo is
		// inserted into the URL map table before the message row itself is written.
		super.insertRow(new Object[]{msg.getSendID(), StringCodec.toBytes(msg.getSourceName()), msg.getRecType(), msg.getRecID(), msg.getClientTime(),
						msg.getServerTime(), msg.getSendStatus(), msg.getReadState(), msg.isRead() ? 1 : 0, msg.getSendState(), rawDataBytes, msg.getFingerprint(),
						msg.getAudioRead() ? 1 : 0, msg.getOldFingerprint(), msg.getMsgServiceId(), buildExtra(msg, useMsgKey), msg.getReqId(),
						msg.getMsgFilterType()});

	}


	/**
	 * Returns nothing and adds to msgCache the up to count newest messages strictly older than
	 * beforeTime, newest first; a count of zero or less skips the query.
	 */
	public void loadOlderMsgs(CoService service, ChatMsgCache msgCache, int beforeTime, int count)
	{
		if(count>0)
		{
			Cursor cursor = rawQuery("select * from " + msgTableName + " where ser_time < " + beforeTime + " order by ser_time desc limit "
							+ count);

			if(cursor != null)
			{
				fillCache(cursor, service, msgCache);
				cursor.close();
			}
		}
	}

	/**
	 * Each filter list narrows the result only when it holds exactly one element; an empty list or
	 * one with several elements adds no condition for that column.
	 */
	public void loadFilteredMsgsBeforeTime(@NonNull CoService service, @NonNull ChatMsgCache cache, int beforeTime,
										   @NonNull LinkedList<Integer> eIDs,
										   @NonNull LinkedList<Integer> processTypes,
										   @NonNull LinkedList<Integer> officeTypes,
										   int count)
	{
		String eIDCMD = "";
		String processTypeCmd = "";
		String officeTypeCmd = "";

		Logger2.wtf("officeAssistant", "MsgDB(readFilterTypeMsgBeforeTime):eIDs=" + eIDs.toString()
				+ ",processTypes=" + processTypes.toString()
				+ ",appTypes=" + officeTypes.toString());
		{
			// A single enterprise id of 0 means no enterprise filter; any other id also admits
			// rows whose enterprise_id is 0, e.g. id 7 gives "in (0 , 7)".
			if(eIDs.size() == 1)
			{
				if(eIDs.get(0) !=0)
				{
					eIDCMD = " and officeassistant.enterprise_id in (0 , " + String.valueOf(eIDs.get(0)) + ")";
				}
			}
			// A single office type of 6 applies no app_type filter.
			if(officeTypes.size() == 1)
			{
				if(officeTypes.get(0) != 6)
				{
					officeTypeCmd = " and officeassistant.app_type == " + String.valueOf(officeTypes.get(0));
				}
			}
			// Process type 2 keeps rows with app_state 0, type 1 keeps rows with any other
			// app_state, and any other value adds no condition.
			if(processTypes.size() == 1)
			{
				if(processTypes.get(0) == 2)
				{
					processTypeCmd = " and officeassistant.app_state == 0";
				} else if(processTypes.get(0) == 1)
				{
					processTypeCmd = " and officeassistant.app_state <> 0";
				}
			}

		}

		// A message is kept only if the officeassistant table has a row with the same fingerprint
		// that passes every chosen filter.
		String cmd = "select * from " + msgTableName + " where " + " exists ("
						+ "select officeassistant.fingerprint from officeassistant where"
						+ " fingerprint == " + msgTableName + ".fingerprint" + eIDCMD + processTypeCmd + officeTypeCmd
						+ " ) and " + msgTableName + ".ser_time < " + beforeTime + " order by " + msgTableName
						+ ".ser_time desc limit " + count;

		Cursor cursor = rawQuery(cmd);
		Logger2.wtf("officeAssistant", "MsgDB(readFilterTypeMsgBeforeTime)cmd=" + cmd);
		Logger2.wtf("officeAssistant", "MsgDB(readFilterTypeMsgBeforeTime) : cursor=" + cursor);
		if(cursor != null)
		{
			fillCache(cursor, service, cache);
			cursor.close();
		}
	}


	/**
	 * Uses the current value of TimeUtil.getElapsedSeconds as the bound, and because the
	 * comparison is strict, a message whose ser_time equals that value is left out.
	 */
	public void loadRecentMsgs(CoService service, ChatMsgCache msgCache, int count)
	{
		loadOlderMsgs(service, msgCache, TimeUtil.getElapsedSeconds(), count);
	}


	/**
	 * Same as loadOlderMsgs, but only rows whose msg_filter_type equals type are kept, and a count
	 * of zero or less is not rejected before the query runs.
	 */
	private void loadOlderMsgsByFilter(CoService service, ChatMsgCache msgCache, int beforeTime, int type, int count)
	{

		Cursor cursor = rawQuery("select * from " + msgTableName + " where ser_time < " + beforeTime + " and msg_filter_type == " + type
				+ " order by ser_time " + "desc limit " + count);

		if(cursor != null)
		{
			fillCache(cursor, service, msgCache);
			cursor.close();
		}
	}


	public void loadRecentMsgsByFilter(CoService service, ChatMsgCache msgCache, int type, int count)
	{
		loadOlderMsgsByFilter(service, msgCache, TimeUtil.getElapsedSeconds(), type, count);
	}


	/**
	 * Marks unread messages with ser_time up to and including beforeTime as read in one write
	 * transaction.
	 */
	public void markAllRead(int beforeTime)
	{
		connection.beginTransaction(true);
		execWrite("update " + msgTableName + " set is_read = 1 where is_read = 0 and ser_time <= " + beforeTime, null);
		connection.endTransaction();
	}


	/**
	 * Fills the shared static column positions the first time this table reads a cursor; readMsg
	 * uses them directly, so every read path calls this before readMsg.
	 */
	private void cacheColumnIndexes(Cursor cursor)
	{
		if(!isInitialized())
		{
			sendUidIndex = cursor.getColumnIndex("send_uid");
			senderIndex = cursor.getColumnIndex("sender");
			recTypeIndex = cursor.getColumnIndex("rec_type");
			recIdIndex = cursor.getColumnIndex("rec_id");
			cliTimeIndex = cursor.getColumnIndex("cli_time");
			serTimeIndex = cursor.getColumnIndex("ser_time");
			clientMsgIdIndex = cursor.getColumnIndex("client_msg_id");
			msgIdIndex = cursor.getColumnIndex("msg_id");
			isReadIndex = cursor.getColumnIndex("is_read");
			sendStateIndex = cursor.getColumnIndex("send_state");
			dataIndex = cursor.getColumnIndex("data");
			fingerprintIndex = cursor.getColumnIndex("fingerprint");
			isAudioReadIndex = cursor.getColumnIndex("is_audio_read");
			oldFingerprintIndex = cursor.getColumnIndex("old_fingerprint");
			msgServiceIdIndex = cursor.getColumnIndex("msg_service_id");
			msgWithSmsTypeIndex = cursor.getColumnIndex("msg_with_sms_type");
			sendFailTypeIndex = cursor.getColumnIndex("send_fail_type");
			msgFilterTypeIndex = cursor.getColumnIndex("msg_filter_type");

			markInitialized();
		}
	}


	/**
	 * Decodes the row under the cursor's current position without moving it. The caller has
	 * already positioned the cursor and cached the column positions.
	 */
	private ChatMsg readMsg(Cursor cursor, CoService service)
	{
		ChatMsg msg = new ChatMsg(service);

		msg.setSendID(cursor.getInt(sendUidIndex));
		msg.setSourceName(StringCodec.fromBytes(cursor.getBlob(senderIndex)));
		msg.setRecType(cursor.getInt(recTypeIndex));
		msg.setRecID(cursor.getInt(recIdIndex));
		msg.setClientTime(cursor.getInt(cliTimeIndex));
		msg.setServerTime(cursor.getInt(serTimeIndex));
		msg.setSendStatus(cursor.getInt(clientMsgIdIndex));
		msg.setReadState(cursor.getInt(msgIdIndex));
		msg.setIsRead(cursor.getInt(isReadIndex) == 1);
		msg.setSendState(cursor.getInt(sendStateIndex));
		// The packed value carries the display type in its low eight bits, an uploaded flag in bit
		// 0x0100 and an encrypted-payload flag in bit 0x1000, the same layout that buildExtra
		// writes.
		int extra = cursor.getInt(msgWithSmsTypeIndex);
		boolean useMsgKey = hasSmsRemindFlag(extra);
		byte[] rawDataBytes = cursor.getBlob(dataIndex);
		byte[] decryptedData = null;
		if(useMsgKey)
		{
			MsgKeyHolder loginSession = service.getMsgKeyHolder();
			decryptedData = StringCodec.decrypt(rawDataBytes, loginSession.getMsgKey());
			if(decryptedData == null)
			{
				Logger2.debug("debugTest", "MsgDB,initMsg,can't de");
			}

		}
		// If decryption fails, the stored bytes are used as they are, so parseData sees ciphertext
		// and not an exception.
		byte[] rawData = decryptedData != null ? decryptedData : rawDataBytes;
		msg.setDataAndFingerprint(rawData, cursor.getString(fingerprintIndex));
		msg.setIsAudioRead(cursor.getInt(isAudioReadIndex) == 1);
		msg.setOldFingerprint(cursor.getString(oldFingerprintIndex));
		msg.setMsgServiceId(cursor.getInt(msgServiceIdIndex));
		msg.setUploaded(hasExtraFlag(extra));
		msg.parseData();
		msg.setVisible(false);
		msg.setReqId(cursor.getInt(sendFailTypeIndex));
		msg.setMsgFilterType(cursor.getInt(msgFilterTypeIndex));
		msg.setDisplayType(getMsgType(extra));

		// An uploaded message with no DestructInfo for its fingerprint has its row deleted, but
		// the message is still returned to the caller.
		if(msg.isUploaded())
		{
			DestructInfo msgStore = this.connection.getUrlMapTable().queryByFingerPrint(msg.getFingerprint());
			if(msgStore == null)
				deleteMsgByFingerprint(msg.getFingerprint());
			else
				msg.setMsgStore(msgStore);
		}

		return msg;
	}


	/**
	 * Returns true only when the cursor held fewer than count rows, in which case it re-reads the
	 * count newest rows of the whole table instead. For example, with count 20 and 7 newer rows,
	 * the newest 20 messages are loaded and true is returned.
	 */
	private boolean fillCacheFromCursor(Cursor cursor, CoService service, ChatMsgCache msgCache, int count)
	{
		boolean haveMoreMsg = false;
		boolean requeried = false;
		cacheColumnIndexes(cursor);

		// The caller still owns the original cursor and closes it; only the cursor opened by the
		// re-query is closed here.
		if(cursor.getCount() < count)
		{
			cursor = rawQuery("select * from " + msgTableName + " order by ser_time desc limit " + count);
			requeried = true;
		}

		if(cursor != null)
		{
			cursor.moveToFirst();

			for(int i = 0; i < cursor.getCount(); ++i)
			{
				if(!msgCache.containsMsg(cursor.getString(fingerprintIndex)))
				{
					msgCache.add(readMsg(cursor, service));
					cursor.moveToNext();
				} else
				{
					cursor.moveToNext();
				}
			}
			// If the re-query returns null, nothing is loaded and false is returned, because this
			// branch is skipped.
			haveMoreMsg = requeried;
			if(requeried)
				cursor.close();
		}

		return haveMoreMsg;
	}


	/**
	 * Unlike fillCacheFromCursor, this path drops flagged burn messages from the table, and it
	 * never issues a second query.
	 */
	private void fillCache(Cursor cursor, CoService service, ChatMsgCache msgCache)
	{

		cacheColumnIndexes(cursor);

		cursor.moveToFirst();

		// The loop advances the cursor once per pass on every branch, so each of the getCount rows
		// is visited exactly once.
		for(int i = 0; i < cursor.getCount(); ++i)
		{
			if(!msgCache.containsMsg(cursor.getString(fingerprintIndex)))
			{
				ChatMsg msg = readMsg(cursor, service);
				// A burn-after-reading message whose status is flagged is deleted from the table
				// instead of being cached.
				if(msg.isUploaded() && msg.getMsgStore() != null && msg.getMsgStore().isFlagged())
				{
					deleteMsgByFingerprint(msg.getFingerprint());
					cursor.moveToNext();
					continue;
				}

				msgCache.add(msg);
				cursor.moveToNext();
			} else
			{
				cursor.moveToNext();
			}
		}
	}


	/**
	 * Returns null when the query fails or the table is empty.
	 */
	public ChatMsg getLatestMsg(CoService service)
	{
		Cursor cursor = rawQuery("select * from " + msgTableName + " order by ser_time desc limit 1;");

		ChatMsg newestServerTimeMsg = null;
		if(cursor == null)
		{
			return null;
		}
		cacheColumnIndexes(cursor);
		if(cursor.moveToFirst())
			newestServerTimeMsg = readMsg(cursor, service);
		cursor.close();

		return newestServerTimeMsg;
	}

	/**
	 * Looks at only the five newest rows and returns the first whose display type is not 2, 4 or
	 * 5. It returns null if every row it sees has one of those types or if the table is empty.
	 */
	public ChatMsg getNewestMsgWithoutSmsRemind(CoService service)
	{
		Cursor cursor = rawQuery("select * from " + msgTableName + " order by ser_time desc limit 5;");

		ChatMsg newestServerTimeMsg = null;
		if(cursor == null)
		{
			Logger2.error("MsgDB : getNewestServerTimeMsgWithOutSmsRemaind _cursor error !!");
			return newestServerTimeMsg;
		}
		cacheColumnIndexes(cursor);
		boolean hasRow = cursor.moveToFirst();

		int loopCursor = 0;
		while(hasRow)
		{
			int msgType = getMsgType(cursor.getInt(msgWithSmsTypeIndex));
			Logger2.wtf("msgInfo", "MsgDB(getNewestServerTimeMsgWithOutSmsRemaind)" + loopCursor + " , " + msgType);
			// A skipped row moves the cursor on, and the loop ends when moveToNext fails after the
			// last of the five rows.
			if(msgType == 2 || msgType == 4 || msgType == 5)
			{
				boolean success = cursor.moveToNext();
				if(success)
					loopCursor++;
				else
				{
					break;
				}
			} else
			{
				newestServerTimeMsg = readMsg(cursor, service);
				break;
			}

		}

		cursor.close();
		return newestServerTimeMsg;
	}


	/**
	 * The fingerprint is the primary key, so at most one row can match; a missing fingerprint
	 * returns null.
	 */
	public ChatMsg getMsgByFingerprint(CoService service, String fingerprint)
	{
		Cursor cursor = rawQuery("select * from " + msgTableName + " where fingerprint == '" + escapeSqlText(fingerprint) + "'");

		ChatMsg msg = null;
		if(cursor != null)
		{
			cacheColumnIndexes(cursor);
			if(cursor.moveToFirst())
				msg = readMsg(cursor, service);
			cursor.close();
		}

		return msg;
	}


	/**
	 * Only the first matching row is decoded if several share the same type, sender, receiver and
	 * service id.
	 */
	public ChatMsg getMsgByKey(CoService service, int chatType, int senderId, int receiverId, int serviceId)
	{

		Cursor cursor = rawQuery("select * from " + msgTableName + " where rec_type == " + chatType + " and send_uid == " + senderId
				+ " and rec_id == " + receiverId + " and msg_service_id == " + serviceId);

		ChatMsg msg = null;
		if(cursor != null)
		{
			cacheColumnIndexes(cursor);
			if(cursor.moveToFirst())
				msg = readMsg(cursor, service);
			cursor.close();
		}

		return msg;
	}


	/**
	 * All deletes share one transaction, so a long list commits once; an empty list just opens and
	 * closes the transaction.
	 */
	public void deleteMsgsByFingerprints(List<String> fingerprints)
	{

		connection.beginTransaction(false);

		for(String uuid : fingerprints)
		{
			execWrite("delete from " + msgTableName + " where fingerprint == '" + escapeSqlText(uuid) + "'", null);
		}

		connection.endTransaction();
	}


	public void deleteMsgsBeforeSerTime(int serTime)
	{
		String strSql = "delete from " + msgTableName + " where ser_time < " + serTime;
		connection.beginTransaction(false);

		execWrite(strSql, null);

		connection.endTransaction();
	}


	public void deleteMsgByFingerprint(String fingerprint)
	{
		String strSql = "delete from " + msgTableName + " where fingerprint == '" + escapeSqlText(fingerprint) + "'";

		connection.beginTransaction(false);

		execWrite(strSql, null);

		connection.endTransaction();
	}


	public void deleteMsgsByServiceId(int mid)
	{
		String alterSql = "delete from " + msgTableName + " where msg_service_id == " + mid;

		connection.beginTransaction(false);
		execWrite(alterSql, null);
		connection.endTransaction();
	}


	public void deleteMsgsByServiceIds(int[] midArr)
	{
		connection.beginTransaction(false);
		for(int mid : midArr)
		{
			String alterSql = "delete from " + msgTableName + " where msg_service_id == " + mid;

			execWrite(alterSql, null);
		}
		connection.endTransaction();
	}


	public ChatMsg getMsgByOldFingerprint(CoService coService, String oldFingerprint)
	{
		Cursor cursor = rawQuery("select * from " + msgTableName + " where old_fingerprint == '" + escapeSqlText(oldFingerprint) + "'");

		ChatMsg msg = null;
		if(cursor != null)
		{
			cacheColumnIndexes(cursor);
			if(cursor.moveToFirst())
				msg = readMsg(cursor, coService);
			cursor.close();
		}

		return msg;
	}



	/**
	 * Reads up to count messages at or after beforeTime, oldest first, then hands the cursor to
	 * fillCacheFromCursor, whose re-query result becomes the return value.
	 */
	public boolean loadNewerMsgs(CoService service, ChatMsgCache msgCache, int beforeTime, int count, boolean includeMatch)
	{
		boolean haveMoreMsg = false;

		if(count <= 0)
			return haveMoreMsg;

		// When includeMatch is true, a message whose ser_time equals beforeTime is included.
		String symbol = includeMatch ? " >= " : " > ";
		Cursor cursor = rawQuery(
						"select * from " + msgTableName + " where ser_time" + symbol + beforeTime + " order by ser_time asc limit " + count);

		if(cursor != null)
		{
			haveMoreMsg = fillCacheFromCursor(cursor, service, msgCache, count);
			cursor.close();
		}

		return haveMoreMsg;
	}


	/**
	 * Reads the matching message and then deletes its row, so a second call with the same key
	 * returns null.
	 */
	public ChatMsg takeMsgByProtoKey(CoService service, QueryDelChatProtocol.DelChatInfo protoKey)
	{
		if(protoKey == null)
			return null;

		String cmd = "select * from " + msgTableName + " where ";
		// When lastTime is zero or negative, msgCount is matched against ser_time; otherwise
		// lastTime is matched against msg_service_id. Both forms also require send_uid to equal
		// toUid.
		if(protoKey.lastTime <= 0)
		{
			cmd += "ser_time == " + protoKey.msgCount + " and send_uid == " + protoKey.toUid;
		} else
		{
			cmd += "msg_service_id == " + protoKey.lastTime + " and send_uid == " + protoKey.toUid;
		}

		Cursor cursor = rawQuery(cmd);

		ChatMsg msg = null;

		if(cursor == null)
		{
			return msg;
		}

		cacheColumnIndexes(cursor);
		if(cursor.moveToFirst())
			msg = readMsg(cursor, service);
		cursor.close();

		if(msg == null)
			return msg;

		deleteMsgByFingerprint(msg.getFingerprint());

		return msg;
	}


	/**
	 * Uses the same lookup as takeMsgByProtoKey but leaves the row in place.
	 */
	public ChatMsg getMsgByProtoKey(CoService service, QueryDelChatProtocol.DelChatInfo protoKey)
	{
		if(protoKey == null)
			return null;

		String cmd = "select * from " + msgTableName + " where ";
		if(protoKey.lastTime <= 0)
		{
			cmd += "ser_time == " + protoKey.msgCount + " and send_uid == " + protoKey.toUid;
		} else
		{
			cmd += "msg_service_id == " + protoKey.lastTime + " and send_uid == " + protoKey.toUid;
		}

		Cursor cursor = rawQuery(cmd);

		ChatMsg msg = null;

		if(cursor == null)
		{
			return msg;
		}

		cacheColumnIndexes(cursor);
		if(cursor.moveToFirst())
			msg = readMsg(cursor, service);
		cursor.close();

		if(msg == null)
			return msg;

		return msg;
	}


	/**
	 * Like loadOlderMsgs, but rows whose msg_service_id is 0 are excluded.
	 */
	public void loadOlderServiceMsgs(CoService service, ChatMsgCache msgCache, int beforeTime, int count)
	{
		if(count>0)
		{
			Cursor cursor = rawQuery("select * from " + msgTableName + " where ser_time < " + beforeTime + " and msg_service_id != " + 0
					+ " " + " order by ser_time desc limit " + count);

			if(cursor != null)
			{
				fillCache(cursor, service, msgCache);
				cursor.close();
			}
		}
	}


	/**
	 * The parameter is compared with msg_service_id, not ser_time, and there is no order or limit,
	 * so every row with a service id at or above it is loaded.
	 */
	public void loadMsgsFromServiceId(CoService service, ChatMsgCache msgCache, int beforeTime)
	{
		Cursor cursor = rawQuery("select * from " + msgTableName + " where msg_service_id >= " + beforeTime);

		if(cursor != null)
		{
			fillCache(cursor, service, msgCache);
			cursor.close();
		}
	}


	public ChatMsg getMsgByServiceId(CoService service, int serviceId)
	{
		Cursor cursor = rawQuery("select * from " + msgTableName + " where msg_service_id == " + serviceId);

		ChatMsg msg = null;
		if(cursor == null)
		{
			return null;
		}

		cacheColumnIndexes(cursor);
		// An empty result gives null instead of reading past the end of the cursor.
		if (cursor.moveToFirst()) {
			msg = readMsg(cursor, service);
		}
		cursor.close();

		return msg;
	}


	/**
	 * Sets is_audio_read to 1 for every listed fingerprint in one update statement, escaping each
	 * one; a null or empty list writes nothing.
	 */
	public void markAudioRead(List<String> fingerprints)
	{
		if(CollectionUtil.isEmpty(fingerprints))
			return;

		List<String> escapedFingerprints = new ArrayList<>();
		for(String fingerprint : fingerprints)
		{
			escapedFingerprints.add(escapeSqlText(fingerprint));
		}

		String cmd = "update " + msgTableName + " set "
			+ "is_audio_read == " + 1 + " "
			+ "where fingerprint in ('"
			+ TextUtils.join("', '", escapedFingerprints) + "');";

		execWrite(cmd, null);
	}




	/**
	 * Packs the display type with the flag bits. For example, display type 3 with an uploaded,
	 * encrypted message gives 0x0003 | 0x0100 | 0x1000 = 0x1103.
	 */
	private int buildExtra(ChatMsg msg, boolean useMsgKey)
	{
		int extra = msg.getDisplayType();
		if(msg.isUploaded())
		{
			extra |= 0x0100;
			// Writing the DestructInfo here is what lets readMsg find it again by fingerprint;
			// without it, reading the message would delete its row.
			saveMsgStore(msg);
		}
		if(useMsgKey)
		{
			extra |= 0x1000;
		}
		return extra;
	}

	/**
	 * Only the low eight bits come back, so a display type above 0xff would not survive the round
	 * trip through buildExtra.
	 */
	private int getMsgType(int extra)
	{
		return extra & 0xff;
	}

	private boolean hasExtraFlag(int extra)
	{
		return (extra & 0x0100) != 0;
	}

	private boolean hasSmsRemindFlag(int extra)
	{
		return (extra & 0x1000) != 0;
	}

	private void saveMsgStore(ChatMsg msg)
	{
		DestructInfo msgStore = msg.getMsgStore();
		connection.getUrlMapTable().insert(msgStore);
	}

}
