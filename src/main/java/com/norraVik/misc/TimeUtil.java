/*
 * Static time helpers, mostly working with Unix timestamps in seconds held as int. A synchronized
 * clock keeps a base time and advances it by the wall-clock time passed since the previous read.
 * setBaseTime seeds it from seconds, and getElapsedMillis and getElapsedSeconds return base plus
 * elapsed time. Before any setBaseTime, both fields start at 0, so the first read yields the
 * device's own time. The rest formats timestamps, splits them into local Calendar fields and
 * rebuilds them, finds day, week and month bounds, and moves wall-clock readings between local
 * time and GMT+8.
 */
package com.norraVik.misc;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {

	/**
	 * Current clock value in milliseconds; it is read and written only inside synchronized
	 * methods, together with lastCheckMillis.
	 */
	private static long baseMillis;

	public static synchronized void setBaseTime(int startTime) {
		// Multiplying by a long literal keeps large second values from overflowing int; for
		// example, 1,700,000,000 s becomes 1,700,000,000,000 ms.
		baseMillis = startTime * 1000l;
		lastCheckMillis = System.currentTimeMillis();
	}

	public synchronized static int getMaxTime() {
		return Integer.MAX_VALUE;
	}

	public synchronized static int getElapsedSeconds() {
		return (int) (getElapsedMillis() / 1000l);
	}

	private static long lastCheckMillis;

	/**
	 * Adds the wall time passed since the last read, then records now as the next starting point,
	 * so a change to the device clock between reads shifts the result by the same amount.
	 */
	public synchronized static long getElapsedMillis() {
		baseMillis += System.currentTimeMillis() - lastCheckMillis;
		lastCheckMillis = System.currentTimeMillis();
		return baseMillis;
	}

	public synchronized static String formatTime(int seconds, String format) {
		Date currentTime = new Date();
		currentTime.setTime(seconds * 1000l);
		SimpleDateFormat formatter = new SimpleDateFormat();
		formatter.applyPattern(format);
		return formatter.format(currentTime);
	}

	public synchronized static String formatDateTime(int seconds, String timeTip) {
		// Zero or negative input gives an empty string; with no tip only the date is shown, and
		// with one the full time plus the tip.
		if (seconds <= 0) {
			return "";
		}
		return TextUtils.isEmpty(timeTip) ? formatTime(seconds, "yyyy-MM-dd") : formatTime(seconds, "yyyy-MM-dd HH:mm:ss") + " " + timeTip;
	}

	public synchronized static String formatMillisTime(long times, String format) {
		Date currentTime = new Date();
		currentTime.setTime(times);
		SimpleDateFormat formatter = new SimpleDateFormat();
		formatter.applyPattern(format);
		return formatter.format(currentTime);
	}

	public synchronized static String formatTimeOfDay(int seconds) {
		Date d = new Date();
		d.setTime(seconds * 1000);
		String s = d.toGMTString();
		String[] timeStrings = s.split(" ");
		// The fourth space-separated token of the GMT string is the time; when its hour is 00 it
		// is dropped, so 00:05:09 becomes 05:09.
		String[] timeDates = timeStrings[3].split(":");

		if (timeDates[0].equals("00")) {
			return timeDates[1] + ":" + timeDates[2];
		}

		return timeStrings[3];
	}
	
	
	/**
	 * 格式化时长
	 * @param duration 毫秒
	 * @return
	 */
	public static String formatDuration(long duration){
		int seconds =  (int) (duration / 1000);
		int temp = 0;
		temp = seconds % 60;
		int second =  temp;
		// Example: 3,725,000 ms is 3725 s, which gives 5 s and 62 min, then 2 min and 1 h, so the
		// result is 01:02:05. Under one hour only mm:ss is shown.
		temp = seconds / 60;
		int minute = temp % 60;
		int hour = temp / 60;
		if (hour > 0) {
			return String.format("%02d:%02d:%02d", hour, minute, second);
		} else {
			return String.format("%02d:%02d", minute, second);
		}
	}
	
	/**
	 * 计算距今的天数
	 * @param time 秒级的时间戳
	 * @return 今天0点与time所指定的时间间隔的天数
	 */
	public synchronized static int countDaysSince(int time) {
		Calendar ca = Calendar.getInstance();

		ca.set(Calendar.AM_PM,0);
		ca.set(Calendar.HOUR,0);
        ca.set(Calendar.MINUTE,0);
        ca.set(Calendar.SECOND,0);
        ca.set(Calendar.MILLISECOND,0);
        long todayMillis=ca.getTimeInMillis();
        long theMillis=time*1000L;
        int days=0;  //判定多少天前的标准
        int max=10;  //最多遍历多少天
        // Each pass moves the midnight back one day until it is not after the given time. So 0
        // means today or later, and 1 means yesterday. Counting stops early, and anything older
        // than ten days returns 11.
        if(theMillis>todayMillis) return days;	//未来的时间也返回0，算作今天的
        while(theMillis<todayMillis){
            if(++days>max) return days;
            todayMillis-=86400000;
        }
        return days;
	}

	/**
	 * Month is zero-based as Calendar reports it and hour uses the 24-hour field; fromDateFields
	 * expects the same layout.
	 */
	public static int [] toDateFields(int seconds){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(seconds * 1000l);
		int [] dateFields = {
			cal.get(Calendar.YEAR),
			cal.get(Calendar.MONTH),
			cal.get(Calendar.DATE),
			cal.get(Calendar.HOUR_OF_DAY),
			cal.get(Calendar.MINUTE),
			cal.get(Calendar.SECOND)
		};
		return dateFields;
	}

	public static int fromDateFields(int [] dateFields){
		Calendar cal = Calendar.getInstance();
		// Calendar.set leaves the milliseconds from getInstance untouched, and the division by
		// 1000 drops them.
		cal.set(dateFields[0], dateFields[1], dateFields[2], dateFields[3], dateFields[4], dateFields[5]);
		return (int)(cal.getTimeInMillis() / 1000l);
	}

	public static int toTimestamp(int year, int month, int day){
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, day, 0, 0, 0);
		return (int)(cal.getTimeInMillis() / 1000l);
	}

	public static int getStartOfMinute(int eventTime) {
		int [] dateFields = toDateFields(eventTime);
		dateFields[5] = 0;
		return fromDateFields(dateFields);
	}

	/**
	 * 获取换算到0点的时间戳
	 */
	public static int getStartOfDay(int eventTime) {
		int [] dateFields = toDateFields(eventTime);
		dateFields[5] = 0;
		dateFields[4] = 0;
		dateFields[3] = 0;
		return fromDateFields(dateFields);
	}
	
	/**
	 * 获取换算到当天最后一秒的时间戳
	 */
	public static int getEndOfDay(int eventTime) {
		int [] dateFields = toDateFields(eventTime);
		dateFields[3] = 23;
		dateFields[4] = 59;
		dateFields[5] = 59;
		return fromDateFields(dateFields);
	}

	//获取时间戳所在星期，1是星期一，7是星期天
	public static int getWeekDay(int eventTime) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis((long)eventTime * 1000L);
		int weekDay = cal.get(Calendar.DAY_OF_WEEK);
		// Calendar counts Sunday as 1, so subtracting 1 gives Monday 1 through Saturday 6, and
		// Sunday is mapped to 7.
		return weekDay != Calendar.SUNDAY ? weekDay-1 : 7;
	}

	public static String getWeekDayName(BaseActivity activity, int time, boolean withXingqi) {
		int weekDay = getWeekDay(time);
		String weekdayName = "";
		if (withXingqi) {
			weekdayName += activity.getStringRes(R.string.xing_qi);
		}
		switch (weekDay) {
			case 1:
				weekdayName += activity.getStringRes(R.string.week_day_1);
				break;
			case 2:
				weekdayName += activity.getStringRes(R.string.week_day_2);
				break;
			case 3:
				weekdayName += activity.getStringRes(R.string.week_day_3);
				break;
			case 4:
				weekdayName += activity.getStringRes(R.string.week_day_4);
				break;
			case 5:
				weekdayName += activity.getStringRes(R.string.week_day_5);
				break;
			case 6:
				weekdayName += activity.getStringRes(R.string.week_day_6);
				break;
			case 7:
			// Any value outside 1 to 6 falls through to the Sunday name.
			default:
				weekdayName += activity.getStringRes(R.string.week_day_7);
				break;
		}
		return weekdayName;
	}

	/**
	 * 获取某时间戳所在星期或所在月份的开始与结束时间戳
	 * @param time 时间戳，秒级
	 * @param isMonth 是否以月为统计周期
	 * @return 长度为2的数组，分别为开始与结束时间戳
	 */
	@NonNull
	public static int[] getWeekRange(int time, boolean isMonth) {
		int[] result = new int[2];	//开始与结束时间点
		if (isMonth) {
			int[] tempDateTime = TimeUtil.toDateFields(time);
			Logger2.wtf("workCalendar~", "CCClock(getStartAndEndDateForWeekMonthByDateTime) : " + tempDateTime[0] +  " , " + tempDateTime[1] +
					" , " + tempDateTime[2] +  " , " + tempDateTime[3] +  " , " + tempDateTime[4] +  " , " + tempDateTime[5]);
			// Month mode starts at the Sunday on or before the first of the month and spans six
			// weeks (3,628,800 seconds), a six-row calendar grid.
			tempDateTime[2] = 1;	//月初
			tempDateTime[5] = 0;
			tempDateTime[4] = 0;
			tempDateTime[3] = 0;
			result[0] = TimeUtil.fromDateFields(tempDateTime);
			int dateTimeWeek = getWeekDay(result[0]);
			if (dateTimeWeek != 7) {
				// Weeks start on Sunday: a start day with weekday d from 1 to 6 moves back d days,
				// so a Wednesday (3) moves back three days.
				result[0] -= dateTimeWeek * (60 * 60 * 24);    //把日期设置在周天所在日期
			}
			result[1] = result[0] + 60 * 60 * 24 * 7 * 6 - 1;    //六周后的前一秒
		} else {
			//算出所在周周天0点的时间戳
			int nowDate = TimeUtil.getStartOfDay(time);
			int dateTimeWeek = getWeekDay(nowDate);
			Logger2.wtf("workCalendar~", "CCClock(getStartAndEndDateForWeekMonthByDateTime) : " + dateTimeWeek);
			if (dateTimeWeek != 7) {
				nowDate -= dateTimeWeek * (60 * 60 * 24);    //把日期设置在周天所在日期
			}
			result[0] = nowDate;
			result[1] = nowDate + 60 * 60 * 24 * 7 - 1;    //一周后的前一秒
		}
		return result;
	}
	
	/**
	 * 按格式把时间字符串解析为秒级时间戳，失败返回0
	 * @param time
	 * @param format
	 * @return
	 */
	public static int parseTimeToInt(String time, String format) {
		SimpleDateFormat formatStr = new SimpleDateFormat(format);
		int parseTime = 0;
	   try {
	      // A parse failure yields 0, which cannot be told apart from the epoch itself.
	      Date start = formatStr.parse(time);
	      parseTime = (int)(start.getTime() / 1000);
	   } catch (Exception e) { 
	      e.printStackTrace();
	      Logger2.debug("parseTimeFromStringToInt, exception, format=" + format + " time=" + time);
	   }
	   return parseTime;
	}



	public synchronized static boolean isSameYear(int time) {
		// Compares against the adjusted clock, not the device time, and advances that clock as a
		// side effect.
		int currentDate =toDateFields(getElapsedSeconds())[0];
		int givenDate =toDateFields(time)[0];
		return currentDate == givenDate;
	}
	/**
	 * 得到月份的天数
	 * @param year
	 * @param month
	 * @return
	 */
	public static int getDaysInMonth(int year,int month) {
		int date = 30;
		boolean leapyear = false;
		// Gregorian leap rule: 2024 and 2000 are leap years, 1900 is not.
		if ( year % 4 == 0) {
			leapyear = true;
		}if ( year % 100 == 0) {
			leapyear = false;
		}if ( year % 400 == 0) {
			leapyear = true;
		}
		// Month is 1-based here, unlike the Calendar fields elsewhere; any value outside 1 to 12
		// returns 30.
		switch (month) {
			case 1:	case 3:	case 5:	case 7:	case 8:	case 10:case 12:
				return 31;
			case 4:	case 6:	case 9:	case 11:
				return 30;
			case 2:
				if (leapyear) {
					return 29;
				} else {
					return 28;
				}
		}
		return date;
	}

	public static String formatHourMinute(int timeLong) {
		// Takes a duration in seconds, and hours do not wrap at 24; for example, 3,900 gives
		// 01:05.
		int hour = timeLong / 3600;
		int minute = timeLong % 3600 / 60;
		String hourStr = hour < 10 ? "0" + hour : hour + "";
		String minuteStr = minute < 10 ? "0" + minute :minute + "";
		return hourStr + ":" + minuteStr;
	}
	
	/**
	 * 获取时间戳所在天的秒数
	 * @param eventTime
	 * @return
	 */
	public static int getSecondOfDay(int eventTime){
		int [] dateFields = toDateFields(eventTime);
		// Seconds since local midnight, built from the local hour, minute and second fields.
		return dateFields[3]*3600+dateFields[4]*60+dateFields[5];
	}
	
	// 转变为东八区
	public static int convertToGmt8(int times){
		// 如果传过来的时间戳为0，不需要转换
		if (times == 0){
			return 0;
		}
		
		Calendar cal = Calendar.getInstance();

        cal.setTimeInMillis(times * 1000L);
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE),
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
        cal.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return (int)(cal.getTimeInMillis() / 1000L);
	}

	/**
	 * 从东八区转变
	 */
	public static int convertFromGmt8(int times){
		// 如果传过来的时间戳为0，不需要转换
		if (times == 0){
			return 0;
		}

		// Setting the time before the zone makes the fields read back as GMT+8 wall-clock values.
		Calendar calGMT8 = Calendar.getInstance();
		calGMT8.setTimeInMillis(times*1000L);
		calGMT8.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

		Calendar calNow = Calendar.getInstance();
		// The same wall-clock reading is set on a calendar in the default zone, so 10:00 at GMT+8
		// becomes 10:00 local time.
		calNow.set(calGMT8.get(Calendar.YEAR), calGMT8.get(Calendar.MONTH), calGMT8.get(Calendar.DATE),
                calGMT8.get(Calendar.HOUR_OF_DAY), calGMT8.get(Calendar.MINUTE), calGMT8.get(Calendar.SECOND));

		return (int)(calNow.getTimeInMillis() / 1000L);
	}
}
