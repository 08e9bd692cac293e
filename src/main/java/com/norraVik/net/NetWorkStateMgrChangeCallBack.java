package com.norraVik.net;

public interface NetWorkStateMgrChangeCallBack {
	/**
	 * @summary: 网络通信状态改变的回调
	 * @param _oldState
	 *            旧的状态
	 * @param _newState
	 *            新的状态
	 */
	public void onNetWorkStateMgrChange(int _oldState, int _newState);
}
