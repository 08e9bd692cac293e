package com.norraVik.push;

/**
 * 收到push回调
 *
 */
public interface IReceivePush
{

	/**
	 * 收到push了
	 */
	abstract void onRecrivePush(String _message);
}
