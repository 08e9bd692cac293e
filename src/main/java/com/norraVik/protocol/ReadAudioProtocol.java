/*
 * Reports read audio messages to the server under command 0x42b and applies the server's read
 * notices locally. sendReadMsg and sendReadGroup fetch the handler instance registered for that
 * command, load chatType, receiverId and readItems, then call sendWithSub, so packBody serialises
 * whatever the last setup left; each setup clears the previous items. Sub-command 1 packs one
 * message and sub-command 2 packs a batch of unread audio messages from a cache. onRespond parses
 * the same two layouts into its own locals and marks each stored match as audio-read in both the
 * database table and the message manager.
 */
package com.norraVik.protocol;

import android.text.TextUtils;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.ChatMsgCache;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StringUtils;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class ReadAudioProtocol extends MultiSubProtocol {
	private int chatType = 0;
	private int receiverId = 0;
	private List<ReadItem> readItems = null;

	public ReadAudioProtocol(CoService coService) {
		super(0x42b, coService);
		readItems = new LinkedList<ReadItem>();
	}

	public static void sendReadMsg(CoService coService, ChatMsg msg) {
		ReadAudioProtocol instance = (ReadAudioProtocol) coService.getProtocolHandler().getCCProtocol(0x42b);
		instance.addReadItem(msg);
		instance.sendWithSub(1);
	}

	public static void sendReadGroup(CoService coService, String hashKey, ChatMsgCache chatMsgCache) {
		ReadAudioProtocol instance = (ReadAudioProtocol) coService.getProtocolHandler().getCCProtocol(0x42b);
		instance.setReadTargets(hashKey, chatMsgCache);
		instance.sendWithSub(2);
	}

	/**
	 * Replaces any earlier items with one entry for this message. The ReadItem's first slot gets
	 * the sender id and its second slot gets the message's service id, and sub 1 writes these as
	 * its second and fourth fields.
	 */
	private void addReadItem(ChatMsg chatMsg) {
		chatType = chatMsg.getRecType();
		receiverId = chatMsg.getRecID();
		readItems.clear();
		readItems.add(new ReadItem(chatMsg.getSendID(), chatMsg.getMsgServiceId()));
	}

	private void setReadTargets(String key, ChatMsgCache chatMsgCache) {
		readItems.clear();
		// A null or empty cache leaves readItems empty but keeps chatType and receiverId from the
		// previous send; packBody then writes nothing for sub 2.
		if (chatMsgCache == null || chatMsgCache.getMsgCount() == 0) {
			return;
		}

		chatType = BaseChatObject.parseHashType(key);
		// Types 1 to 3 take the receiver id from the hash key; any other type, such as 0, uses
		// this user's own id.
		if (chatType == 3 || chatType == 2 || chatType == 1) {
			receiverId = BaseChatObject.parseHashId(key);
		} else {
			receiverId = m_service.getMsgKeyHolder().userId;
		}

		Collection<ChatMsg> chatMsgs = chatMsgCache.getMsgMap().values();
		for (ChatMsg chatMsg : chatMsgs) {
			// Only audio messages (non-empty audio text) not yet marked read are reported, so a
			// cache whose audio is all read also yields an empty batch.
			if (!TextUtils.isEmpty(chatMsg.getContent().getAudioText())
			        && !chatMsg.getAudioRead()) {
				readItems.add(new ReadItem(chatMsg.getSendID(), chatMsg.getMsgServiceId()));
			}
		}
	}

	@Override
	public boolean packBody(int subCmd, WriteBuffer wBuf) {
		// Param: 1.subCmd
		boolean needSend = true;
		Logger2.debug("debugTest",
				"NsReadAudioMsg, onSend, subID=" + subCmd + ", type=" + chatType + ", rid=" + receiverId + ", datas=" + StringUtils.listToString(readItems));
		switch (subCmd) {
		case 1: // 1.type 2.sendID 3.rid 4.time
		{
			// With no item nothing is written and false is returned, for example after
			// sendReadGroup with an empty cache.
			if (readItems.size() == 0) {
				needSend = false;
				break;
			}
			wBuf.writeByte((byte) toWireType(chatType));
			wBuf.writeInt(readItems.get(0).msgId);
			wBuf.writeInt(receiverId);
			wBuf.writeInt(readItems.get(0).time);
			break;
		}
		case 2: // 1.type 2.rid 3.len 4.[sendID, time]...
		{
			if (readItems.size() == 0) {
				needSend = false;
				break;
			}
			wBuf.writeByte((byte) toWireType(chatType));
			wBuf.writeInt(receiverId);
			// The count is a short, followed by one int pair per item; three items give a short 3
			// and then six ints.
			wBuf.writeShort(readItems.size());
			for (int i = 0; i < readItems.size(); i++) {
				wBuf.writeInt(readItems.get(i).msgId);
				wBuf.writeInt(readItems.get(i).time);
			}
			break;
		}
		default:
			break;
		}
		return needSend;
	}

	/**
	 * 从客户端使用的类型转化成发送到对方使用的类型（类型定义不同）
	 */
	private static int toWireType(int inputType) {
		// Swaps 1 and 3, keeps 0 and 2, and gives -1 for any other type; a local type 1 goes out
		// as 3.
		int outputType = -1;
		switch (inputType) {
			case 0:
				outputType = 0;
				break;
			case 1:
				outputType = 3;
				break;
			case 2:
				outputType = 2;
				break;
			case 3:
				outputType = 1;
				break;
			default:
				break;
		}

		return outputType;
	}

	/**
	 * Converts a type received from the server into the local type.
	 */
	private static int toWireTypeLegacy(int inputType) {
		// Uses the same table as toWireType; since that table only swaps 1 and 3, it also undoes
		// the mapping, turning a received 3 back into 1.
		int outputType = -1;
		switch (inputType) {
			case 0:
				outputType = 0;
				break;
			case 1:
				outputType = 3;
				break;
			case 2:
				outputType = 2;
				break;
			case 3:
				outputType = 1;
				break;
			default:
				break;
		}

		return outputType;
	}

	@Override
	public void onRespond(ReadBuffer rBuf) {
		// 0.subCmd
		byte subCmd = rBuf.readByte();
		List<ReadItem> decryptIds = new LinkedList<ReadItem>();
		// These locals shadow the fields, so a response never changes the state that a pending
		// send will pack.
		int chatType;
		int receiverId;
		switch (subCmd) {
		case 1: { // 1.type 2.sendID 3.rid 4.changTime
			chatType = toWireTypeLegacy(rBuf.readByte());
			int msgId = rBuf.readInt();
			receiverId = rBuf.readInt();
			int time = rBuf.readInt();
			decryptIds.add(new ReadItem(msgId, time));
			break;
		}
		case 2: { // 1.type 2.rid 3.len 4.[sendID, changTime]
			chatType = toWireTypeLegacy(rBuf.readByte());
			receiverId = rBuf.readInt();
			int length = rBuf.readShort();
			for (int i = 0; i < length; i++) {
				decryptIds.add(new ReadItem(rBuf.readInt(), rBuf.readInt()));
			}
			break;
		}
		default:
			return;
		}

		Logger2.debug("debugTest", "NsReadAudioMsg, onRespond, ");
		Logger2.debug("debugTest", "NsReadAudioMsg, onRespond, subID=" + subCmd + ", type=" + chatType + ", rid=" + receiverId + ", datas=" + StringUtils.listToString(decryptIds));
		for (int i = 0; i < decryptIds.size(); ++i) {
			int msgId = decryptIds.get(i).msgId;
			int time = decryptIds.get(i).time;
			int fromId = receiverId;
			int myUid = m_service.getMsgKeyHolder().userId;
			// An unmapped type or an unknown own id stops the whole loop, not just this item.
			if (chatType == -1 || myUid == -1) {
				break;
			}
			// When the echoed receiver is this user, the key uses the item's first slot instead;
			// with own id 100, rid 100 and first slot 7, the key is built from (type, 7).
			String hashKey = BaseChatObject.makeHashKey(chatType, (fromId == myUid) ? msgId : fromId);
			ChatMsg chatMsg = m_service.getDatabaseManager().getMsgTable(hashKey).getMsgByKey(m_service,chatType, msgId,fromId, time);
			if (chatMsg == null || chatMsg.getAudioRead()) {
				// A missing or already secret message skips only this item.
				continue;
			}
			// The flag is written to the database table and then pushed to the in-memory list so
			// both agree.
			chatMsg.setIsAudioRead(true);
			m_service.getDatabaseManager().getMsgTable(hashKey).saveMsg(chatMsg);
			m_service.getChatMsgManager().updateMsgLocal(hashKey, chatMsg);
		}
	}

	/**
	 * Holds two ints; toString gives the {a,b} form used by the debug logs.
	 */
	private class ReadItem {
		private int msgId = 0;
		private int time = 0;

		ReadItem(int msgId, int time) {
			this.msgId = msgId;
			this.time = time;
		}
		
		@Override
		public String toString() {
			return "{" + this.msgId + "," + this.time + "}";
		}
	}
}
