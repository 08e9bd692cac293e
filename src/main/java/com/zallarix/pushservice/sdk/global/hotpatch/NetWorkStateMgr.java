/*
 * Tracks which kind of network is active and reports changes to one listener. Registering
 * subscribes the object to connectivity broadcasts and reads the state at once. Each broadcast
 * rereads the active network and maps it to one of the int constants. The callback runs only when
 * that value differs from the previous one. The state starts at NET_NOT_DEF, which the mapping
 * never produces, so the first read always counts as a change.
 */
package com.zallarix.pushservice.sdk.global.hotpatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkStateMgr extends BroadcastReceiver {

	public static final int	NET_DOWN = -1;
	public static final int	NET_NOT_DEF = -2;
	public static final int	WIFI = 0;
	public static final int	MOBILE = 1;
	public static final int	ETH = 2;
	private ConnectivityManager m_mgr = null;
	private int m_curNet = NET_NOT_DEF;
	private NetworkStateMgrChangeCallBack m_callBack = null;
	private boolean m_isRegistered = false;

	/**
	 * If the service lookup throws, m_mgr stays null, later reads do nothing, and the state
	 * remains NET_NOT_DEF.
	 */
	public NetWorkStateMgr(Context ctx) {
		this.m_mgr = null;
		try {
			m_mgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		} catch (Exception e) {
		}
	}

	public void setNetworkChangeCallBack(NetworkStateMgrChangeCallBack cb) {
		this.m_callBack = cb;
	}

	public int getCurNet() {
		return this.m_curNet;
	}

	public void registerReceiver(Context ctx) {
		if (!this.m_isRegistered) {
			// The flag is set before registering and reset on failure, so repeated calls register
			// at most once.
			this.m_isRegistered = true;
			IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			try {
				ctx.registerReceiver(this, filter);
			} catch (Exception e) {
				this.m_isRegistered = false;
				return;
			}
			// Reads the state immediately rather than waiting for the first broadcast.
			onRunReceiver();
		}
	}

	public void unregisterReceiver(Context ctx) {
		if (this.m_isRegistered) {
			try {
				ctx.unregisterReceiver(this);
				// Cleared only after a successful unregister, so a failed attempt can be retried.
				this.m_isRegistered = false;
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		onRunReceiver();
	}

	private void onRunReceiver() {
		if (this.m_mgr != null) {
			int oldNet = this.m_curNet;
			NetworkInfo networkInfo;
			networkInfo = this.m_mgr.getActiveNetworkInfo();
			if ((networkInfo != null) && (networkInfo.isConnected())) {
				if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
					this.m_curNet = ETH;
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					this.m_curNet = WIFI;
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					this.m_curNet = MOBILE;
				} else {
					// A connected network of any other type counts as down.
					this.m_curNet = NET_DOWN;
				}
			} else {
				this.m_curNet = NET_DOWN;
			}

			if (oldNet != this.m_curNet) {
				if (this.m_callBack != null) {
					this.m_callBack.onNetWorkStateMgrChange(oldNet, this.m_curNet);
				}
			}
		}
	}

	public abstract interface NetworkStateMgrChangeCallBack
	{
		public abstract void onNetWorkStateMgrChange(int oldNet, int newNet);
	}
}
