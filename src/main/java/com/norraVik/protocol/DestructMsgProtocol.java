/*
 * Carries the self-destructing message exchange on command 0x882. sendDestructAck sends
 * sub-command 0x0 with sender, receiver and service message ids. When the server's 0x0 reply has
 * result 0, the handler sends notice 0x1, locks the stored message with the returned duration and
 * posts a ProcessMsgPacket. A 0x1 reply deletes the local copy by fingerprint, and a 0x2 reply
 * locks the message and its quoted source. The three id fields are shared state: setIds fills them
 * just before sendWithSub, and packBody reads them.
 */
package com.norraVik.protocol;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.core.CoService;
import com.norraVik.database.ChatMsgDb;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.ProcessMsgPacket;

import java.util.LinkedList;
import java.util.List;

public class DestructMsgProtocol extends MultiSubProtocol {
	/**
	 * Set to -1 by the constructor, so a pack before any setIds writes three -1 values.
	 */
	private int mSendId, mRecId, mServiceId;
	
	public DestructMsgProtocol(CoService coService) {
		super(0x882, coService);
		mSendId = mRecId = mServiceId = -1;
	}
	
	public static void sendDestructAck(int sendId, int recId, int msgServiceId) {
		DestructMsgProtocol p = (DestructMsgProtocol)CoService.getInstance().getProtocolHandler().getCCProtocol(0x882);
		p.setIds(sendId, recId, msgServiceId);
		p.sendWithSub(0x0);
	}
	
	private static void sendDestructNotice(int sendId, int recId, int msgServiceId) {
		DestructMsgProtocol p = (DestructMsgProtocol)CoService.getInstance().getProtocolHandler().getCCProtocol(0x882);
		p.setIds(sendId, recId, msgServiceId);
		p.sendWithSub(0x1);
	}
	
	private void setIds(int sendId, int recId, int msgServiceId) {
		mSendId = sendId;
		mRecId = recId;
		mServiceId = msgServiceId;
	}

	@Override
	public boolean packBody(int subCmd, WriteBuffer buf) {
		switch (subCmd) {
		// Both sub-commands share one body of three ints. Any other sub-command writes nothing but
		// still returns true, so just the sub-command byte goes out.
		case 0x0:	// 发送反馈
		case 0x1: {	// 发送通知(自己)
			buf.writeInt(mSendId);
			buf.writeInt(mRecId);
			buf.writeInt(mServiceId);
			break;
		}
		}
		
		Logger2.debug("snapChat", "NsDestructMsg onSend subCmd=" + subCmd 
				+ ", mSendId=" + mSendId + ", mRecId=" + mRecId + ", msgServiceId=" + mServiceId);
		
		return true;
	}

