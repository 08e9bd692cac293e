/*
 * Holds the message view data of one date bucket in a fingerprint-keyed list that is kept ordered
 * by message time. The date key is turned into a display string once, at construction.
 * addCCMsgViewData places each new message by comparing its time with the tracked oldest and
 * newest times, and only adds update those bounds. Removals and inserted feedback entries leave
 * the bounds unchanged.
 */
package com.norraVik.viewData;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatMsgList;
import com.norraVik.core.MainApp;
import com.norraVik.misc.HashList;

public class CCMsgSpViewData
{
	private int m_key = -1;
	private String m_date = "";
	
	private int m_msgOldestTime = Integer.MAX_VALUE;
	private int m_msgNewestTime = 0;
	
	private HashList<String, CCMsgViewData> m_msgViewTable = null;
	
	public CCMsgSpViewData(int _key)
	{
		m_key = _key;
		m_date = ChatMsgList.key2dateStr(_key);
		m_msgViewTable = new HashList<String, CCMsgViewData>();
	}

	public int getDateKey()
	{
		return m_key;
	}
	
	public String getDate()
	{
		return m_date;
	}
	
	public int getOldestTime()
	{
		return m_msgOldestTime;
	}
	
	public int indexOfMsgViewDataKey(String _key)
	{
		return m_msgViewTable.indexOfKey(_key);
	}
	
	public CCMsgViewData getCCMsgViewData(String _fingerprint)
	{
		return m_msgViewTable.get(_fingerprint);
	}
	
	public CCMsgViewData getCCMsgViewDataByPos(int _pos)
	{
		return m_msgViewTable.getAt(_pos);
	}
	
	public int getCCMsgViewDataSize()
	{
		return m_msgViewTable.size();
	}
	
	/**
	 * Returns the message's index. If the fingerprint is already present, its current index is
	 * returned and the passed object is not stored.
	 */
	public int addCCMsgViewData(CCMsgViewData _msg)
	{
		int _retPos = -1;
		String _fp = _msg.getFingerprint();
		
		if(m_msgViewTable.containsKey(_fp))
		{
			_retPos = m_msgViewTable.indexOfKey(_fp);
		}
		else 
		{
			int _msgTime = _msg.getMsgTime();
			if(m_msgViewTable.size() == 0)
			{
				m_msgViewTable.append(_fp, _msg);
				m_msgNewestTime = _msgTime;
				m_msgOldestTime = _msgTime;
				_retPos = m_msgViewTable.size()- 1;
			}
			else if(_msgTime < m_msgOldestTime)
			{
				m_msgViewTable.insert(_fp, 0, _msg);
				m_msgOldestTime = _msgTime;
				_retPos = 0;
			}
			else if(_msgTime > m_msgNewestTime)
			{
				m_msgViewTable.append(_fp, _msg);
				m_msgNewestTime = _msgTime;
				_retPos = m_msgViewTable.size() - 1;
			}
			else
			{
				// In this middle case the scan direction comes from the distances to the two
				// bounds. With stored times 10,20,30, inserting 25 gives d1=15 and d2=5, so the
				// forward scan stops at index 2 (30>=25). Inserting 12 gives d1=2 and d2=18, so
				// the backward scan stops at index 0 (10<=12) and inserts at 1.
				int _d1 = _msgTime - m_msgOldestTime;
				int _d2 = m_msgNewestTime - _msgTime;
				
				int _pos = 0;
				int _size = m_msgViewTable.size();
				if(_d1 > _d2)
				{
					for(;_pos < _size;_pos++)
					{
						int _time = m_msgViewTable.getAt(_pos).getMsgTime();
						if(_time >= _msgTime)
						{
							break;
						}
					}
				}
				else
				{
					for(_pos = _size-1; _pos >= 0; _pos--)
					{
						int _time = m_msgViewTable.getAt(_pos).getMsgTime();
						if(_time <= _msgTime)
						{
							_pos++;
							break;
						}
					}
					// Reached when every stored time is greater than the new one, which leaves the
					// loop at -1.
					if(_pos < 0)
					{
						_pos = 0;
					}
				}
				
				m_msgViewTable.insert(_fp, _pos, _msg);
				_retPos = _pos;
			}
		}
		
		return _retPos;
	}
	
	public int indexOfMsgViewData(CCMsgViewData _viewData)
	{
		return m_msgViewTable.indexOfValue(_viewData);
	}
	
	public void removeAllMsgByType(int _type)
	{
		for(int _i = m_msgViewTable.size() - 1; _i >= 0;_i--)
		{
			if(m_msgViewTable.getAt(_i).getMsgViewDataType() == _type)
			{
				m_msgViewTable.removeAt(_i);
			}
		}
	}
	
	public void insertFeedbackMsgIfNecessary(MainApp _app)
	{
		CCMsgViewData _data;
		String _fp;
	
		// Walks backwards so that inserting a reply right after index i never shifts entries not
		// yet visited. The reply is not a sent message, so it is never itself given a reply.
		for(int _i = m_msgViewTable.size() - 1; _i >= 0;_i--)
		{
			if(m_msgViewTable.getAt(_i).isSend() == true)
			{
				_data = getFeedbackMsg(_app, m_msgViewTable.getAt(_i));
				_fp = _data.getFingerprint();
				m_msgViewTable.insert(_fp, _i+1, _data);
			}
		}
	}
	
	public CCMsgViewData removeMsgViewData(String _fp)
	{
		return m_msgViewTable.remove(_fp);
	}
	
	private CCMsgViewData getFeedbackMsg(MainApp _app, CCMsgViewData _oriData)
	{
		CCMsgViewData _data = new CCMsgViewData(_app);

		_data.setSendID(694038984);
		_data.setFingerprint(_oriData.getFingerprint() + "feedback");
		_data.setIsSend(false);
    	_data.setIsRealTime(_oriData.isRealTime());
    	_data.setMsgTime(_oriData.getMsgTime()+1);
    	_data.setSendState(2);
    	_data.setOriginalString(_app.getResources().getString(R.string.feedback_assistant_msg));
    	_data.setSpans(null);
    	_data.setIsAudioRead(_oriData.isAudioRead());
    	_data.setPercent("");
    	return _data;
	}
}
