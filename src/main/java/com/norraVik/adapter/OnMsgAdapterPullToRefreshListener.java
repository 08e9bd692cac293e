/*
 * Callbacks reporting that a pull-to-refresh began or finished.
 */
package com.norraVik.adapter;

public interface OnMsgAdapterPullToRefreshListener {

	public abstract void onRefreshFinish();

	public abstract void onPullToRefresh();

}