	@Override
	public void onRespond(ReadBuffer buf) {
		int subCmd = buf.readByte();
		String logHeader = "NsDestructMsg onRespond subCmd=" + subCmd;
		
		switch (subCmd) {
		case 0x0: {	// 发送反馈
			int result = buf.readByte();
			int sendId = buf.readInt();
			int recId = buf.readInt();
			int msgServiceId = buf.readInt();
			int serverTime = buf.readInt();
			int clientTime = buf.readInt();
			// The duration is a 16-bit field widened to int.
			int snapchatDuration = buf.readShort();
			
			Logger2.debug("snapChat", logHeader
					+ ", result=" + result + ", sendId=" + sendId + ", recId=" + recId + ", msgServiceId=" + msgServiceId 
					+ ", serverTime=" + serverTime + ", clientTime=" + clientTime + ", snapchatDuration=" + snapchatDuration);
				
			// Only result 0 acts. The notice is sent before the local lookups, so it goes out even
			// when the table or message below is missing.
			if (result == 0x0) {
				// 发送通知(对方)
				sendDestructNotice(sendId, recId, msgServiceId);
				
				// The conversation key is built from type 0 and sendId here and in reply 0x1, but
				// from recId in reply 0x2.
				String hashKey = BaseChatObject.makeHashKey(0, sendId);
				
				ChatMsgDb db = m_service.getDatabaseManager().getMsgTable(hashKey);
				if (db == null) {
					Logger2.error("snapChat", "NsDestructMsg 0x0 msgDB null hashKey=" + hashKey);
					return;
				}
				
				ChatMsg msg = db.getMsgByServiceId(m_service, msgServiceId);
				if (msg == null) {
					Logger2.error("snapChat", "NsDestructMsg 0x0 msg null hashKey=" + hashKey);
					return;
				}
			
				// 更新数据库以及界面
				msg.parseData();
				// parseData runs before the content type is read. That type decides the store
				// count: type 4 gets -1, and any other type gets the current elapsed seconds from
				// TimeUtil.
				msg.setUploaded(true);
				msg.setStoreFlag(snapchatDuration);
				msg.setStoreCount(msg.getContent().getType() == 4 ? -1 : TimeUtil.getElapsedSeconds());
				msg.setStoreLocked(true);
				db.saveMsg(msg);
				
				// A sub-command 0x6 packet carrying this one message for its conversation. For
				// content type 4 it also carries skip_ui_thread when posted.
				ProcessMsgPacket pm = ProcessMsgPacket.ofSubCmd(0x6);
				pm.setMsgHashkey(hashKey);
				pm.setGroupTarget(0, msg.getGroupKey());
				pm.setGpMsgNum(1);
				pm.copyFromChatMsg(0, msg);
				pm.resetTargetNum();
				
				if(msg.getContent().getType() == 4){
					pm.putBoolean("skip_ui_thread", true);
				}
				m_service.postProcessMessage(pm);
			}
			break;
		}
		
		case 0x1: {	// 发送通知(自己)
			// This reply has no result byte, client time or duration, only three ids and the
			// server time.
			int sendId = buf.readInt();
			int recId = buf.readInt();
			int msgServiceId = buf.readInt();
			int serverTime = buf.readInt();
			
			Logger2.debug("snapChat", logHeader
					+ ", sendId=" + sendId + ", recId=" + recId + ", msgServiceId=" + msgServiceId
					+ ", serverTime=" + serverTime);
			
			String hashKey = BaseChatObject.makeHashKey(0, sendId);
			
			ChatMsgDb db = m_service.getDatabaseManager().getMsgTable(hashKey);
			if (db == null) {
				Logger2.error("snapChat", "NsDestructMsg 0x1 msgDB null hashKey=" + hashKey);
				return;
			}
			
			ChatMsg msg = db.getMsgByServiceId(m_service, msgServiceId);
			if (msg == null) {
				Logger2.error("snapChat", "NsDestructMsg 0x1 msg null hashKey=" + hashKey);
				return;
			}
			
			// 删除自己的消息
			List<String> stamps = new LinkedList<String>();
			// Deletion goes through the chat message manager with a one-element list holding this
			// message's fingerprint.
			stamps.add(msg.getFingerprint());
			m_service.getChatMsgManager().deleteChatMsgs(hashKey, stamps);
			break;
		}
		
		case 0x2: {	// 通知接收对方已打开
			int sendId = buf.readInt();
			int recId = buf.readInt();
			int msgServiceId = buf.readInt();
			int serverTime = buf.readInt();
			int clientTime = buf.readInt();
			int snapchatDuration = buf.readShort();
			
			Logger2.debug("snapChat", logHeader
					+ ", sendId=" + sendId + ", recId=" + recId + ", msgServiceId=" + msgServiceId 
					+ ", serverTime=" + serverTime + ", clientTime=" + clientTime + ", snapchatDuration=" + snapchatDuration);
			
			// Here the conversation key uses recId instead of sendId.
			String hashKey = BaseChatObject.makeHashKey(0, recId);
			
			ChatMsgDb db = m_service.getDatabaseManager().getMsgTable(hashKey);
			if (db == null) {
				Logger2.error("snapChat", "NsDestructMsg 0x2 msgDB null hashKey=" + hashKey);
				return;
			}
			
			ChatMsg msg = db.getMsgByServiceId(m_service, msgServiceId);
			if (msg == null) {
				Logger2.error("snapChat", "NsDestructMsg 0x2 msg null hashKey=" + hashKey);
				return;
			}
			
			// 更新数据库
			msg.setUploaded(true);
			msg.setStoreFlag(snapchatDuration);
			msg.setStoreCount(TimeUtil.getElapsedSeconds());
			msg.setStoreLocked(true);
			db.saveMsg(msg);
			// 更新界面
			m_service.getChatMsgManager().updateMsgLocal(hashKey, msg);
			
			// 更新原文
			ChatMsg quoteSrcMsg = m_service.getChatMsgManager().getMsgFromList(hashKey, msg.getOldFingerprint());
			// The quoted source is looked up by the old fingerprint in the manager's in-memory
			// list, and a missing source is skipped. Its changes reach the UI through
			// updateMsgLocal but are not written back with saveMsg here.
			if (quoteSrcMsg != null) {
				// 更新界面
				quoteSrcMsg.setUploaded(true);
				quoteSrcMsg.setStoreFlag(snapchatDuration);
				quoteSrcMsg.setStoreCount(TimeUtil.getElapsedSeconds());
				quoteSrcMsg.setStoreLocked(true);

				m_service.getChatMsgManager().updateMsgLocal(hashKey, quoteSrcMsg);
			}
			
			break;
		}
		}
	}

}
