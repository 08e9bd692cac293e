/*
 * Abstract base for background handlers: it keeps the service passed at construction, and
 * subclasses register foreground message callbacks and clear their objects.
 */
package com.norraVik.objmgr.background;

import com.norraVik.core.CoService;

public abstract class BaseBG {
	protected CoService m_service = null;

	/**
	 * 构造函数
	 * @param _service
	 */
	public BaseBG(CoService _service){
		this.m_service = _service;
	}
	
	/**
	 * 注册与前台交互消息的回调函数
	 * 在这些消息中，大部分工作由本类来负责。
	 */
	public abstract void registerActivityMsgHandlers();
	
	/**
	 * 清除所有对象
	 */
	public abstract void clean();

	
	
}
