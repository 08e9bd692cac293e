/*
 * Wall-clock helpers: currentTime returns System.currentTimeMillis, and elapsedSince subtracts a
 * stored timestamp from it, giving milliseconds.
 */
package com.zallarix.cc.uploadloglib.autoUpload.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;

public class TimeUtil {

	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat();

	public static long currentTime() {
		return System.currentTimeMillis();
	}
	
	public static long elapsedSince(long lastTime) {
		return currentTime() - lastTime;
	}

}
