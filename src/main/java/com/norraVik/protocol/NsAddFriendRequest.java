/*
 * Builds the add-friend request (command 0x452) from a friend hash key, a friend-group hash key
 * and, when verification is needed, an answer string. Each static sender gets the instance
 * registered for CMD from the protocol handler and stores the values through the setters. It then
 * calls send with NO_NEED_CHECK or NEED_CHECK, which onSend uses to choose the payload. The
 * server's reply is not read.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CCobject;
import com.norraVik.processPM.AddFriendPM;

/**
 * 请求添加好友
 */
public class NsAddFriendRequest extends CCBaseSubProtocol {

	public static final int CMD = 0x452;

	/**
	 * Sub-command values passed to send; onSend switches on them to decide whether the answer
	 * string is appended after the two IDs.
	 */
	public static final int NO_NEED_CHECK = 0;
	public static final int NEED_CHECK = 1;

	private String m_friendHashKey = null;
	private String m_spHashkey = null;
	private String m_answerStr = null;

	/**
	 * 发送请求添加为好友, 需要验证
	 * @param _service
	 * @param _pm
	 */
	public static void sendNsAddFriendNeedCheck(CoService _service, AddFriendPM _pm) {
		NsAddFriendRequest _po = (NsAddFriendRequest) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_po.setFriendHashkey(_pm.getHashKey());
		_po.setSpHashkey(_pm.getAddSpHashkey());
		// Only the verified path stores an answer, because onSend writes the answer only for
		// NEED_CHECK.
		_po.setAnswerStr(_pm.getAnswer());
		_po.send(NEED_CHECK);
	}

	/**
	 * 添加为好友, 不需要验证
	 * @param _service
	 */
	public static void sendNsAddFriendNoNeedCheck(CoService _service, AddFriendPM _pm) {
		NsAddFriendRequest _po = (NsAddFriendRequest) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_po.setFriendHashkey(_pm.getHashKey());
		_po.setSpHashkey(_pm.getAddSpHashkey());
		_po.send(NO_NEED_CHECK);
	}

	/**
	 * 此重载方法用于外部, 将某个人加到另一个好友分组中
	 * @param _service
	 * @param _friendHashkey
	 */
	public static void sendNsAddFriendNoNeedCheck(CoService _service, String _friendHashkey, String _groupHashkey) {
		NsAddFriendRequest _po = (NsAddFriendRequest) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_po.setFriendHashkey(_friendHashkey);
		// The group key goes into the same field as the add-request group, so this sends the same
		// payload as an unverified add.
		_po.setSpHashkey(_groupHashkey);
		_po.send(NO_NEED_CHECK);
	}

	public NsAddFriendRequest(CoService _service) {
		super(CMD, _service);
	}

	public void setFriendHashkey(String _friHashkey) {
		this.m_friendHashKey = _friHashkey;
	}

	public void setSpHashkey(String _spHashkey) {
		this.m_spHashkey = _spHashkey;
	}

	public void setAnswerStr(String _str) {
		this.m_answerStr = _str;
	}

	@Override
	public boolean onSend(int _subCMD, SendBuffer _sendbuf) {
		// Hash keys are turned into integer IDs before writing. The friend ID always comes first,
		// then the group ID, then the UTF-8 answer for NEED_CHECK. An unknown sub-command sends
		// only the friend ID.
		_sendbuf.setint(CCobject.parseHashKeyID(this.m_friendHashKey));

		switch (_subCMD) {
		case NO_NEED_CHECK:
			_sendbuf.setint(CCobject.parseHashKeyID(this.m_spHashkey));
			break;

		case NEED_CHECK:
			_sendbuf.setint(CCobject.parseHashKeyID(this.m_spHashkey));
			_sendbuf.setstringUTF8(this.m_answerStr);
			break;

		default:
			break;
		}

		return true;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf) {
		/**
		 * 暂时不使用它的响应
		 */
	}

}
