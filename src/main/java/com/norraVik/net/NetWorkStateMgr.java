/*
 * Tracks which network type the device is using and tells a listener when it changes. Both the
 * CONNECTIVITY_CHANGE broadcast and, on API 21 and above, a NetworkCallback's onAvailable lead to
 * checkNetworkChange. That method refreshes the cached state under the object lock and then calls
 * onProgress(old, new) outside it. The static helpers read the active network directly, without
 * the cached state, and give codes on their own scale: wifi, proxy, 2G, 3G or 4G.
 */
package com.norraVik.net;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Proxy;
import android.os.Build.VERSION_CODES;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.VersionUtils;

import java.util.Locale;

public class NetWorkStateMgr extends BroadcastReceiver {
	private CoService coService = null;
	/**
	 * Stays null if getSystemService throws, and then every refresh reports no network.
	 */
	private ConnectivityManager connectivityManager = null;

	private NetworkInfo wifiInfo = null;
	private NetworkInfo mobileInfo = null;
	private NetworkInfo ethernetInfo = null;

	// -2: not checked yet, -1: no network, 0: wifi, 1: mobile, 2: ethernet
	private int state = -2;
	/**
	 * Set whenever checkNetworkChange sees a new state; cleared only by resetStateChanged.
	 */
	private boolean stateChanged = false;
	/**
	 * True whenever the last refresh found ethernet, wifi or mobile connected.
	 */
	private boolean connected = false;
	private String typeName = "None";
	/**
	 * Receives onProgress(oldState, newState) using the codes of the state field.
	 */
	private ProgressListener callback = null;

	// only created on API 21 and above
	private LollipopNetworkCallback lollipopCallback = null;

	/**
	 * Keeps registerReceiver from registering twice; it is set before registering, so a failed
	 * registration still leaves it true.
	 */
	private boolean registered = false;

