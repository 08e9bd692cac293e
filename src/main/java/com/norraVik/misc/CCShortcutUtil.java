/*
 * Checks for, and requests, a launcher home-screen shortcut titled with the app name.
 * isShortcutExist builds a launcher favorites content URI from a fixed authority chosen by SDK
 * level, then queries for rows whose title matches. addShortcut broadcasts an install request for
 * a shortcut that reopens the calling activity. getAuthority and checkLauncherPackageName are
 * called along the way, and only their logging shows up.
 */
package com.norraVik.misc;


import com.zallarix.pushservice.sdk.misc.CCLog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;

import java.util.List;

public class CCShortcutUtil {
	@SuppressWarnings("static-access")
	public static String getShortcutTitle(Context _cx) {
		return _cx.getResources().getString(R.string.app_name);
	}

	/**
	 * Returns true only when the query yields a non-null cursor with at least one row. A null
	 * cursor gives false.
	 */
	public static boolean isShortcutExist(Context _cx) {
		boolean _result = false;

		String _title = getShortcutTitle(_cx);
		if (_title == null) {
			return _result;
		}

		// 查询结果未被使用, 始终使用默认authority
		getAuthority(_cx);
		int _flag = 0;
		String _authority = null;
		
		CCLog.d("快捷方式测试, 获取authority = " + ((_flag == 0) ? "null" : _authority));

		// SDK levels below 8 use the older launcher authority string, and newer levels use the
		// launcher2 one.
		if (Build.VERSION.SDK_INT < 8) { // android1.5-2.2
			if (_flag == 0) {
				_authority = "com.android.launcher.settings";
			}
		} else { // android2.2以上
			if (_flag == 0) {
				_authority = "com.android.launcher2.settings";
			}
		}

		Uri CONTENT_URI = Uri.parse("content://" + _authority + "/favorites?notify=true");
		// The title is passed as a bound selection argument, so the match is an exact equality on
		// the title column.
		Cursor _cursor = _cx.getContentResolver().query(CONTENT_URI, null, "title=?", new String[] { _title }, null);
		CCLog.d("快捷方式测试, 判重, cursor=" + ((_cursor == null) ? "null" : _cursor.getCount()));
		
		// Resolves which package handles the HOME intent and logs it. It has no effect on the
		// result.
		checkLauncherPackageName(_cx);

		if (_cursor != null) {
			if (_cursor.getCount() > 0) {
				_result = true;
			}
			// The cursor is closed on every path where it is non-null.
			_cursor.close();
		}

		return _result;
	}
	
	
	private static void checkLauncherPackageName(Context _context){
		Intent _intent = new Intent(Intent.ACTION_MAIN);
        _intent.addCategory(Intent.CATEGORY_HOME);
        
        ResolveInfo _res = _context.getPackageManager().resolveActivity(_intent, 0);
        if((_res == null) || (_res.activityInfo == null)){
        	CCLog.d("快捷方式测试, checkLauncherPackageInfo, null data");
        	return;
        }
        
        String _name = _res.activityInfo.packageName;
        CCLog.d("快捷方式测试, checkLauncherPackageInfo, name=" + _name);
	}

	/**
	 * Scans the providers of every installed package and returns the first authority whose read
	 * and write permissions contain the two substrings. For example,
	 * "com.android.launcher.permission.READ_SETTINGS" matches. Any exception is swallowed, and
	 * null is returned when nothing matches.
	 */
	private static String getAuthority(Context _context) {
		String _result = null;
		if (_context == null) {
			return _result;
		}

		try {
			String _piecePermissionRead = "permission.READ_SETTINGS";
			String _piecePermissionWrite = "permission.WRITE_SETTINGS";

			List<PackageInfo> _packs = _context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
			if (_packs == null) {
				return _result;
			}

			for (PackageInfo _pack : _packs) {
				ProviderInfo[] _provides = _pack.providers;
				if (_provides == null) {
					continue;
				}

				for (ProviderInfo _provide : _provides) {
					CCLog.i("快捷方式， permission， " + _provide.authority + ", " + _provide.readPermission + ", " + _provide.writePermission);
					if (_provide.readPermission == null || !_provide.readPermission.contains(_piecePermissionRead) || _provide.writePermission == null
							|| !_provide.writePermission.contains(_piecePermissionWrite)) {
						continue;
					}

					return _provide.authority;
				}
			}
		} catch (Exception ex) {
		}

		return _result;
	}

	public static boolean addShortcut(BaseActivity _act) {
		String _title = getShortcutTitle(_act);
		if (_title == null) {
			return false;
		}

		// button 开启程序
		Intent _intent = new Intent(_act.getMainApp(), _act.getClass());
		_intent.setAction("android.intent.action.MAIN");

		Intent _addIntent = new Intent();
		_addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, _intent);
		_addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, _title);
		_addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(_act.getMainApp(), R.drawable.ic_launcher)); // 获取快捷键的图标
		_addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		// Returns true once the broadcast is sent. Whether the launcher actually created the
		// shortcut is not checked.
		_act.sendBroadcast(_addIntent);

		return true;
	}
}
