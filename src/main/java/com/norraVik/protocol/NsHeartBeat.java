/*
 * Sends heartbeats carrying a rolling sequence number and counts how many in a row go unanswered,
 * with three treated as a lost connection. onSend stops writing once the count reaches MAX_LOST.
 * onRespond clears the count and syncs the clock from the server time in the reply, and
 * resetIsLostMaxHeartCount clears the count from outside.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.CCClock;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.processPM.BindActivityPM;

public class NsHeartBeat extends CCBaseProtocol
{
	public static final int CMD = 0x408;
	
	public static final int MAX_LOST = 0x03;	// 最大丢失3个包
	
	/**
	 * 心跳包序号及未收到回应的已发送个数
	 */
	int m_seq = 0;
	int m_sendSeqNum = 0;
	
	public NsHeartBeat(CoService _service)
	{
		super(CMD, _service);
	}

	

	/**
	 * 是否心跳被丢了3次(断网)
	 * @return true 丢弃了3个心跳包
	 */
	public boolean isLostMaxHeartCount()
	{
		return (m_sendSeqNum == MAX_LOST);
	}
	
	/**
	 * 心跳包被丢弃3个，又重登成功后重置label
	 */
	public void resetIsLostMaxHeartCount()
	{
		m_sendSeqNum = 0;
	}

	/**
	 * 单个心跳包
	 */
	public boolean onSend(SendBuffer _sendbuf)
	{
		boolean sent = false;
		// At the limit, no sequence is written and false is returned. The count drops back only
		// through a reply or a reset.
		if(m_sendSeqNum == MAX_LOST){
			CCLog.e("heartbits list max,network down!");
		}else{
			_sendbuf.setint(m_seq);
			m_sendSeqNum++;
			m_seq++;
			// The sequence wraps to 0 on reaching Integer.MAX_VALUE, so it runs from 0 to
			// MAX_VALUE minus 1.
			if ( m_seq == Integer.MAX_VALUE )
				m_seq = 0;
			sent = true;
		}
		return sent;
	}
	
	/**
	 * 心跳包返回: 序号与服务器时间
	 */
	public void onRespond(ReadBuffer _readbuf)
	{
		Integer _seq = _readbuf.getint();
		int _serverTime = _readbuf.getint();
		// Any reply clears the count, whichever sequence number it echoes.
		m_sendSeqNum = 0;
		CCClock.synCurrentTime(_serverTime);
		BindActivityPM.sendSynTimeToActivityProcess(m_service);
		CCLog.d("处理 cmd 0x408 heart ID: " + _seq + ", serverTime=" 
				+  CCClock.getTime( _serverTime, "yyyy-MM-dd hh:mm:ss"));
	}
}
