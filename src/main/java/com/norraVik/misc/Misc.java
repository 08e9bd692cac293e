/*
 * Reads the app's own version name through PackageManager and derives from it a numeric version, a
 * display string, and a test-build flag based on how many dot-separated parts it has. It also
 * compares the device name with a fixed value.
 */
package com.norraVik.misc;


import com.zallarix.pushservice.sdk.misc.CCLog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zallarix.iminc.R;

public class Misc {
	/**
	 * A name with four or more dot parts goes to VersionUtils.versionToNumber; "1.2.3" has three
	 * parts and gives 0, as does a failed lookup.
	 */
	public static Long getLocalVersion(Context _context) {
		Long localVersion = 0L;
		Long retVersion = 0L;
		try {
			PackageManager pkgMgr = _context.getPackageManager();
			PackageInfo pkgInfo = pkgMgr.getPackageInfo(_context.getPackageName(), 0);

			CCLog.d("LocalVersion " + pkgInfo.versionName);
			String[] _tmps = pkgInfo.versionName.split("\\.");
			if (_tmps.length >= 4)
				localVersion = VersionUtils.versionToNumber(pkgInfo.versionName);
			else
				localVersion = 0L;
		} catch (PackageManager.NameNotFoundException e) {
			localVersion = 0L;
			e.printStackTrace();
		}
		retVersion = localVersion;
		return retVersion;
	}

	/**
	 * On lookup failure the localized get_version_code_fail string is returned instead of a
	 * version.
	 */
	public static String getLocalVersionString(Context _context) {
		String _ret = "";
		try {
			PackageManager pkgMgr = _context.getPackageManager();
			PackageInfo pkgInfo = pkgMgr.getPackageInfo(_context.getPackageName(), 0);

			CCLog.d("LocalVersion " + pkgInfo.versionName);
			_ret = pkgInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			_ret = _context.getResources().getString(R.string.get_version_code_fail);
		}
		return _ret;
	}

	public static boolean isTestVersion(Context _context) {
		String _versionString = getLocalVersionString(_context);
		String[] _tmps = _versionString.split("\\.");
		return (_tmps.length >= 5);
	}

	public static boolean isRunOnVM() {
		CCLog.d(android.os.Build.DEVICE);
		return android.os.Build.DEVICE.equals("eeepc");
	}
}
