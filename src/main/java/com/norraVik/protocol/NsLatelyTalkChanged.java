/*
 * Keeps the recent conversation list in step with the server. sendNsLatelyTalkChanged reports a
 * local add or delete, and onRespond applies one pushed back by the server to RecentlyListBG. Both
 * directions share one layout: op byte, object type byte, int ID and int last time. The single
 * registered instance holds the op and object between setParams and send.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.RecentlyObject;
import com.norraVik.objmgr.background.RecentlyListBG;

/**
 * 最近会话列表变化的协议, 最近联系人列表维护更新
 */
public class NsLatelyTalkChanged  extends CCBaseProtocol
{
	public static final int CMD = 0x614;
	
	public static final byte OP_ADD = 0;
	public static final byte OP_DEL = 1;
	
	public static void sendNsLatelyTalkChanged( CoService _service, byte _op, RecentlyObject _object )
	{
		NsLatelyTalkChanged _tmp = ((NsLatelyTalkChanged)_service.getCCProtocolHandler().getCCProtocol(CMD));
		_tmp.setParams( _op, _object );
		_tmp.send();
	}
	
	private byte m_op = 0x00;
	private RecentlyObject m_object = null;
	public void setParams(  byte _op, RecentlyObject _object )
	{
		m_op = _op;
		m_object = _object;
	}
	
	public NsLatelyTalkChanged(CoService _service)
	{
		super(CMD, _service);
	}

	public boolean onSend(SendBuffer _sendbuf)
	{
		_sendbuf.setbyte(m_op);
		// The object's type is narrowed to a byte on send and rebuilt into a hash key on receipt,
		// together with the ID.
		byte _tp = (byte)m_object.getType();
		_sendbuf.setbyte(_tp);
		_sendbuf.setint( m_object.getID() );
		_sendbuf.setint( m_object.getLastTime() );
		return true;
	}
	
	public void onRespond(ReadBuffer _readbuf)
	{
		byte _op = _readbuf.getbyte();
		byte _tp = _readbuf.getbyte();
		int _id = _readbuf.getint();
		int _time = _readbuf.getint();
	
		// An entry whose type CCobject.isValidType rejects is dropped without touching the list.
		// An op value other than add or delete also does nothing.
		if ( CCobject.isValidType(_tp) )
		{
			String _hashKey = CCobject.makeHashKey(_tp, _id);
			RecentlyListBG _list = m_service.getCCObjectManager().getRecentlyListBG();
			switch(_op)
			{
			case OP_ADD:
				// The reply's time becomes the entry's last time.
				_list.putRecentlyObject(_hashKey, _time, false, true);
				break;
			case OP_DEL:
			{
				// Unread messages for the conversation are confirmed as read before removal, so a
				// delete also clears its unread state.
				if ( m_service.getChatMsgMgr().hasNoReadMsg(_hashKey) ){
					m_service.getChatMsgMgr().confirmMsgRead(_hashKey);
				}
				_list.removeRecentlyObject(_hashKey);
			} break;
			default:
				break;
			}
			
		}
	}
}