	public NetWorkStateMgr(CoService coService, ProgressListener callback) {
		this.coService = coService;
		this.callback = callback;
		if (VersionUtils.getSdkVersion() >= VERSION_CODES.LOLLIPOP) {
			lollipopCallback = new LollipopNetworkCallback();
		}
		try {
			connectivityManager =
				(ConnectivityManager)coService.getSystemService(Context.CONNECTIVITY_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The initial check inside registerReceiver moves state from -2 to a real value without
		// notifying the listener.
		this.registerReceiver();
	}

	public void registerReceiver() {
		if (registered) {
			return;
		}
		Logger2.info("NetWorkStateMgr, register net receiver");
		registered = true;
		IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		try {
			coService.registerReceiver(this, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (VersionUtils.getSdkVersion() >= VERSION_CODES.LOLLIPOP) {
			lollipopCallback.registerCallback();
		}

		// The first refresh sets the baseline state that later changes are compared with.
		this.checkNetworkChange();
	}

	public void unregisterReceiver() {
		registered = false;
		Logger2.info("NetWorkStateMgr, unregister net receiver");
		try {
			coService.unregisterReceiver(this);
		} catch (Exception e) {
			Logger2.error("errorPoint", e.getMessage());
		}

		if (VersionUtils.getSdkVersion() >= VERSION_CODES.LOLLIPOP) {
			// Needs the same API level as the constructor, since only then is lollipopCallback
			// created.
			lollipopCallback.unregisterCallback();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.checkNetworkChange();
	}
	
	public void checkNetworkChange() {
		int oldState;
		int newState;
		// The callback runs outside the lock: it takes the service's lock to log in again, and a
		// login holding that lock calls this method.
		synchronized (this) {
			oldState = this.refreshNetworkState();
			newState = state;
		}
		// Only the first refresh can see -2, because updateNetworkInfo always sets -1, 0, 1 or 2;
		// so the initial detection never fires the listener.
		if (newState != -2 && oldState != -2) {
			if (newState != oldState) {
				if (callback != null) {
					callback.onProgress(oldState, newState);
				} else {
					Logger2.error("NetWorkStateMgr, NetWorkStateMgrChangeCallBack is null");
				}

				stateChanged = true;
				Logger2.error("NetWorkStateMgr, network change to " + typeName);
			}
		}
	}

	/**
	 * Returns the state from before the refresh; the new one is left in the field. The lock is
	 * reentrant, so calling from checkNetworkChange's synchronized block is allowed.
	 */
	public synchronized int refreshNetworkState() {
		int oldState = state;
		this.updateNetworkInfo();
		Logger2.info("NetWorkStateMgr, network type " + typeName +
            ", oldState=" + oldState + ", newState=" + state +
			" ,loginState: " + coService.getLoginStateManager().getCurrentStateId() +
			" , " + Logger2.callerStackTrace());
		connected = (state != -1);
		if (connected == false) {
			Logger2.info("NetWorkStateMgr, network down");
		}
		return oldState;
	}

	/**
	 * Priority is ethernet, then wifi, then mobile. Among entries of one mobile or wifi type, a
	 * connected one is kept once found; otherwise later entries replace earlier ones. For
	 * ethernet, the last entry always wins. A null or empty array gives "None" and -1.
	 */
	private void updateNetworkInfo() {
		NetworkInfo[] info = null;
		if (connectivityManager != null) {
			info = connectivityManager.getAllNetworkInfo();
		}
		if (info != null) {
			if (info.length == 0) {
				typeName = "None";
				state = -1;
				return;
			}

			wifiInfo = null;
			mobileInfo = null;
			ethernetInfo = null;
			for (int i = 0; i < info.length; i++) {
				// type 50 is treated as mobile as well
				if (info[i].getType() == ConnectivityManager.TYPE_MOBILE ||
					info[i].getType() == 50) {
					if (mobileInfo == null || !mobileInfo.isConnected()) {
						mobileInfo = info[i];
					}
				} else if (info[i].getType() == ConnectivityManager.TYPE_WIFI) {
					if (wifiInfo == null || !wifiInfo.isConnected()) {
						wifiInfo = info[i];
					}
				} else if (info[i].getType() == ConnectivityManager.TYPE_ETHERNET) {
					ethernetInfo = info[i];
				}
			}

			if (ethernetInfo != null && ethernetInfo.isConnected()) {
				typeName = "ETHERNET";
				state = 2;
				return;
			}

			if (wifiInfo != null && wifiInfo.isConnected()) {
				typeName = "WIFI";
				state = 0;
				return;
			}

			if (mobileInfo != null && mobileInfo.isConnected()) {
				typeName = "MOBILE";
				state = 1;
				return;
			}
		}
		typeName = "None";
		state = -1;
	}

	private static boolean isLteNetwork(Context context) {
		int nType = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
		return nType == TelephonyManager.NETWORK_TYPE_LTE;
	}

	/**
	 * Classifies the telephony network type: EVDO, eHRPD, HSPA variants, UMTS and LTE are fast;
	 * 1xRTT, CDMA, EDGE, GPRS, iDen and unknown types are slow.
	 */
	private static boolean isNetworkTypeFast(Context context) {
		int nType = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
		switch (nType) {
			case TelephonyManager.NETWORK_TYPE_1xRTT: 	// Current network is 1xRTT
				return false;
			case TelephonyManager.NETWORK_TYPE_CDMA:  	// Current network is CDMA: Either IS95A or IS95B
				return false;
			case TelephonyManager.NETWORK_TYPE_EDGE:  	// Current network is EDGE
				return false;
			case TelephonyManager.NETWORK_TYPE_EHRPD: 	// Current network is eHRPD
				return true;
			case TelephonyManager.NETWORK_TYPE_EVDO_0: 	// Current network is EVDO revision 0
				return true;
			case TelephonyManager.NETWORK_TYPE_EVDO_A: 	// Current network is EVDO revision A
				return true;
			case TelephonyManager.NETWORK_TYPE_EVDO_B: 	// Current network is EVDO revision B
				return true;
			case TelephonyManager.NETWORK_TYPE_GPRS: 	// Current network is GPRS
				return false;
			case TelephonyManager.NETWORK_TYPE_HSDPA: 	// Current network is HSDPA
				return true;
			case TelephonyManager.NETWORK_TYPE_HSPA: 	// Current network is HSPA
				return true;
			case TelephonyManager.NETWORK_TYPE_HSPAP: 	// Current network is HSPA+
				return true;
			case TelephonyManager.NETWORK_TYPE_HSUPA: 	// Current network is HSUPA
				return true;
			case TelephonyManager.NETWORK_TYPE_IDEN:    // Current network is iDen
				return false;
			case TelephonyManager.NETWORK_TYPE_LTE: 	// Current network is LTE
				return true;
			case TelephonyManager.NETWORK_TYPE_UMTS: 	// Current network is UMTS
				return true;
			default:
				return false;
		}
	}

	/**
	 * Converts the getNetworkType codes to another scale: wifi 0→1, proxy 5 and 2g 3→2, 3g 4→3,
	 * 4g 6→4. -1 and -2 pass through unchanged. For example, LTE gives 6 and then 4.
	 */
	public static int getCurrentNetType() {
        int flag = getNetworkType(CoService.getInstance());
        if (flag == 0) { // is wifi
            flag = 1;
        } else if (flag == 5 || flag == 3) { // is proxy or 2g
            flag = 2;
        } else if (flag == 4) { // is 3g
            flag = 3;
        } else if (flag == 6) { // is 4g
            flag = 4;
        }
        return flag;
    }

	public boolean isNetworkDown() {
		return (state == -2 || state == -1);
	}

	public boolean getStateChanged() {
		return stateChanged;
	}

	public void resetStateChanged() {
		stateChanged = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public int getState() {
		return state;
	}

	/**
	 * Codes: -1 none or not connected, 0 wifi, 5 mobile with a default proxy host, 6 LTE, 4 other
	 * fast mobile, 3 slow mobile, -2 any other type name. For example, HSPA without a proxy gives
	 * 4.
	 */
	static public int getNetworkType(Context con) {
		NetworkInfo ni = getActiveNetwork(con);
		if (ni == null) {
			return -1; // no network
		}

		if (!ni.isConnected()) {
			return -1; // no network
		}

		String name = ni.getTypeName();
		if (name.equalsIgnoreCase("WIFI")) {
			return 0; // wifi
		} else if (name.equalsIgnoreCase("MOBILE")) {
			if (!TextUtils.isEmpty(Proxy.getDefaultHost())) {
				return 5; // mobile through a proxy
			} else if (isNetworkTypeFast(con)) {
				if (isLteNetwork(con)) {
					return 6; // 4g
				} else {
					return 4; // 3g
				}
			} else {
				return 3; // 2g
			}
		} else {
			return -2; // other type
		}
	}

	/**
	 * Accepts 1, which is wifi on getCurrentNetType's scale, and the mobile codes 3, 4, 5 and 6
	 * from getNetworkType; 0, 2 and negative values return false.
	 */
	static public boolean isSupportedNetType(int netType) {
		switch (netType) {
			case 5: 		// mobile through a proxy
			case 3: 		// 2G
			case 4: 		// 3G
			case 6: 		// 4G
			case 1:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Gives "wifi" for an active wifi network and otherwise the mobile network's extra info; any
	 * exception, such as from having no active network, returns null.
	 */
	public static String getApnName(Context con) {
		String apnName;
		try {
			ConnectivityManager con_manager =
							  (ConnectivityManager)con.getSystemService(Context.CONNECTIVITY_SERVICE);

			String activeNet = con_manager.getActiveNetworkInfo()
													 .getTypeName()
													 .toLowerCase(Locale.US);
			if (activeNet.equals("wifi")) {
				apnName = activeNet;
			} else {
				apnName = con_manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
									 .getExtraInfo();
			}
		} catch (Exception e) {
			return null;
		}
		return apnName;
	}

	/**
	 * Returns null when the service lookup throws or no network is active.
	 */
	private static NetworkInfo getActiveNetwork(Context con) {
		NetworkInfo ni = null;
		try {
			ni = ((ConnectivityManager)con.getSystemService(Context.CONNECTIVITY_SERVICE))
					  .getActiveNetworkInfo();
		} catch (Exception e) {
		}
		return ni;
	}

	@TargetApi(21)
	private class LollipopNetworkCallback extends ConnectivityManager.NetworkCallback {
		void registerCallback() {
			try {
				// An empty NetworkRequest matches networks with the default capabilities, so
				// onAvailable fires as matching networks come up.
				connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), this);
			} catch (Exception e) {
				Logger2.error("errorPoint", "LOLIPOPNetworkChangeMgr, error occurs when register LOLIPOPNetwork callback.");
			}
		}

		void unregisterCallback() {
			try {
				connectivityManager.unregisterNetworkCallback(this);
			} catch (Exception e) {
				Logger2.error("errorPoint", "LOLIPOPNetworkChangeMgr, error occurs when unregister LOLIPOPNetwork callback.");
			}
		}

		@Override
		public void onAvailable(Network network) {
			super.onAvailable(network);
			checkNetworkChange();
			Logger2.debug("networkInfo", "LOLIPOPNetworkChangeMgr, onAvailable, " + network);
		}

		@Override
		public void onLosing(Network network, int maxMsToLive) {
			super.onLosing(network, maxMsToLive);
			Logger2.debug("networkInfo", "LOLIPOPNetworkChangeMgr, onLosing, " + network + ", " + maxMsToLive);
		}

		@Override
		public void onLost(Network network) {
			super.onLost(network);
			Logger2.debug("networkInfo", "LOLIPOPNetworkChangeMgr, onLost, " + network);
		}

		@Override
		public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
			super.onCapabilitiesChanged(network, networkCapabilities);
			Logger2.debug("networkInfo", "LOLIPOPNetworkChangeMgr, onCapabilitiesChanged, " + network);
		}

		@Override
		public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
			super.onLinkPropertiesChanged(network, linkProperties);
			Logger2.debug("networkInfo", "LOLIPOPNetworkChangeMgr, onLinkPropertiesChanged, " + network + ", " + linkProperties);
		}
	}
}
