/*
 * Estimates the server clock in whole seconds: synCurrentTime stores a server timestamp with the
 * local millisecond time, and getCurrentTime advances both by the whole seconds elapsed since
 * then. Before any sync both values are 0, so getCurrentTime returns local epoch seconds. The
 * remaining static helpers convert second-based timestamps to formatted strings, field arrays,
 * start of minute or day, weekday number and back from text, all in the device's default time
 * zone.
 */
package com.norraVik.misc;


import com.zallarix.pushservice.sdk.misc.CCLog;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**网络使用的时间工具类*/
public class CCClock
{
	private static int m_currentServer = 0;
	private static long m_currentLocal = 0;
	private static long m_new = 0;
	private static final long MILLIS_PER_DAY = 24*3600*1000;
	private static final long MILLIS_PER_SECOND = 1000;
	/**
	 * 网络时间转格式
	 */
	public static final String TIME_FORMAT = "yyyy-MM-dd hh:mm";
	/**
	 * 同步当前时间
	 * @param _currentServer			目前客服器时间
	 * @return void						returnDescription
	 */
	public static synchronized void synCurrentTime(int _currentServer)
	{
		CCClock.m_currentServer = _currentServer;
		CCClock.m_currentLocal = System.currentTimeMillis();
	}
	
	/**
	 * 获取 最大时间 以秒计
	 * @return int						returnDescription
	 */
	public static synchronized int getTimeEndOfWorld()
	{
		return Integer.MAX_VALUE;
	}
	
	/**
	 * 获取当前时间
	 * @return int 					得到当前服务器时间
	 */
	public static synchronized int getCurrentTime()
	{
		CCClock.m_new = System.currentTimeMillis();
		// Example: reference 10,000 ms and now 12,700 ms gives 2,700 ms elapsed, adding 2 seconds
		// and moving the reference to 12,000, so the 700 ms left over count toward the next call.
		m_new -= m_currentLocal;
		// Only whole elapsed seconds are added, and the local reference advances by those same seconds.
		m_currentServer += (m_new/1000);
		m_currentLocal += (m_new/1000) * MILLIS_PER_SECOND;
		return m_currentServer;
	}
	
	/**
	 * 获取当前时间
	 * @return long 			当前服务器时间，以毫秒计数
	 */
	public static synchronized long getCurrentTimeLong()
	{
		// Multiplying in long avoids int overflow; the milliseconds part is always zero.
		long l = (long)(getCurrentTime());
		return l * 1000;
	}
	
	/**
	 * 获取byte类型的当前时间
	 * @return byte[]					4byte
	 */
	public static synchronized byte[] getCurrentTimeByte()
	{
		int _ct = getCurrentTime();
		return ByteConverter.intToByte4(_ct);
	}

	
	/**
	 * 根据时间和格式获取时间
	 * @param _itime
	 * @param format
	 * @return string
	 */
	public static synchronized String getTime(int _itime, String format)
	{
		// The 1000L literal forces a long multiplication, since current epoch seconds times 1000
		// overflow int.
		long _time = _itime * 1000L;
		Date _date = new Date();
		_date.setTime(_time);
		SimpleDateFormat _format = new SimpleDateFormat();
		_format.applyPattern(format);
		return _format.format(_date);
	}

	/**
	 * 根据byte4类型的时间和格式获取时间
	 * 
	 * @param _byteTime
	 * @param format
	 * @return string
	 */
	public static synchronized String getTime(byte[] _byteTime, String format)
	{
		int _itime = ByteConverter.byte4ToInt(_byteTime);
		long _time = _itime * 1000L;
		Date _date = new Date();
		_date.setTime(_time);
		SimpleDateFormat _format = new SimpleDateFormat();
		_format.applyPattern(format);
		return _format.format(_date);
	}
	
