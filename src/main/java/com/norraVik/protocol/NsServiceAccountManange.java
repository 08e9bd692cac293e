/*
 * Applies server updates for service accounts under command 0x0711, chosen by a leading sub-ID
 * byte. Sub-ID 0 carries an account's ID, digid, nickname, an add or delete op and a chat flag;
 * add updates the cached Friend and puts it in friend group 200 of the background list, delete
 * removes it from the friend and recent lists and tells the activity process. Sub-ID 1 only
 * changes whether an account is chatable. onSend returns false.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.Friend;
import com.norraVik.objects.FriendSp;
import com.norraVik.processPM.SimplePM;

public class NsServiceAccountManange extends CCBaseSubProtocol
{
	public static final int CMD = 0x0711;
	private static final int ADD_OR_DEL_OP = 0x00;
	private static final int INFORM_IS_CHAT = 0x01;

	public NsServiceAccountManange(CoService _service)
	{
		super(CMD, _service);
	}

	@Override
	public boolean onSend(int _subCMD, SendBuffer _sendbuf)
	{
		return false;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf)
	{
		int subid = _readbuf.getbyte();
		switch(subid)
		{
		case ADD_OR_DEL_OP:
			int serviceId = _readbuf.getint();
			String digId = _readbuf.getstring();
			String nick = _readbuf.getstringUTF8();

			// Every field, including the chat flag, is read before the op is checked, so the read
			// order is the same for each op; ops other than 1 and 2 change nothing.
			byte op = _readbuf.getbyte();

			boolean isChatAble;
			int isChatFlag = _readbuf.getbyte();
			// Only a flag of exactly 1 counts as chatable; 0 or any other value means not
			// chatable.
			if(isChatFlag == 1)
			{
				isChatAble = true;
			}
			else
			{
				isChatAble = false;
			}
			if(op == 0x01) // 加
			{
				FriendSp serviceAccountSp = m_service.getCCObjectManager()
						.getFriendSp(200);

				// Membership is checked first so an account already in group 200 is updated in
				// place and not added a second time.
				boolean iscontain = serviceAccountSp
						.containsMember(serviceId);
				// 先更新再添加到背景好友列表
				Friend addServiceAccount = m_service.getCCObjectManager()
						.getFriend(serviceId);
				addServiceAccount.setDigid(digId);
				addServiceAccount.setName(nick);
				addServiceAccount.setIsServiceAccount(true);
				addServiceAccount.setIsChatable(isChatAble);
				addServiceAccount.setIsOnline(true);

				if(!iscontain)
				{
					m_service
							.getCCObjectManager()
							.getFriendListBG()
							.addFriend(
									serviceId,
									200);
				}
				m_service
						.sendMsgToActivityUpdateCCObjectData(addServiceAccount);
			}
			else if(op == 0x02) // 删除
			{
				FriendSp serviceAccountSp = m_service.getCCObjectManager()
						.getFriendSp(200);

				boolean iscontain = serviceAccountSp
						.containsMember(serviceId);
				// Delete acts only on members of group 200; chatable is cleared before the friend
				// and recent entries are removed, and process message 9 carries the hash key to
				// the activity.
				if(iscontain)
				{
					Friend delServiceAccount = m_service.getCCObjectManager()
							.getFriend(serviceId);
					delServiceAccount.setIsChatable(false);
					m_service
							.getCCObjectManager()
							.getFriendListBG()
							.deleteFriend(serviceId);
					m_service
							.getCCObjectManager()
							.getRecentlyListBG()
							.deleteRecentlyObject(
									delServiceAccount.getHashKey());
					SimplePM pm = SimplePM
							.genProcessMsg(9);
					pm.setHashkey(delServiceAccount.getHashKey());
					m_service.sendMessageToActivityProcess(pm);
				}

			}
			break;
		case INFORM_IS_CHAT:
			int serviceAccountId = _readbuf.getint();
			boolean isChat;
			int chat = _readbuf.getbyte();
			if(chat == 1)
			{
				isChat = true;
			}
			else
			{
				isChat = false;
			}

			Friend serviceAccount = m_service.getCCObjectManager().getFriend(
					serviceAccountId);
			// The activity is notified only when the chatable flag actually changes.
			if(serviceAccount.getIsChatable() != isChat)
			{
				serviceAccount.setIsChatable(isChat);
				m_service.sendMsgToActivityUpdateCCObjectData(serviceAccount);
			}
			break;

		}

	}

}
