/*
 * Receives command 1107 about adding a friend; onSend returns false, so send(int) never transmits.
 * Only sub 0 is parsed: it reads a uid and a result code. Code 0 fills the Friend and adds it to
 * the friend list under the given group, codes 1 and 4 report a failure, code 2 calls
 * notifyFGAddFriend, and other codes do nothing.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.Friend;

public class NsAddFriendNotify extends CCBaseSubProtocol
{

	public static final int CMD = 1107;
	public static final int NO_NEED_CHECK = 0;

	private String m_friendHashKey = null;
	private String m_spHashkey = null;

	public NsAddFriendNotify(CoService _service)
	{
		super(CMD, _service);
	}

	public void setFriendHashkey(String _friHashkey)
	{
		m_friendHashKey = _friHashkey;
	}

	public void setSpHashkey(String _spHashkey)
	{
		m_spHashkey = _spHashkey;
	}

	@Override
	public boolean onSend(int _subCMD, SendBuffer _sendbuf)
	{
		return false;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf)
	{
		// getbyte yields a signed byte, so values above 127 arrive negative and fall to default.
		int subid = _readbuf.getbyte();
		switch (subid)
		{
		case 0:
		{
			// 添加好友结果的回包
			int uid = _readbuf.getint();
			Friend fri = m_service.getCCObjectManager().getFriend(uid);
			byte successCode = _readbuf.getbyte();

			switch (successCode)
			{
			case 0:
			{
				// 可以添加

				// 以下数据结构按服务器顺序读取
				fri.setEmail(_readbuf.getstringUTF8());
				fri.setDigid(_readbuf.getstringUTF8());
				fri.setName(_readbuf.getstringUTF8());
				fri.setSignature(_readbuf.getstringUTF8());
				// The group ID and online flag sit between the signature and the head, so this
				// order must match the packet.
				int groupId = _readbuf.getint();
				fri.setIsOnline(_readbuf.getbyte() != 0);
				fri.setDefaultHead(_readbuf.getbytes(2));
				fri.setSelfHeadURL(_readbuf.getstringUTF8());
				m_service.getCCObjectManager().getFriendListBG().addFriend(fri.getID(), groupId);

				break;
			}
			case 4:
			case 1:
				// 添加失败
				m_service.getCCObjectManager().getFriendListBG().notifyFGAddFriendFailed(uid);
				break;
			case 2:
				m_service.getCCObjectManager().getFriendListBG().notifyFGAddFriend(uid);

				break;
			}

			break;
		}
		default:
			break;
		}

	}

}
