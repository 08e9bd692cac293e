/*
 * Sends contact queries on command 0x889 and applies the reply. The static senders fetch the one
 * ContactInfoProtocol instance registered with the service's protocol handler, store their
 * arguments in its fields and call sendWithSub, which writes the sub-command byte and then calls
 * packBody to serialize those fields. A sub-command 0x01 reply with result 0 updates an item
 * collection entry and the matching friend entry, then persists the friend.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.FriendEntry;
import com.norraVik.objects.ItemCollection;
import com.norraVik.objects.MemberEntry;

/**
 * 查询请求和返回<br>
 * 请求 0x1<br>
 * 请求 0x2 
 */
public class ContactInfoProtocol extends MultiSubProtocol {
	
	private int contactId;  //contactId
	private int groupId; // defaultGroupId
	/**
	 * Starts at -1 and keeps the last value set. requestContact changes only contactId, so groupId
	 * and flag carry over from an earlier sendContactInfo, but sub-command 0x01 does not write
	 * them.
	 */
	private int flag = -1;  //flag
  
	public static void requestContact(int contactId) {
		ContactInfoProtocol p = (ContactInfoProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(0x889);
		p.setContactId(contactId);
		p.sendWithSub(0x01);
	}
	
	public static void sendContactInfo(int contactId, int groupId, int flag) {
	  ContactInfoProtocol p = (ContactInfoProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(0x889);
	  p.setContactId(contactId);
	  p.setGroupId(groupId);
	  p.setFlag(flag);
	  p.sendWithSub(0x02);
    }
	
	private void setContactId(int contactId) {
		this.contactId = contactId;
	}
	
	private void setGroupId(int gid) {
		this.groupId = gid;
	}
	
	private void setFlag(int flag) {
		this.flag = flag;
	}
	
	public ContactInfoProtocol(CoService coService) {
		super(0x889, coService);
	}

	/**
	 * contactId(int)：要查询的contactId<br>
	 * 0x2请求，另需组以下包内容<br>
	 * groupId（int）：用户所选择的分组<br>
	 * flag(int)
	 */
	@Override
	public boolean packBody(int subCmd, WriteBuffer buf) {
		// Any other sub-command writes no body yet still returns true, so only the sub-command
		// byte is sent.
		switch (subCmd) {
		  case 0x01: {
			  buf.writeInt(contactId);
			  break;
		  }
		  case 0x02: {
			  buf.writeInt(contactId);
			  buf.writeInt(groupId);
			  buf.writeInt(flag);
			  break;
		  }
		}

		return true;
	}

	/**
	 * result(byte), defaultGroupId(int), contactId(int), flag(int), letter(2 bytes), digit(utf8_string)
	 */
	@Override
	public void onRespond(ReadBuffer buf) {
		int subCmd = buf.readByte();
		switch (subCmd) {
		
		case 0x01: {
			// Every field is read before result is checked, so the buffer is consumed the same way
			// on failure.
			byte result = buf.readByte();
			int defGroupId = buf.readInt();
			int contactId = buf.readInt();
			int flag = buf.readInt();
			byte[] letter = buf.readBytes(2);
			String digit = buf.readUtf8String();
			if (result == 0) {
				
				ItemCollection ic = m_service.getObjectManager().getBgB().getOaItem(defGroupId);
				ic.setSortType(flag);
				MemberEntry me = ic.getOrCreateItem(2);
				me.setSortKey(contactId);
				me.setImageUrlFromBytes(letter);
				me.setImagePath(digit);
 				me.sendUpdate();
				// 更新内存
				FriendEntry fe = m_service.getObjectManager().getUser(contactId);
				fe.setImageFile(letter);
				fe.setImagePath(digit);
				// 更新数据库
				m_service.getObjectManager().replaceFriend(contactId);

			}
			
			break;
		}
		}
	}
}
