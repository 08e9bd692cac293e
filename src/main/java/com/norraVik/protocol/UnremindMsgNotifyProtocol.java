/*
 * Handles push 1911 for one chat. It reads a receive type, skips a UTF-8 string, reads the chat
 * id, sets that member's base count to 1, saves it to the chat table, sends the member's update
 * and tells its owner the data changed.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.database.CCDatabaseManager;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.MemberEntry;

public class UnremindMsgNotifyProtocol extends ProtocolBase{
	
	public UnremindMsgNotifyProtocol(CoService service){
		super(1911, service);
	}

	@Override
	public boolean onSend(WriteBuffer _oBuffer){
		return false;
	}
	
	@Override
	public void onRespond(ReadBuffer _oBuffer){
		byte nRecvType = _oBuffer.readByte();
		// The string is read only to move the buffer to the chat id.
		_oBuffer.readUtf8String();

		int nChatID = _oBuffer.readInt();
		MemberEntry oMember = m_service.getObjectManager().getBgB().getMember(nChatID, nRecvType);
		
		// The count is set to 1 whatever its earlier value, and saving before sendUpdate stores
		// the change first.
		oMember.setBaseCount(1);

		Logger2.error("NsNotifyUnremindMsg,respond,type:" + nRecvType);
		
		CCDatabaseManager oDbManager = m_service.getDatabaseManager();
		oDbManager.getChatTable(nChatID).saveWebApp(oMember);
		oMember.sendUpdate();
		
		m_service.getObjectManager().getBgB().notifyDataChanged();
	}

}
