/*
 * Sets the message-hint flag of a company group and applies the server's answer locally. It
 * extends CCBaseProtocol, so 0x0724 is sent without a sub-command. The static sender puts the
 * group ID and flag on the registered handler before send(). onSend writes the ID as an int and
 * the flag as one byte. A zero result byte in the reply is followed by the group ID and the new
 * flag, which update the cached group and are pushed to the activity process.
 */
package com.norraVik.protocol.group;

import android.util.Log;

import com.norraVik.core.CoService;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CoGroup;
import com.norraVik.protocol.CCBaseProtocol;

public class NsCoGroupModMsgFlag extends CCBaseProtocol{
	private static final int CMD = 0X0724;

	// 群id与消息提示标志
	private int gid = -1;
	/**
	 * Both parameters stay at -1 until their setters are called.
	 */
	private int msg_type = -1;

	public NsCoGroupModMsgFlag(CoService _service) {
		super(CMD, _service);
	}

	/**
	 * 向服务器发送修改群消息提示标志
	 * 
	 * @param _gid
	 *            群id
	 * @param _msgHint
	 *            消息提示标志
	 */
	public static void sendNsSetCoGroupMsgHint(CCProtocolHandler ccProtocolHandler, int _gid, int _msgHint) {
		NsCoGroupModMsgFlag _ret = (NsCoGroupModMsgFlag) ccProtocolHandler.getCCProtocol(CMD);
		_ret.setParamGid(_gid);
		_ret.setParamMsgFlag(_msgHint);
		_ret.send();
	}

	/**
	 * 设置群组id
	 * 
	 * @param _gid
	 */
	public void setParamGid(int _gid) {
		gid = _gid;
	}

	/**
	 * 设置消息提示标志
	 * 
	 * @param _flag
	 */
	public void setParamMsgFlag(int _flag) {
		msg_type = _flag;
	}

	@Override
	public boolean onSend(SendBuffer _sendbuf) {
		_sendbuf.setint(gid);
		// Only the low byte of the flag is sent; for example, 0x101 goes out as 0x01.
		_sendbuf.setbyte((byte)msg_type);
		
		Log.e("hmh", "NsCoGroupModMsgFlag, send, gid=" + gid + ", msgFlag=" + msg_type);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf) {
		int _gid;
		Boolean _result;
		int _type;

		// Result byte 0 means success; any other value skips the rest of the reply.
		_result = (_readbuf.getbyte() == 0);
		if (_result) {
			_gid = _readbuf.getint();
			_type = _readbuf.getbyte();
			
			CoGroup _group = m_service.getCCObjectManager().getCoGroup(_gid);
			// The server flag is converted into the local hint flag, using whether the current
			// user is a member of the group.
			_group.setMsgHintFlagByServerFlag(_group.containsMember(m_service.getLSParser().m_userID), _type);
			// The group is replaced in the object manager by its ID after being changed.
			m_service.getCCObjectManager().replaceCoGroup(_group.getID());
			
			m_service.sendMsgToActivityUpdateCCObjectData(_group);
			Log.e("hmh", "NsCoGroupModMsgFlag, gid=" + _gid + ", msgFlag=" + _type + ", CoFlag=" + _group.getMsgHintFlag());
		} else {
			// 操作失败
			Log.e("hmh", "NsCoGroupModMsgFlag, rec, fail");
		}
	}

}
