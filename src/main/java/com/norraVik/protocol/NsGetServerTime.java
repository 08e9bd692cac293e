/*
 * Requests the server time under command 0x405 with an empty body, and passes the single int in
 * the reply to synTime.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.CCClock;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.processPM.BindActivityPM;

/**
 * 获取服务器时间 
 **/
public class NsGetServerTime extends CCBaseProtocol
{	
	public static final int CMD = 0x405;
	
	/*
	 * 返回 (int)time_t 
	 */
	public NsGetServerTime(CoService _service){
		super(CMD, _service);
	}

	/**
	 * 打包发送数据
	 * @param _sendbuf
	 * @return
	 */
	public boolean onSend(SendBuffer _sendbuf)
	{
		return true;
	}
	
	/**
	 * 处理返回
	 */
	public void onRespond(ReadBuffer _readbuf)
	{
		int _servertime = _readbuf.getint();
		synTime(m_service, _servertime);

	}
	
	/**
	 * Public and static, so code holding a server timestamp can sync without this instance. It
	 * sets the local clock first, then notifies the activity process, then logs the value in the
	 * same pattern as FORMAT.
	 */
	public static void synTime(CoService _service, int _time)
	{
		CCClock.synCurrentTime(_time);
		BindActivityPM.sendSynTimeToActivityProcess(_service);  //后台通知主进程同步时间
		CCLog.d("同步服务器时间 " + CCClock.getTime(_time, "yyyy-MM-dd HH:mm:ss"));
	}
	
	public static final String FORMAT = "yyyy-MM-dd HH:mm:ss";
}
