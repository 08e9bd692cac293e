package com.zallarix.cc.uploadloglib.task.framework;

/**
 * MessageDispatcher calls it when a message's what value equals this listener's id.
 */
public interface MessageListener {

	/**
	 * 出现该消息时被调用
	 * @note 由 MessageDispatcher 在主线程内调用。
	 * @param arg1 参数1 整型
	 * @param arg2 参数2 整型
	 * @param obj 参数3 的引用类型
	 */
	public void onMessage(int arg1, int arg2, Object obj);
}
