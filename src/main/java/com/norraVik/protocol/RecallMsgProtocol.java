/*
 * Sends a recall request for one chat message under command 0x422 and applies the server's result.
 * sendRecall copies values from a ChatMsg into the instance fields, and onSend writes them out.
 * onRespond reads the echoed identifiers, records the roam id and branches on the result byte. On
 * success it looks up the stored message and fetches its image entries. A copy rebuilt as a notice
 * then replaces the message in the manager, and any older fingerprint copy is deleted through a
 * batch-delete message. Every result then posts one message carrying a failure text, which stays
 * empty on success.
 */
package com.norraVik.protocol;

import com.norraVik.misc.ServerTypeMapper;
import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.ChatMsgManagerBg;
import com.norraVik.chatMsg.parser.MsgData;
import com.norraVik.chatMsg.pack.SendInfoPacker;
import com.norraVik.core.CoService;
import com.norraVik.database.ChatImageTable;
import com.norraVik.database.ChatMsgDb;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.ProcessMsgPacket;

public class RecallMsgProtocol extends ProtocolBase {
	private int clientMsgId = 0; // 客户端消息id
	private int chatType = 0; // 聊天类型
	private int chatId = 0; // 聊天id
	private int clientMsgTime = 0; // 客户端消息时间戳
	private int serverMsgId = 0; // 服务端消息id
	private int recallTime = 0; // 最近漫游id

	public RecallMsgProtocol(CoService coService) {
		super(0x422, coService);
	}

	/**
	 * Fills the handler registered for 0x422 from the message and sends at once. onSend writes the
	 * fields in declaration order, so getSendStatus() goes out third and getClientTime() goes out
	 * last.
	 */
	public static void sendRecall(CCProtocolHandler handler, ChatMsg chatMsg) {
		RecallMsgProtocol instance = (RecallMsgProtocol) handler.getCCProtocol(0x422);
		instance.clientMsgId = chatMsg.getRecID();
		// The chat type is mapped to the server's numbering here and mapped back with
		// mapClientType in onRespond.
		instance.chatType = ServerTypeMapper.mapServerType(chatMsg.getRecType());
		instance.chatId = chatMsg.getSendStatus();
		instance.clientMsgTime = chatMsg.getMsgServiceId();
		instance.serverMsgId = chatMsg.getServerTime();
		instance.recallTime = chatMsg.getClientTime();
		instance.send();
	}

