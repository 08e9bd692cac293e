/*
 * Builds outgoing chat packets for command 0x0420. The static sendNsSendChat fetches the shared
 * NsSendChat instance from the service's protocol handler, stores receiver, message and force-push
 * flag through setParams, then picks one or two sub-commands from the hash key's type and the
 * message content and calls send for each. onSend serializes the stored fields in the layout of
 * that sub-command; because the parameters live in instance fields, setParams must precede every
 * send and each call overwrites the last. Responses only have their sub-ID read.
 */
package com.norraVik.protocol;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.SegParser.ParseMsgData;
import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.CCLogToFile;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.Friend;

import java.util.ArrayList;

public class NsSendChat extends CCBaseSubProtocol
{
	public static final int CMD = 0x0420;

	public static final int SUB_SEND_FRIEND = 0;
	public static final int SUB_SEND_NORMALGROUP = 1;
	public static final int SUB_SEND_TMPGROUP = 5;
	public static final int SUB_SEND_COGROUP = 8;
	public static final int SUB_SEND_GROUP_BUGS = 13;
	public static final int SUB_SEND_GROUP_BUGIMAGE = 14;
	public static final int SUB_SEND_FRIEND_IMAGE = 16;
	public static final int SUB_SEND_DISGROUP_IMAGE = 17;
	public static final int SUB_SEND_COGROUP_IMAGE = 18;
	public static final int SUB_SEND_NORMAL_GROUP_IMAGE = 23;
	public static final int SUB_SEND_FRIEND_AUDIO = 20;
	public static final int SUB_SEND_DISGROUP_AUDIO = 21;
	public static final int SUB_SEND_COGROUP_AUDIO = 22;
	public static final int SUB_SEND_NORMAL_AUDIO = 24;
	public static final int SUB_SEND_FEEDBACK_MSG = 25;

	/**
	 * Receiver ID taken from index 1 of the parsed hash key; stays -1 until setParams runs.
	 */
	private int m_paramReceiveID = -1;
	private ChatMsg m_paramMsg = null;
	/**
	 * Read from the target object's isForcePush when setParams runs and written as a single byte,
	 * 1 or 0, by the friend, group, image and audio layouts.
	 */
	private boolean m_paramIsForcePush = false;

	public static void sendNsSendChat(CoService _service,String _hashKey, ChatMsg _msg)
	{
		NsSendChat _po = (NsSendChat) _service.getCCProtocolHandler().getCCProtocol(CMD);
		// Index 0 of the parsed key is used as the conversation type (0 to 3) and index 1 as the
		// target ID; the key is parsed again into _typeAndIds and the same two slots are read
		// there.
		int[] _tmp = CCobject.parseHashKey(_hashKey);
		// Parameters are stored before any send because onSend reads them only from fields.
		_po.setParams(_tmp[1], _hashKey, _msg);

		ParseMsgData data = _msg.getParseMsgData();
		boolean _isFeedbackMsg = false;
		int[] _typeAndIds = CCobject.parseHashKey(_hashKey);
		// A send ID equal to 694038984 takes the feedback route whatever the conversation type.
		if(_msg.getSendID() == 694038984) // 反馈组
		{
			_isFeedbackMsg = true;
		}
		// For type 0 the friend is looked up, and a service account whose flag is 1 also takes the
		// feedback route.
		if(_typeAndIds[0] == 0) // 单聊
		{
			Friend _fr = _service.getCCObjectManager().getFriend(_typeAndIds[1]);
			if(_fr.isServiceAccount() && (_fr.getServiceAccountFlag() == 1)) // 政务通按反馈处理
			{
				_isFeedbackMsg = true;
			}
		}
		// Feedback route: send ID 694038984 sends SUB_SEND_FEEDBACK_MSG alone; otherwise
		// SUB_SEND_GROUP_BUGS is sent and, when the message has images, a second packet
		// SUB_SEND_GROUP_BUGIMAGE follows carrying the image URL.
		if(_isFeedbackMsg) // 反馈处理
		{
			if(_msg.getSendID() == 694038984)
			{

				_po.send(SUB_SEND_FEEDBACK_MSG); // 反馈消息
			}
			else
			{
				_po.send(SUB_SEND_GROUP_BUGS); // 反馈消息
				if(data.getImgFnArray() != null)
				{
					_po.send(SUB_SEND_GROUP_BUGIMAGE); // 反馈消息
				}
			}
		}
		else
		{
			// Images are checked before audio, so a message with both goes out only as an image;
			// each content kind maps types 0 to 3 to a sub-command, and any other type sends
			// nothing.
			if(data.getImgFnArray() != null) // 发送图片消息
			{
				CCLog.i("发送图片消息：" + "getImgFnArray ！= null" + " getFingerprint:"
						+ _msg.getFingerprint());
				switch(_tmp[0])
				{
					case 0: // 单聊图片
						_po.send(SUB_SEND_FRIEND_IMAGE);
						break;
					case 1:
						_po.send(SUB_SEND_NORMAL_GROUP_IMAGE);
						break;
					case 2: // 临时群组图片
						_po.send(SUB_SEND_DISGROUP_IMAGE);
						break;
					case 3: // 邦邦组图片
						_po.send(SUB_SEND_COGROUP_IMAGE);
						break;
					default:
						break;
				}

			}
			else if(data.getAudioFn() != null) // 发送语音消息
			{
				CCLog.i("发送语音消息：" + "getAudioFn ！= null");
				switch(_tmp[0])
				{
					case 0:
						_po.send(SUB_SEND_FRIEND_AUDIO);
						break;
					case 1:
						_po.send(SUB_SEND_NORMAL_AUDIO);
						break;
					case 2:
						_po.send(SUB_SEND_DISGROUP_AUDIO);
						break;
					case 3:
						_po.send(SUB_SEND_COGROUP_AUDIO);
						break;
					default:
						break;
				}
			}
			else if(_msg.getSendID() == 694038984)
			{

				_po.send(SUB_SEND_GROUP_BUGS); // 反馈消息
			}
			else
			// 单聊或者群发送消息单聊 00 群聊 01 分别为0,1
			{
				switch(_tmp[0])
				{
					case 0:
						_po.send(SUB_SEND_FRIEND);
						break;
					case 1:
						_po.send(SUB_SEND_NORMALGROUP);
						break;
					case 2:
						_po.send(SUB_SEND_TMPGROUP);
						break;
					case 3:
						_po.send(SUB_SEND_COGROUP);
						break;
					default:
						break;
				}
			}
		}
	}

