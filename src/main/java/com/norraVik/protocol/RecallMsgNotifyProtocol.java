package com.norraVik.protocol;

import com.norraVik.misc.ServerTypeMapper;
import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.ChatMsgManagerBg;
import com.norraVik.chatMsg.pack.SendInfoPacker;
import com.norraVik.chatMsg.parser.MsgData;
import com.norraVik.core.CoService;
import com.norraVik.database.ChatImageTable;
import com.norraVik.database.ChatMsgDb;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.ChatObject;
import com.norraVik.processPM.ProcessMsgPacket;

/**
 * Handles a recall notice: marks the message invalid, adjusts the unread count and swaps the
 * stored message for a recall line.
 */
public class RecallMsgNotifyProtocol extends ProtocolBase{
	
	public RecallMsgNotifyProtocol(CoService service){
		super(1065, service);
	}

	@Override
	public boolean onSend(WriteBuffer _oBuffer){
		return false;
	}
	
	@Override
	public void onRespond(ReadBuffer _oBuffer){
		int nSendID = _oBuffer.readInt();
		int nRecvID = _oBuffer.readInt();
		int nRecvType = ServerTypeMapper.mapClientType(_oBuffer.readByte());
		int nMsgSeqID = _oBuffer.readInt();
		int nImageID = _oBuffer.readInt();
		// This field must still be read so the following fields stay aligned.
		_oBuffer.readInt();		// 跳过未使用的字段
		String sSenderName = _oBuffer.readUtf8String();
		byte nIsOffline = _oBuffer.readByte();
		int nMsgID = _oBuffer.readInt();
		
		ChatMsgManagerBg oChatMsgManager = m_service.getChatMsgManager();
		// Invalidated by id before any lookup, so this happens even when the message is not stored
		// locally.
		oChatMsgManager.setMsgValid(nMsgID, false);
		
		int nChatID = nRecvID;
		if(nRecvType == 0 && nRecvID == m_service.getMsgKeyHolder().userId){
			// 自己收到好友的撤回消息
			nChatID = nSendID;
		}
		
		String sSenderType = "";
		// 拿到被撤回消息的人名
		if(nSendID == m_service.getMsgKeyHolder().userId){
			sSenderType = m_service.getResources().getString(R.string.you);
		}else if(nSendID == nChatID){
			sSenderType = m_service.getResources().getString(R.string.other_side);
		}else{
			sSenderType = "\"" + sSenderName + "\"";
		}
		Logger2.error("NsNotifyRecallMsg, sendId:"+nSendID+", recId:"+nRecvID+", _chatId:"+nChatID + "myId:"+m_service.getMsgKeyHolder().userId+", _recType:" + nRecvType 
				+", _serverMsgId:" + nMsgSeqID + ", name:" + sSenderType+", isOffLine:" + nIsOffline);
		
		QueryDelChatProtocol.DelChatInfo oDelInfo = new QueryDelChatProtocol.DelChatInfo();
        oDelInfo.chatType = nRecvType;
        oDelInfo.fromUid = nSendID;
        oDelInfo.toUid = nSendID;
        
        oDelInfo.lastTime = nMsgSeqID;
        String sChatID = BaseChatObject.makeHashKey(nRecvType, nChatID);
        ChatObject oChatObject = m_service.getObjectManager().getChatByKey(sChatID);
        boolean bNeedRefresh = false;
        // Only online recalls change the unread count, and only when the recalled seq is not older
        // than the oldest unread one. With min unread seq 40, recalling seq 42 drops the count by
        // one, while recalling seq 38 leaves it unchanged.
        if(nIsOffline == 0 && oChatObject.getUnreadCount() > 0 && oChatObject.getFirstUnreadMsgId() <= nMsgSeqID){
			oChatObject.decreaseUnreadCount();
			bNeedRefresh = true;
		}

        ChatMsgDb oDb = m_service.getDatabaseManager().getMsgTable(sChatID);
        ChatMsg chatMsg = oDb.getMsgByProtoKey(m_service, oDelInfo);
        if(chatMsg != null){
        	// 拿到被撤回消息的内容，替换为 XXX撤回一条消息
        	Logger2.error("NsNotifyRecallMsg, had this msg, should relpace");
        	chatMsg.parseData();
			MsgData oRecallMsgData = chatMsg.getContent();
			// The cached entry is dropped so later lookups see the replacement, not the recalled
			// content.
			oChatMsgManager.removeFromCache(chatMsg.getHashKey());
			if(nIsOffline == 0 && !chatMsg.isSend() && chatMsg.hasAt()){
				oChatObject.removeAtMsgId(chatMsg.getChatSeq(), true);
			}
			
			// 如果是图片，还要删掉其在imgTable里的信息
			HashList<String, String> urls = oRecallMsgData.getKeyValues();
	        if (urls != null) {
	        	ChatImageTable imgTable = m_service.getDatabaseManager().getImageTable(sChatID);

	            int nUrlCount = urls.size();
	            for (int i = 0; i < nUrlCount; i++) {
	                // Each stored image URL is the key and value of one list entry joined
	                // together.
	                String sImageUrl = urls.keyAt(i) + urls.getAt(i);

	                imgTable.getImage(sImageUrl, nImageID);
	            }
	        }
	        
			String isReference = chatMsg.getOldFingerprint();
			if (isReference != null && !isReference.equals("")) {
				// 如果删除的是引用消息，之前还带着引用信息的话
				Logger2.error("NsRecallMsg, delete old msg");
				// Removed from the database, then from memory. The UI is told to drop it, with a
				// timestamp only when memory still held the message.
				oDb.deleteMsgByFingerprint(isReference);
				ChatMsg oldMsg = oChatMsgManager.removeMsg(sChatID, isReference);
				ProcessMsgPacket pmPacket = ProcessMsgPacket.ofSubCmd(46);
				pmPacket.setBatchDelChatFp(0, isReference);
				pmPacket.setBatchDelChatHk(0, sChatID);
				if (oldMsg != null) {
					pmPacket.setBatchDelChatGroupKey(0, oldMsg.getGroupKey());
				}
				pmPacket.setBatchDelChatNum(1);
				m_service.postProcessMessage(pmPacket);
			}

			// 这边需要先复制一条原消息，setData之后再放到Session里
			ChatMsg oReplaceMsg = chatMsg.getCopyMsg();
			// The original is marked read, and the copy keeps its seq id so the recall line takes
			// the same place.
			chatMsg.setIsRead(true);
			oReplaceMsg.setChatSeq(chatMsg.getChatSeq());
			// Data is cleared so parseData rebuilds it from the recall text instead of the old
			// content.
			oReplaceMsg.setContent((MsgData)null);
			String sRecallInfo = SendInfoPacker.buildSendInfoMsg(nSendID, nRecvID, nRecvType, sSenderType);
			oReplaceMsg.computeDataFromOriginalString(sRecallInfo);
			oReplaceMsg.parseData();
			
			oChatMsgManager.replaceMsg(sChatID, chatMsg, oReplaceMsg);
        }else{
        	Logger2.error("NsNotifyRecallMsg, not have this msg");
        }
		
		// Listeners and sessions are refreshed only when the unread count actually changed.
		if(bNeedRefresh){
			m_service.sendObjectUpdate(oChatObject);
			oChatMsgManager.refreshMessages();
		}
	}
}