	/**
	 * int类型的时间距今几天
	 * 
	 * @param _time
	 * @return int
	 */
	public static synchronized int earlierThanNDay(int _time)
	{
        // Counts how many midnights lie after _time, starting from today's midnight (AM_PM 0 with
        // HOUR 0). Example: yesterday 15:00 is before today's midnight, so N becomes 1, and it is
        // not before yesterday's midnight, so the loop stops at 1. Times today or in the future
        // give 0; the loop condition lets N reach at most 4.
        int N = 0;
        Calendar _cd = Calendar.getInstance();
        _cd.set(Calendar.AM_PM, 0);
        _cd.set(Calendar.HOUR, 0);
        _cd.set(Calendar.MINUTE, 0);
        _cd.set(Calendar.SECOND, 0);
        _cd.set(Calendar.MILLISECOND, 0);
        long _currenttdateime = _cd.getTimeInMillis();
        
        long _ltime = _time * 1000L;
        if (_ltime <= _currenttdateime)
        {
            while (N <= 3)
            {
                if (_ltime < _currenttdateime)
                {
                    ++N;
                    _currenttdateime -= MILLIS_PER_DAY;
                } else
                {
                    break;
                }
            }
        }
        return N;
	}
	
	/**
	 * 把时间转换成一个有分有秒的数组计算
	 * 
	 * @param _time
	 * @return int[]
	 */
	public static int[] getTimeByArray(int _time)
	{
		Calendar _cal = Calendar.getInstance();
		_cal.setTimeInMillis((long) _time * 1000L);

		int[] _ret = new int[6];
		_ret[0] = _cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based (January is 0) and HOUR_OF_DAY is the 24-hour field.
		_ret[1] = _cal.get(Calendar.MONTH);
		_ret[2] = _cal.get(Calendar.DATE);
		_ret[3] = _cal.get(Calendar.HOUR_OF_DAY);
		_ret[4] = _cal.get(Calendar.MINUTE);
		_ret[5] = _cal.get(Calendar.SECOND);
		return _ret;
	}
	 
	
	/**
	 * 把有分有秒的数组转换成时间
	 * @param _time
	 * @return int
	 */
	public static int getTimeFromArray(int[] _time)
	{
		Calendar _cal = Calendar.getInstance();
		// set does not clear milliseconds, so the instance keeps the current millisecond value;
		// the division by 1000 truncates it away.
		_cal.set(_time[0],_time[1],_time[2],_time[3],_time[4],_time[5]);
		return (int)(_cal.getTimeInMillis() /1000);
	}
	
	/**
	 * 去掉某个时间戳中的秒数，以便同分钟比较
	 * @param _time				当前时间
	 * @return int				某一时间
	 */
	public static int getTimeWithoutSecond(int _time)
	{
		// Round-trips through local calendar fields, so the result is the start of the same local
		// minute.
		int[] _timeArr = getTimeByArray(_time);
		_timeArr[5] = 0;
		return getTimeFromArray(_timeArr);
	}
	
	/**
	 * 获得一天开始的时刻
	 * @param _specificTime
	 */
	public static int getTimeAtTheBeginningOfTheDay(int _specificTime)
	{
		int[] _arr = getTimeByArray(_specificTime);
		_arr[5] = 0;
		_arr[4] = 0;
		_arr[3] = 0;
		
		return getTimeFromArray(_arr);
	}
	
	public static int getCurrentWeekDay(int _specificTime)
	{
		int _curWeekPos;
		Calendar _cal = Calendar.getInstance();
		_cal.setTimeInMillis((long) _specificTime * 1000L);
		int weekDay = _cal.get(Calendar.DAY_OF_WEEK);

	    // Calendar numbers Sunday 1 through Saturday 7; this remaps to Monday 1 through Sunday 7,
	    // so Monday (2) becomes 1 and Sunday becomes 7.
	    if (weekDay == Calendar.SUNDAY)
	    {
	      _curWeekPos = 7;
	    }
	    else
	    {
	      _curWeekPos = weekDay - 1;
	    }
		
		return _curWeekPos;
	}
	
	/**
	 * 将时间字符串按格式解析为以秒计的时间，失败返回0
	 * @param _time
	 * @param _format
	 * @return
	 */
	public static int parseTimeFromStringToInt(String _time, String _format)
	{
		// Any parse failure is logged and returns 0, so 0 cannot be told apart from the epoch
		// itself.
		SimpleDateFormat _dateFormat = new SimpleDateFormat(_format);
		try
		{
			Date _date = _dateFormat.parse(_time);
			return  (int)(_date.getTime() / 1000);
		} catch (Exception e)
		{
			e.printStackTrace();
			CCLog.d("parseTimeFromStringToInt, exception, format=" + _format + " time=" + _time);
			return 0;
		}
	}
}
