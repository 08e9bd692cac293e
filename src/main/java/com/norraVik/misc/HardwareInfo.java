/*
 * Static helpers that report device and app details: a lazily created shared CpuInfo, whether the
 * build's device name equals one fixed value, the OS release string, the app's version name, and a
 * persistent identifier kept in the "sysCacheMap" shared preferences.
 */
package com.norraVik.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

public class HardwareInfo {
	private static CpuInfo s_cpuInfo = null;

	/**
	 * Built on the first call and returned unchanged on every later call.
	 */
	public static CpuInfo getCpuInfo() {
		if (s_cpuInfo == null) {
			s_cpuInfo = new CpuInfo();
		}
		return s_cpuInfo;
	}

	public static boolean isRunOnVM() {
		return android.os.Build.DEVICE.equals("eeepc");
	}

	public static String getOSVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Returns null when the package info lookup throws.
	 */
	public static String getVersionName(Context _con) {// 获取版本号
		try {
			PackageManager manager = _con.getPackageManager();
			PackageInfo info = manager.getPackageInfo(_con.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getUUID(Context context) {
		SharedPreferences mShare = context.getSharedPreferences("sysCacheMap",
				0);
		String uuid = "";
		if (mShare != null) {
			uuid = mShare.getString("uuid", "");
		}
		// On first use a random UUID is passed through CCMD5.Md516 and the result is stored under
		// "uuid", so later calls read back that stored value instead of making a new one.
		if (uuid == null || "".equals(uuid)) {
			uuid = UUID.randomUUID().toString();
			String uuid16 = CCMD5.Md516(uuid);
			SharedPreferences.Editor editor = mShare.edit().putString("uuid", uuid16);
			editor.commit();
			// return the same value that later calls read back
			uuid = uuid16;
		}
		return uuid;
	}
}
