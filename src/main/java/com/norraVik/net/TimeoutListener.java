package com.norraVik.net;

/**
 * <b>超时回调接口</b><br>
 * 
 * 当超时管理器监测到某个请求已经超时的时候，通过该接口进行通知<br>
 *
 */
public interface TimeoutListener
{
	/**
	 * 请求超时回调
	 * @param extraData
	 * @param timeoutMSec, 超时值, 实际值
	 */
	public void onTimeout(String extraData, long timeoutMSec);
}