	public NsSendChat(CoService _service)
	{
		super(CMD, _service);
	}

	/**
	 * The force-push flag comes from the object the manager returns for this hash key, so that
	 * object is looked up and read on every call.
	 */
	public void setParams(int _recID, String _hashKey, ChatMsg _msg)
	{
		m_paramReceiveID = _recID;
		m_paramMsg = _msg;
		CCobject _obj = m_service.getCCObjectManager().getObject(_hashKey);
		m_paramIsForcePush = _obj.isForcePush();
	}

	@Override
	public boolean onSend(int _subCMD, SendBuffer _sendbuf)
	{
		CCLog.d("NsSendChat, chatmsg, subCMD=" + _subCMD + " fp="
				+ m_paramMsg.getFingerprint());
		switch(_subCMD)
		{
		case SUB_SEND_DISGROUP_IMAGE:
		case SUB_SEND_FRIEND_IMAGE:
		case SUB_SEND_COGROUP_IMAGE:
		case SUB_SEND_NORMAL_GROUP_IMAGE:
			// Image layout: receiver, client time, data length as a low half-int, the data bytes,
			// force-push byte, image URL string, a zero int, then client time again.
			_sendbuf.setint(m_paramReceiveID);
			_sendbuf.setint(m_paramMsg.getClientTime());
			_sendbuf.setlowhalfInt(m_paramMsg.getData().length);
			_sendbuf.setbytes(m_paramMsg.getData());
			_sendbuf.setbyte(m_paramIsForcePush ? (byte) 1 : (byte) 0);
			_sendbuf.setstring(m_paramMsg.getImageUrl());
			_sendbuf.setint(0);
			_sendbuf.setint(m_paramMsg.getClientTime());
			break;
		case SUB_SEND_FEEDBACK_MSG:// 反馈组的信息
			// Feedback layout has no leading receiver ID; the group written after the data is
			// always CCLogToFile.FEEDBACK_GROUP_ID.
			_sendbuf.setint(m_paramMsg.getClientTime());
			_sendbuf.setlowhalfInt(m_paramMsg.getData().length);
			_sendbuf.setbytes(m_paramMsg.getData());
			_sendbuf.setint(CCLogToFile.FEEDBACK_GROUP_ID); // 反馈组gid
			_sendbuf.setint(m_paramMsg.getClientTime());
			break;
		case SUB_SEND_FRIEND_AUDIO:
		case SUB_SEND_DISGROUP_AUDIO:
		case SUB_SEND_COGROUP_AUDIO:
		case SUB_SEND_NORMAL_AUDIO:
			// Audio layout matches the image one except that it carries the audio URL and has no
			// zero int before the trailing client time.
			_sendbuf.setint(m_paramReceiveID);
			_sendbuf.setint(m_paramMsg.getClientTime());
			_sendbuf.setlowhalfInt(m_paramMsg.getData().length);
			_sendbuf.setbytes(m_paramMsg.getData());
			_sendbuf.setbyte(m_paramIsForcePush ? (byte) 1 : (byte) 0);
			_sendbuf.setstring(m_paramMsg.getAudioUrl());
			_sendbuf.setint(m_paramMsg.getClientTime());
			CCLog.d("audio send url = " + m_paramMsg.getAudioUrl());
			break;
		case SUB_SEND_GROUP_BUGS:// 反馈组的信息
			_sendbuf.setint(m_paramMsg.getClientTime());
			_sendbuf.setlowhalfInt(m_paramMsg.getData().length);
			_sendbuf.setbytes(m_paramMsg.getData());
			// Receiver 694038984 is replaced by FEEDBACK_GROUP_ID; any other receiver, such as a
			// service account friend routed here, is written unchanged.
			if(m_paramReceiveID == 694038984)
			{

				_sendbuf.setint(CCLogToFile.FEEDBACK_GROUP_ID); // 反馈组gid
			}
			else
			{

				_sendbuf.setint(m_paramReceiveID); // 传过来的gid
			}

			_sendbuf.setint(m_paramMsg.getClientTime());
			break;
		case SUB_SEND_GROUP_BUGIMAGE:// 反馈组的信息
			// The image follow-up carries no data or client time: a zero int, the image URL,
			// another zero int, then the group ID chosen the same way as for SUB_SEND_GROUP_BUGS.
			_sendbuf.setint(0);
			_sendbuf.setstring(m_paramMsg.getImageUrl());
			_sendbuf.setint(0);

			if(m_paramReceiveID == 694038984)
			{

				_sendbuf.setint(CCLogToFile.FEEDBACK_GROUP_ID); // 反馈组gid
			}
			else
			{

				_sendbuf.setint(m_paramReceiveID); // 传过来的gid
			}
			break;
		case SUB_SEND_FRIEND:
			// Friend text layout: receiver, client time, length-prefixed data, force-push byte,
			// client time.
			_sendbuf.setint(m_paramReceiveID);
			_sendbuf.setint(m_paramMsg.getClientTime());
			_sendbuf.setlowhalfInt(m_paramMsg.getData().length);
			_sendbuf.setbytes(m_paramMsg.getData());
			_sendbuf.setbyte(m_paramIsForcePush ? (byte) 1 : (byte) 0);
			_sendbuf.setint(m_paramMsg.getClientTime());
			break;
		case SUB_SEND_NORMALGROUP:
		case SUB_SEND_TMPGROUP:
		case SUB_SEND_COGROUP:
			_sendbuf.setint(m_paramReceiveID);
			_sendbuf.setint(m_paramMsg.getClientTime());
			_sendbuf.setlowhalfInt(m_paramMsg.getData().length);
			_sendbuf.setbytes(m_paramMsg.getData());
			_sendbuf.setbyte(m_paramIsForcePush ? (byte) 1 : (byte) 0);
			_sendbuf.setint(m_paramMsg.getClientTime());
			// Group layouts append an @-list after the friend layout: a low half-int count then
			// one int per UID, with count 0 when the list is null; with no parsed data nothing is
			// appended.
			ParseMsgData _paseData = m_paramMsg.getParseMsgData();
			if(_paseData != null)
			{

				ArrayList<Integer> _tmpAtList = m_paramMsg.getParseMsgData()
						.getAtUidList();
				if(_tmpAtList == null)
				{
					_sendbuf.setlowhalfInt(0);
				}
				else
				{
					int _len = _tmpAtList.size();
					_sendbuf.setlowhalfInt(_len);
					for(int i = 0; i < _len; ++i)
					{
						_sendbuf.setint(_tmpAtList.get(i));
					}
				}
			}
			else
			{
				CCLog.d("atMsg send ParseData is null");
			}
			break;
		default:
			break;
		}

		// Returns true for every sub-command, including unmatched ones that wrote nothing.
		return true;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf)
	{
		final byte subid = _readbuf.getbyte();
		switch(subid)
		{
		default:
			break;
		}

	}

}
