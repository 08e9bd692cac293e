/*
 * Dispatches inbound packets of command 0x0421 by the one-byte sub-ID that leads each payload,
 * passing the rest of the buffer to a ReceiveChatMsgHandler built once per instance from the same
 * service. Sending is not supported: onSend returns false for every sub-command.
 */
package com.norraVik.protocol;

import com.norraVik.chatMsg.ReceiveChatMsgHandler;
import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;

public class NsReceiveChat extends CCBaseSubProtocol
{
	public static final int CMD = 0x0421;
	/**
	 * Created in the constructor and reused for every response; each handler reads its own fields
	 * from the buffer positioned just after the sub-ID.
	 */
	private ReceiveChatMsgHandler m_mgr = null;

	public NsReceiveChat(CoService _service)
	{
		super(CMD, _service);
		m_mgr = new ReceiveChatMsgHandler(_service);
	}

	@Override
	public boolean onSend(int _subCMD, SendBuffer _sendbuf)
	{
		return false;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf)
	{
		// The sub-ID must be read first so the handler starts at its payload; sub-IDs not listed
		// fall to the default case and the rest of the packet is left unread.
		final int _subid = _readbuf.getbyte();
		CCLog.i("NsReceiverChat subID = " + Integer.toHexString(_subid));
		switch(_subid)
		{
		case 0x00:
			m_mgr.handleFriendChat(_readbuf);
			break;
		case 0x01:
			m_mgr.handleGroupChat(_readbuf);
			break;
		// Both end-of-offline sub-IDs set the service flag before the handler runs, so the flag is
		// already true while the handler executes.
		case 0x0b:
		case 0x17: // 离线消息接收完毕
			m_service.setReceiceOfflineMsgFinish(true);
			m_mgr.handleOffLineMsgFinish(_readbuf);
			break;
		case 0x0C:
			m_mgr.handleCoGroupChat(_readbuf);
			break;
		case 0x05:
			m_mgr.handleDisGroupChat(_readbuf);
			break;
		case 0x13:
			m_mgr.handleRemindMsgSingle(_readbuf);
			break;
		case 0x14:
			m_mgr.handleRemindMsgCoGroup(_readbuf);
			break;
		case 0x15: // 系统消息
			m_mgr.handleSystemMsg(_readbuf);
			break;
		case 0x0f: //漫游图片语音通知
			CCLog.e("漫游图片语音URL通知");
			m_mgr.handleRoamImageAndAudioUrls(_readbuf);
			break;
		case 0x0d: // 图片URL通知
		case 0x06:
		case 0x03:
		case 0x02:
			// Maps the image sub-ID to the type code passed to handleImageUrls: 0x02 gives 0, 0x03
			// gives 1, 0x06 gives 2, 0x0d gives 3; only these four sub-IDs reach this block.
			int _type = 0;
			switch(_subid)
			{
				case 0x03:
					_type = 1;
					break;
				case 0x02:
					_type = 0;
					break;
				case 0x06:
					_type = 2;
					break;
				case 0x0d:
					_type = 3;
					break;
				default:
					_type = 0;
			}
			CCLog.e("_type " + _type + " _subid " + _subid);
			m_mgr.handleImageUrls(_type, _readbuf);
			break;
		case 0x0E: // 语音URL通知
		case 0x10:
		case 0x11:
		case 0x12:
			// Same mapping for audio URLs: 0x0e gives 0, 0x10 gives 1, 0x11 gives 2, 0x12 gives 3;
			// 0x0E in the outer case is the same value as 0x0e here.
			int type = 0;
			switch(_subid)
			{
				case 0x12:
					type = 3;
					break;
				case 0x10:
					type = 1;
					break;
				case 0x0e:
					type = 0;
					break;
				case 0x11:
					type = 2;
					break;
				default:
					type = 0;
			}
			m_mgr.handleAudioUrls(type, _readbuf);
			break;
		case 0x18: // 离线消息数目
			m_mgr.handleOfflineMsgNum(_readbuf);
			break;
		case 0x19:
			m_mgr.handleOffLineMsgFinishNew(_readbuf);
			break;
		default:
			break;
		}

	}

}
