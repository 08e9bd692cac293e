/*
 * Writes debug messages to the Android log while the static flag is on; String.valueOf turns a
 * null msg into the text "null".
 */
package com.zallarix.sdk.contact.util;

import android.util.Log;

public class DebugLog {
	
	private static boolean debugEnabled = true;
	
	private static String defaultTag = null;
	private static String defaultPrefix = null;
	
	public static void logDebug(String tag, Object msg) {
		if (DebugLog.debugEnabled) {
			Log.d(tag, String.valueOf(msg));
		}
	}

}
