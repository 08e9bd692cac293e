/*
 * Formats TimeUtil.getElapsedSeconds() as a yyyy-MM-dd day string, which BaseReporter compares to
 * detect a new day.
 */
package com.norraVik.misc.abnormalReporter;

import com.norraVik.misc.TimeUtil;

public class DateUtils {
	public static String getToday(){
		return TimeUtil.formatTime(TimeUtil.getElapsedSeconds(), "yyyy-MM-dd");
	}
}
