/*
 * Asks the server for the last chat text of recent contacts and applies each reply to the matching
 * friend or enterprise group. sendNsGetNetRecordRecent1 walks the recent list in order. It
 * collects type 0 IDs into a friend list and type 3 IDs into a group list, and sends one request
 * per non-empty list through the single registered instance, setting its parameters before each
 * send. onSend serializes whichever list is currently set. onRespond updates a contact's stored
 * last chat only when it has no unread messages.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.CCClock;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CoGroup;
import com.norraVik.objects.Friend;
import com.norraVik.objects.RecentlyObject;

import java.util.ArrayList;

/**
 * 获取最近联系人的最后聊天内容
 **/
public class NsGetNetRecordRecent1 extends CCBaseProtocol
{
	public static final int CMD = 0x626;
	
	public static void sendNsGetNetRecordRecent1(CoService _service)
	{
		ArrayList<Integer> _flist = new ArrayList<Integer>();
		ArrayList<Integer> _glist = new ArrayList<Integer>();
		
		HashList<String, RecentlyObject> _recHashList = _service.getCCObjectManager().getRecentlyListBG().getList();
		int _size = _recHashList.size();
		for ( int i = 0; i < _size; i++ )
		{
			RecentlyObject _obj = _recHashList.getAt(i);
			int _type = _obj.getType();
			// The loop breaks rather than continues at the first entry that earlierThanNDay
			// reports as more than 1, so no entry after it is collected, whatever its time.
			if ( CCClock.earlierThanNDay(_obj.getLastTime()) > 1 )
				break;
			
			if ( _type == 0 )
			{
				_flist.add( _obj.getID() );
			}
			else if ( _type == 3 )
			{
				_glist.add( _obj.getID() );
			}
		}
		
		NsGetNetRecordRecent1 _tmp = ((NsGetNetRecordRecent1)_service.getCCProtocolHandler().getCCProtocol(CMD));
		// Both sends reuse one instance. setParams replaces its fields, so the group call
		// overwrites the friend parameters set just before it.
		if ( _flist.size() > 0 )
		{
			_tmp.setParams( true, _flist );
			_tmp.send();
		}
		if ( _glist.size() > 0 )
		{
			_tmp.setParams(false, _glist);
			_tmp.send();
		}
	}
	
	boolean m_isfriend = true;
	ArrayList<Integer> m_list = null;
	public void setParams( boolean _isFriend, ArrayList<Integer> _list )
	{
		m_isfriend = _isFriend;
		m_list = _list;
	}
	
	public NsGetNetRecordRecent1(CoService _service)
	{
		super(CMD, _service);
	}

	/**
	 * 打包发送数据
	 * @param _sendbuf
	 * @return
	 */
	public boolean onSend(SendBuffer _sendbuf)
	{
		// Body layout: one byte, 0 for friends or 1 for groups, then a low-half int count, then
		// one int per ID. For example, friends 7 and 9 give 0, 2, 7, 9.
		_sendbuf.setbyte( m_isfriend ? (byte)0 : (byte)1 );
		_sendbuf.setlowhalfInt(m_list.size());
		
		for ( Integer _id : m_list)
			_sendbuf.setint(_id);
		m_list = null;		// 释放内存
		return true;
	}
	
	/**
	 * 处理返回
	 */
	public void onRespond(ReadBuffer _readbuf){
		int _subid = _readbuf.getbyte();
		int _id = _readbuf.getint();
		String _msg = _readbuf.getstringUTF8();
		
		// 最后聊天记录有变化
		switch (_subid)
		{
		// Reply sub-ID 0 is a friend and 1 a group. Any other value is ignored after its ID and
		// text have already been read.
		case 0:
		{
			Friend _fn = m_service.getCCObjectManager().getFriend(_id);
			// A contact with unread messages keeps its current last chat and database row. The log
			// line and the UI update still run either way.
			if ( _fn.getNotReadMsgNum() == 0 )
			{
				_fn.setLastChat(_msg);
				m_service.getCCDatabaseManager().getFriendDB().replace( m_service.getCCObjectManager(), _fn.getID() );
			}
			CCLog.i("0x626, 设置最近聊天内容0, hk=" + _fn.getHashKey() + ", name=" + _fn.getName() + 
					", lastMsg=" + _fn.getLastChat() + ", notReadNum=" + _fn.getNotReadMsgNum() );
			m_service.sendMsgToActivityUpdateCCObjectData( _fn );
			} break;
		case 1:
			{
			CoGroup _gp = m_service.getCCObjectManager().getCoGroup(_id);
			if ( _gp.getNotReadMsgNum() == 0 )
			{
				_gp.setLastChat(_msg);
				m_service.getCCDatabaseManager().getCoGroupDB().replace( m_service.getCCObjectManager(), _gp.getID() );
			}
			CCLog.i("0x626, 设置最近聊天内容1, hk=" + _gp.getHashKey() + ", name=" + _gp.getName() + 
					", lastMsg=" + _gp.getLastChat() + ", notReadNum=" + _gp.getNotReadMsgNum() );
			m_service.sendMsgToActivityUpdateCCObjectData( _gp );
			} break;
		default:
			break;
		}
	}
}