	@Override
	public boolean onSend(WriteBuffer wBuf) {
		wBuf.writeInt(clientMsgId);
		wBuf.writeByte((byte) chatType);
		wBuf.writeInt(chatId);
		wBuf.writeInt(clientMsgTime);
		wBuf.writeInt(serverMsgId);
		wBuf.writeInt(recallTime);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer rBuf) {
		// 0.result
		byte result = rBuf.readByte();
		int _chatId = rBuf.readInt(); // 聊天id
		int _chatType = ServerTypeMapper.mapClientType(rBuf.readByte()); // 聊天类型
		int _clientMsgId = rBuf.readInt(); // 客户端消息id
		int _clientMsgTime = rBuf.readInt(); // 客户端消息时间戳
		int _serverMsgId = rBuf.readInt(); // 服务端消息id
		int sdcardUrlId = rBuf.readInt();
		int _recallTime = rBuf.readInt(); // 最近漫游消息id

		ChatMsgManagerBg chatMsgMgr = m_service.getChatMsgManager();
		// The roam id is recorded for every result, before the result is examined.
		chatMsgMgr.setLastRoamId(_recallTime, true);
		String hashKey = BaseChatObject.makeHashKey(_chatType, _chatId);
		ChatMsg chatMsg = null;

		Logger2.wtf("msgInfo", "NsRecallMsg, result:" + result + ",chatId:" + _chatId + ",_chatType:" + _chatType + ",_clientMsgId:" + _clientMsgId + ",_clientMsgTime:" + _clientMsgTime
		        + ",_serverMsgId:" + _serverMsgId + ", recallTime= " + _recallTime);
		String failTips = "";

		QueryDelChatProtocol.DelChatInfo delInfo = null;
		switch (result) {
			case 0:
				// The lookup key puts the chat type in fromUid, this user's id in toUid, the chat
				// id in chatType and the server message id in lastTime; case 2 builds the same
				// key.
				delInfo = new QueryDelChatProtocol.DelChatInfo();
				delInfo.fromUid = _chatType;
				delInfo.toUid = m_service.getMsgKeyHolder().userId;
				delInfo.chatType = _chatId;
				delInfo.lastTime = _serverMsgId;
				ChatMsgDb chatMsgDb = m_service.getDatabaseManager().getMsgTable(hashKey);
				chatMsg = chatMsgDb.getMsgByProtoKey(m_service, delInfo);
				if (chatMsg != null) {
					chatMsgMgr.markCleared(chatMsg.getFingerprint());
					// Parsing first fills the content so its key/value pairs can be read.
					chatMsg.parseData();
					HashList mapTmp = chatMsg.getContent().getKeyValues();
					if (mapTmp != null) {
						ChatImageTable chatImageDb = m_service.getDatabaseManager().getImageTable(hashKey);
						for (int i = 0; i < mapTmp.size(); i++) {
							// Each image key is a pair's key followed by its value, fetched with
							// the sdcardUrlId from the response.
							String key = (String) mapTmp.keyAt(i) + (String) mapTmp.getAt(i);
							chatImageDb.getImage(key, sdcardUrlId);
						}
					}
					// The copy keeps the server message id. Its content is swapped for a notice built
					// from this user's id and the "you" string.
					ChatMsg replaceChatMsg = chatMsg.getCopyMsg();
					replaceChatMsg.setMsgServiceId(chatMsg.getMsgServiceId());
					replaceChatMsg.setContent((MsgData) null);
					replaceChatMsg.computeDataFromOriginalString(SendInfoPacker.buildSendInfoMsg(m_service.getMsgKeyHolder().userId, _chatId, _chatType, m_service.getResources().getString(R.string.you)));
					replaceChatMsg.parseData();
					String quoteFp = chatMsg.getOldFingerprint();
					// A non-empty old fingerprint is removed from the database and announced as a
					// one-entry batch delete (index 0, count 1) that also names the replacement's
					// fingerprint.
					if (quoteFp != null && !quoteFp.equals("")) {
						Logger2.wtf("msgInfo", "NsRecallMsg, delete old msg");
						chatMsgDb.deleteMsgByFingerprint(quoteFp);
						ChatMsg tempMsg = chatMsgMgr.getMsgFromList(hashKey, quoteFp);
						ProcessMsgPacket response = ProcessMsgPacket.ofSubCmd(46);
						response.setBatchDelChatFp(0, quoteFp);
						response.setBatchDelChatHk(0, hashKey);
						if (tempMsg != null) {
							response.setBatchDelChatGroupKey(0, tempMsg.getGroupKey());
						}
						response.setBatchDelChatNum(1);
						response.setNewMsgFingerprint(replaceChatMsg.getFingerprint());
						m_service.postProcessMessage(response);
					}
					// The manager swaps the original for the notice under the same hash key.
					chatMsgMgr.replaceMsg(hashKey, chatMsg, replaceChatMsg);
				} else {
					Logger2.wtf("msgInfo", "NsRecallMsg, not find this msg");
				}
				break;
			case 1:
				// 发送的消息超过一分钟
				failTips = m_service.getResources().getString(R.string.msg_time_is_more_than_one_minit);
				break;
			case 2:
				// 发送的消息不存在
				delInfo = new QueryDelChatProtocol.DelChatInfo();
				delInfo.fromUid = _chatType;
				delInfo.toUid = m_service.getMsgKeyHolder().userId;
				delInfo.chatType = _chatId;
				delInfo.lastTime = _serverMsgId;
				chatMsgDb = m_service.getDatabaseManager().getMsgTable(hashKey);
				chatMsg = chatMsgDb.getMsgByProtoKey(m_service, delInfo);
				// The message still exists locally, so only its list entry is refreshed before the
				// failure text is set.
				if (chatMsg != null) {
					m_service.getChatMsgManager().updateMsgLocal(hashKey, chatMsg);
				}
				failTips = m_service.getResources().getString(R.string.not_have_this_msg);
				break;
			case 3:
				failTips = m_service.getResources().getString(R.string.recall_fail);
				break;
			case 4:
				failTips = m_service.getResources().getString(R.string.recall_fail_for_remind);
				break;
			default:
				break;
		}
		// Posted for every result; on success and for unknown codes the reason is the empty
		// string.
		ProcessMsgPacket response = ProcessMsgPacket.ofHashkey50(hashKey);
		response.setRecallMsgFailReason(failTips);
		m_service.postProcessMessage(response);
	}

}
