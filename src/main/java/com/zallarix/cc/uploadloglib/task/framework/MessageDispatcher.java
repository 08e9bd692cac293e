package com.zallarix.cc.uploadloglib.task.framework;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

/**
 * 在主线程处理消息的分发类
 */
public class MessageDispatcher
{
	Handler handler = null;

	/**
	 * 顺序存放监听类
	 */
	ArrayList<MessageListener> listeners = null;
	
	/**
	 * 添加对消息的监听
	 * @return 监听的唯一id
	 */
	public int addListener(MessageListener listener)
	{
		listeners.add(listener);
		// The id is the list index, which handleMessage reads back from msg.what, so listeners
		// must never be removed or reordered.
		return listeners.size() - 1;
	}

	/**
	 * 发送消息到主线程处理
	 * @param what 消息的区分id, 相当于id, 回调通过该字段区分调用的监听器
	 * @param arg1 参数1 整型
	 * @param arg2 参数2 整型
	 * @param obj 参数3 的引用类型
	 */
	public void post(int what, int arg1, int arg2, Object obj)
	{
		handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
	}
	
	/**
	 * 构造函数
	 */
	public MessageDispatcher()
	{
		listeners = new ArrayList<MessageListener>();

		//创建主线程的 Handler
		handler = new Handler(Looper.getMainLooper())
		{
			/*
			 * 按 what 找到对应的监听器并回调
			 */
			@Override
			public void handleMessage(Message msg) {
				MessageListener listener = listeners.get(msg.what);
				if (null != listener) {
					listener.onMessage(msg.arg1, msg.arg2, msg.obj);
				}
			}
		};
	}
	
}
