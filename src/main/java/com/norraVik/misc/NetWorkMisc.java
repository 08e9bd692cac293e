/*
 * Gives the device's Wi-Fi MAC address as a colon-free hex string or as bytes, the first
 * non-loopback IPv4 address as bytes, and converts a dotted IPv4 string to a number. The MAC and
 * IP lookups cache their results in static fields.
 */
package com.norraVik.misc;


import com.zallarix.pushservice.sdk.misc.CCLog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class NetWorkMisc {
	/**
	 * Set on the first call, including the all-zero fallback, so later calls never query Wi-Fi
	 * again.
	 */
	private static String MAC = null;
	private static byte[] IP = null;

	public static String getLocalMacAddress(Context _con) {
		if (MAC != null) {
			return MAC;
		}

		WifiManager wifi = (WifiManager) _con.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String _mac = info.getMacAddress();
		if (_mac == null) {
			CCLog.d("can not get mac address.");
			MAC = "000000000000";
			return MAC;
		}

		// Colons are dropped: "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
		String[] str = _mac.split(":");
		String _macret = "";
		for (int i = 0; i < str.length; i++) {
			_macret += str[i];
		}
		MAC = _macret;
		return _macret;
	}

	public static byte[] getLocalMacAddressByteArr(Context _con) {
		return ByteConverter.hexStringToByte(NetWorkMisc
				.getLocalMacAddress(_con));
	}

	/**
	 * Scans every interface and caches the first non-loopback IPv4 address; the zero fallback is
	 * not cached, so later calls scan again.
	 */
	public static byte[] getIP() {
		if (IP != null) {
			return IP;
		}

		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface inf = en.nextElement();
				Enumeration<InetAddress> ipadd = inf.getInetAddresses();

				while (ipadd.hasMoreElements()) {
					InetAddress add = ipadd.nextElement();
					if (!add.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(add
							.getHostAddress())) {
						IP = add.getAddress();
						return IP;
					}
				}

			}
		} catch (SocketException e) {
			e.printStackTrace();
		}

		return new byte[] { 0, 0, 0, 0 };
	}

	public static long getIpLongFromString(String ipStr) {
		long ip = 0;
		if (ipStr == null) {
			CCLog.e("getIpLongFromString ipstr = null");
			return 0;
		}

		try {
			String[] ips = ipStr.replaceAll("[^0-9\\.]", "").split("\\.");
			if (ips.length == 4) {
				ip = Long.parseLong(ips[0]) * 256 * 256 * 256
						+ Long.parseLong(ips[1]) * 256 * 256
						+ Long.parseLong(ips[2]) * 256 + Long.parseLong(ips[3]);
				ip = ip >>> 0;
			}
		} catch (NullPointerException e) {
		}

		return ip;
	}

}
