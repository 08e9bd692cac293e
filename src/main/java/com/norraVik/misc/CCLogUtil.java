/*
 * Parses a "start,end" range of yyyyMMdd values and lists the dated log files in one directory
 * that fall inside such a range. parseTimeRange converts each part through CCClock.
 * getValidLogFileWithinRange relies on getAllLogInfo, which scans the directory and keys each
 * file's absolute path by the time that parseTimeFromLogFileName reads from its name. The keys are
 * then compared against the bounds. Nothing is cached, so every call scans the directory again.
 */
package com.norraVik.misc;


import com.zallarix.pushservice.sdk.misc.CCLog;
import java.io.File;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CCLogUtil {
	private static final String TIME_SPLIT = ",";
	private static final String LOG_DATE_PATTERN = "yyyyMMdd";

	/**
	 * 解析time区间信息
	 * 
	 * @param _info
	 * @return int[]. _time[0],_time[1]. [-1,-1]表示不存在有效信息
	 */
	public static int[] parseTimeRange(String _info) {
		// {0,0} is returned unchanged for null input or for input that does not split into exactly
		// two parts.
		int[] _time = new int[] { 0, 0 };

		if (_info == null) {
			return _time;
		}

		String[] _timeStr = _info.split(TIME_SPLIT);
		if (_timeStr.length != 2) {
			return _time;
		}

		for (int _i = 0; _i < 2; _i++) {
			// A literal "0" part stays 0 and is not parsed.
			if (_timeStr[_i].equals("0")) {
				continue;
			}

			_time[_i] = CCClock.parseTimeFromStringToInt(_timeStr[_i], LOG_DATE_PATTERN);
			// CCClock returning 0 counts as a parse failure and is marked -1 here.
			if (_time[_i] == 0) {
				_time[_i] = -1;
			}
		}

		// Any failed part, or a start later than its end, turns both values into -1. A start of 0
		// with a valid end passes this check.
		if (_time[0] == -1 || _time[1] == -1 || _time[0] > _time[1]) {
			_time[0] = -1;
			_time[1] = -1;
		}

		return _time;
	}

	/**
	 * 获取_stTime至_edTime时间区间内, 有效的log文件
	 * <p>
	 * 
	 * 若_edTime为0，则获取当前有效的log文件
	 * 
	 * @param _logPath
	 * @param _stTime
	 * @param _edTime
	 * @return
	 */
	public static LinkedList<String> getValidLogFileWithinRange(String _logPath, int _stTime, int _edTime) {
		LinkedList<String> _logs = new LinkedList<String>(); // 即便为空时, 也不应返回null.
		HashList<Integer, String> _allLogs = getAllLogInfo(_logPath);

		// Both bounds are inclusive. When _edTime is 0, every parsed log file is returned and
		// _stTime is ignored.
		for (int _i = 0; _i < _allLogs.size(); _i++) {
			int _time = _allLogs.keyAt(_i);
			// _edTime==0, 返回当前有效log文件
			// 否则, 返回当前时间区间内的log文件
			if (_edTime == 0 || (_time >= _stTime && _time <= _edTime)) {
				_logs.add(_allLogs.getAt(_i));
			}
		}

		return _logs;
	}

	/**
	 * Only names of the exact form log_YYYY-MM-DD.log are accepted, because the parser below also
	 * requires matches().
	 */
	private static final String LOG_NAME_PATTERN = "log_([0-9]{4})-([0-9]{2})-([0-9]{2})\\.log";

	private static HashList<Integer, String> getAllLogInfo(String _logPath) {
		HashList<Integer, String> _info = new HashList<Integer, String>();
		if (_logPath == null || _logPath.equals("")) {
			return _info;
		}

		// exists
		File _file = new File(_logPath);
		// Only an existing directory is scanned. A missing path or a plain file gives an empty
		// result.
		if (_file.exists() == false || _file.isFile()) {
			return _info;
		}

		File[] _logFiles = _file.listFiles();
		if (_logFiles == null) {
			return _info;
		}

		for (int _i = 0; _i < _logFiles.length; _i++) {
			File _childFile = _logFiles[_i];
			// Subdirectories are skipped, and names that fail to parse (-1) are never added.
			if (_childFile.exists() == false || _childFile.isDirectory()) {
				continue;
			}

			int _time = parseTimeFromLogFileName(_childFile.getName());
			if (_time != -1) {
				_info.append(_time, _childFile.getAbsolutePath());
			}
		}

		return _info;
	}

	private static int parseTimeFromLogFileName(String _fileName) {
		int _result = -1;
		if (_fileName == null) {
			return _result;
		}
		// 获取方式: 正则
		Pattern _pattern = Pattern.compile(LOG_NAME_PATTERN);
		Matcher _matcher = _pattern.matcher(_fileName);
		// matches() checks the whole name again, so a valid date with extra characters around it
		// is rejected.
		if (_matcher.find() == false || !_matcher.matches()) {
			return _result;
		}

		// 格式化
		try {
			final int END_SIGN = 0; // 结束时间后缀
			int _year = Integer.parseInt(_matcher.group(1));
			// The month becomes zero-based, so "03" gives 2. "00" would give -1, which is clamped
			// to 0.
			int _month = Integer.parseInt(_matcher.group(2)) - 1;
			int _day = Integer.parseInt(_matcher.group(3));
			if (_month < 0) {
				_month = 0;
			}

			// The last three slots of the array are filled with END_SIGN. If CCClock throws, the
			// result stays -1.
			int[] _array = new int[] { _year, _month, _day, END_SIGN, END_SIGN, END_SIGN };
			_result = CCClock.getTimeFromArray(_array);
		} catch (Exception e) {
			e.printStackTrace();
			CCLog.d("parseTimeFromLogFileName, exception, error = " + e.getMessage());
		}

		return _result;
	}
}
