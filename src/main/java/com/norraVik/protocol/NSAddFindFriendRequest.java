/*
 * Command 1109 sends the numeric ID parsed from a stored hash key. On the reply it fills the
 * matching Friend from the server's fields, then forwards the friend's hash key, verification mode
 * and question to the activity process as an add-friend-request message.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.Friend;
import com.norraVik.processPM.AddFriendPM;

public class NSAddFindFriendRequest extends CCBaseProtocol
{
	public static final int CMD = 1109;

	private String m_requestHashkey = null;

	/**
	 * Uses the shared instance registered for CMD, so the hash key set here stays on that instance
	 * until the next call.
	 */
	public static void sendNsAddFriendRequest(CoService _service, AddFriendPM _pm)
	{
		NSAddFindFriendRequest _po = (NSAddFindFriendRequest) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_po.setRequestHashkey(_pm.getHashKey());
		_po.send();
	}

	public NSAddFindFriendRequest(CoService _service)
	{
		super(CMD, _service);
	}

	public void setRequestHashkey(String _hashkey)
	{
		m_requestHashkey = _hashkey;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf)
	{
		// Fields must be read in exactly this order, because a mismatch shifts every later read;
		// the byte after the head URL and the string after it are passed on, not stored on the
		// friend.
		Friend fri = m_service.getCCObjectManager().getFriend(_readbuf.getint());
		fri.setName(_readbuf.getstring());
		fri.setDigid(_readbuf.getstring());
		fri.setEmail(_readbuf.getstring());
		fri.setDefaultHead(_readbuf.getbytes(2));
		fri.setSelfHeadURL(_readbuf.getstring());
		byte Vmod = _readbuf.getbyte();
		String question = _readbuf.getstring();
		fri.setIsOnline(_readbuf.getbyte() != 0);

		sendRequest(fri, Vmod, question);

	}

	@Override
	public boolean onSend(SendBuffer _sendbuf)
	{
		_sendbuf.setint(CCobject.parseHashKeyID(m_requestHashkey));
		return true;
	}

	private void sendRequest(Friend fri, byte vmod, String question)
	{
		AddFriendPM _pm = AddFriendPM.genProcessMsg(AddFriendPM.SUB_ADD_FRIEND_REQUEST);
		_pm.setHashKey(fri.getHashKey());
		_pm.setVmod(vmod);
		_pm.setQuestion(question);
		m_service.sendMessageToActivityProcess(_pm);
	}

}
