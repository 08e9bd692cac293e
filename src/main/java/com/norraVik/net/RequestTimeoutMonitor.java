/*
 * Tracks outstanding requests, keyed by command plus optional extra text, and reports the ones
 * that outlive their timeout. register stores a PendingRequest stamped with the current time, and
 * cancel removes it by the same key. checkTimeouts runs its scan at most about once per second: it
 * tests each entry, removes the expired ones and posts those with a listener to a Handler on the
 * main looper, where onTimeout runs. Registering the same key again replaces the earlier entry and
 * restarts its clock.
 */
package com.norraVik.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.norraVik.misc.Logger2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <b>请求超时管理器</b> （与主线程绑定）<br>
 * <ul>
 * 主要负责：<br>
 * 1，为其他对象提供超时管理功能<br>
 * 2，检查哪些请求已经超时<br>
 * 3，对外提供超时回调接口<br>
 * </ul>
 */
public class RequestTimeoutMonitor
{
	/**
	 * 待发送的控制包
	 */
	private class PendingRequest
	{
		/**
		 * register always calls setTimeout, so this default is overwritten for every registered
		 * request.
		 */
		private int timeoutMs = 30000; // 超时间隔 (默认共30秒) 
		private long startTime = 0l; // 开始时间
		private int command = 0; // 包命令
		private String extraData = null; // 与实际网络包无关,额外添加的描述符
		private TimeoutListener listener = null;
		
		PendingRequest(int command, String extraData)
		{
			this.command = command;
			this.extraData = extraData;
			this.startTime = System.currentTimeMillis();
		}
		
		/**
		 * 获取索引值
		 * @return
		 */
		String getKey()
		{
			return buildKey(this.command, this.extraData);
		}
		
		/**
		 * 设置超时时间
		 * @param timeoutMs
		 */
		void setTimeout(int timeoutMs)
		{
			this.timeoutMs = timeoutMs;
		}
		
		/**
		 * 设置监听器
		 * @param listener
		 */
		void setListener(TimeoutListener listener)
		{
			this.listener = listener; 
		}
		
		/**
		 * 检测是否已经超时 (超时了会自动发送回调通知)
		 * @param curTime
		 * @return
		 */
		boolean isExpired(long curTime)
		{
			// If the clock has moved backwards, timing restarts from now, and the entry does not
			// count as expired on that check.
			boolean isExpired = false;

			// 处理系统时间修改问题
			if( this.startTime > curTime )
				this.startTime = curTime;

			else
			{
				int offset = (int)(curTime - this.startTime);
				if( offset >= this.timeoutMs )
				{
					Logger2.error("errorPoint", "NsTimeout, cmd=" 
							+ Integer.toHexString(this.command) 
							+ ", timeout=" + this.timeoutMs 
							+ ", extraData=" + this.extraData);

					if( this.listener != null )
					{
						// The listener receives the time actually elapsed rather than the
						// configured limit. A 30000 ms limit found at 31200 ms reports 31200.
						this.timeoutMs = offset;
						Handler h = RequestTimeoutMonitor.this.m_handler;
						// The request itself rides in msg.obj, so notifyTimeout runs on the main
						// thread whichever thread called checkTimeouts.
						Message msg = Message.obtain(null, 0, 0, 0, this);
						h.sendMessage(msg);
					}
					// The entry counts as expired even when it has no listener, so it is dropped
					// silently.
					isExpired = true;
				}
			}
			return isExpired;
		}
		
		/**
		 * 通知超时
		 */
		void notifyTimeout()
		{
			if( this.listener != null )
				this.listener.onTimeout(this.extraData, this.timeoutMs);
		}
	}
	
	// ----------------------------------------------------------------------------------------------------
	private ConcurrentHashMap<String, PendingRequest> m_pending = null;
	private long m_lastCheckTime = 0l; // 最新一次检查的时间
	private Handler m_handler = null;
	
	public RequestTimeoutMonitor(Context context)
	{
		this.m_pending = new ConcurrentHashMap<String, PendingRequest>();
				
		this.m_handler = new Handler( context.getMainLooper() )
		{
			@Override
			public void handleMessage(Message msg)
			{
				PendingRequest pr = (PendingRequest)msg.obj;
				if(pr != null)
					pr.notifyTimeout();
			}
		};
	}
	
	/**
	 * 检查是否有超时的请求 (循环队列)
	 * 	Note: 确保只在主线程执行
	 */
	public void checkTimeouts()
	{
		if( this.m_pending.isEmpty() )
			return;
		// The scan runs only when at least 1000 ms have passed since the last one, or when the
		// clock has moved backwards.
		long currTime = System.currentTimeMillis();
		// 满足以下之一,才处理队列
		// 1,当前时间小于上次时间
		// 2,当前时间与上次时间差值超过1秒
		if( this.m_lastCheckTime <= currTime 
				&& currTime - this.m_lastCheckTime < 1000 )
			return;
		this.m_lastCheckTime = currTime;
		
		// ConcurrentHashMap iteration allows entries to be removed during the loop.
		for( Map.Entry<String, PendingRequest> e : this.m_pending.entrySet() )
		{
			PendingRequest pr = e.getValue();
			if( pr.isExpired(currTime) )
				this.m_pending.remove( e.getKey() );
		}
	}

	/**
	 * 清除所有等待请求<br>
	 * 
	 */
	public void clearAll()
	{
		this.m_pending.clear();
	}
	
	/**
	 * 注册 <br>
	 * @param cmd, 网络包指令
	 * @param extraData
	 * @param timeoutMs
	 * @param listener
	 */
	public void register(int cmd, String extraData, int timeoutMs, TimeoutListener listener)
	{
		PendingRequest srp = new PendingRequest(cmd, extraData);
		srp.setTimeout(timeoutMs);
		srp.setListener(listener);
		
		this.m_pending.put(srp.getKey(), srp);
	}
	
	/**
	 * 取消注册
	 * @param cmd
	 * @param extraData
	 */
	public void cancel(int cmd, String extraData)
	{
		String key = buildKey(cmd, extraData);
		this.m_pending.remove(key);
	}
	
	private static String buildKey(int cmd, String extraData)
	{
		String key = String.valueOf(cmd);
		// The command is written in decimal, and "_" plus the extra text is added when that text
		// is not empty. 512 with "abc" gives "512_abc", while null and "" both give "512".
		if( !TextUtils.isEmpty(extraData))
			key += "_" + extraData;
		return key;
	}
}
