/*
 * Keeps the app's local log files and crash reports. When Logger2 is disabled, a logcat process
 * writes one tag to a tmp file, and on a day change or logDeviceInfo that file is renamed or
 * appended into a dated log_ file; when it is enabled, LogcatRecorder and LogConfigurator write
 * the dated log instead. setCrashTag installs a default uncaught-exception handler that copies
 * recent log lines into a crash file, writes an md5-named report from the info file that
 * writeLoginInfo fills, kills the recorded processes and then hands off to the previous handler.
 * Other helpers save and list JSON report files and find the newest report time.
 */
package com.norraVik.misc;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.CoService;
import com.norraVik.core.FileManager;
import com.norraVik.prefs.AppInfoPrefs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class LogFileManager {
	public static int resultCode = 12298;
	private String logDate = null;
	private Context context = null;
	private File tmpLogFile = null; // 日志临时文件
	/**
	 * Filled once in the constructor from FileManager keys; several are joined to file names by
	 * plain string concatenation (logDir + "tmp", crashLogDir + crashLogName), so they are used as
	 * directory prefixes.
	 */
	private String logDir = null, normalLogDir = null, crashLogDir = null, uploadTestDir = null, engineNormalLogDir = null, engineCrashLogDir = null, statClientDataDir = null, statEventDataDir = null;
	/**
	 * crashLogPath and crashLogName are only set inside the crash handler, just before the crash
	 * file is written.
	 */
	private String deviceInfo = null, crashLogPath = null, crashLogName = null;
	private CrashHandler crashHandler = null;

	/**
	 * Setup order matters: logDate must be set by isDateChanged(true), which always reports a
	 * change while logDate is null, before startLogcat runs. Errors while reading paths are
	 * printed and swallowed, so the object can exist with null directories.
	 */
	public LogFileManager(@Nullable Context context, FileManager fm) {
		this.context = context;

		crashLogPath = null;
		crashLogName = null;
		crashHandler = null;

		try { // 写一个日志文件
			logDir = fm.getPath("LOG");
			normalLogDir = fm.getPath("LOG_NOR");
			crashLogDir = fm.getPath("LOG_CRASH");
			uploadTestDir = fm.getPath("MD5");
			engineNormalLogDir = fm.getPath("RTV_ENGINE_NORMAL_LOG");
			engineCrashLogDir = fm.getPath("RTV_ENGINE_CRASH_LOG");
			statClientDataDir = fm.getPath("STAT_CLIENT_DATA");
			statEventDataDir = fm.getPath("STAT_EVENT_DATA");

			tmpLogFile = new File(logDir + "tmp"); // 修改tmp日志路径
			isDateChanged(true);
			startLogcat(false, logDate);
			Logger2.debug("CCLogToFile, init logFile, time=" + logDate);
		} catch (Exception e) {
			e.printStackTrace();
		}

		new Thread() {
			public void run() {
				// Runs off the calling thread because it lists and deletes files; see
				// deleteOldLogs for what counts as a log file.
				deleteOldLogs(30); // 保留最新的30个日志文件
			}
		}.start();

		// 设备信息
		deviceInfo = "Product:" + Build.PRODUCT
				+ "\nCPU_ABI:" + Build.CPU_ABI
				+ "\nTAGS:" + Build.TAGS
				+ "\nVERSION_CODES.BASE:" + "1" // Build.VERSION_CODES.BASE
				+ "\nMODEL:" + Build.MODEL
				+ "\nSDK:" + Build.VERSION.SDK
				+ "\nVERSION.RELEASE:" + Build.VERSION.RELEASE
				+ "\nDEVICE:" + Build.DEVICE
				+ "\nDISPLAY:" + Build.DISPLAY
				+ "\nBRAND:" + Build.BRAND
				+ "\nBOARD:" + Build.BOARD
				+ "\nFINGERPRINT:" + Build.FINGERPRINT
				+ "\nID:" + Build.ID
				+ "\nMANUFACTURER:" + Build.MANUFACTURER
				+ "\nUSER:" + Build.USER;

		// With Logger2 enabled, the dated log is named from the current date, e.g.
		// log_<yyyy>-<MM>-<dd>.log, since %tC%ty gives the century plus the two-digit year.
		if (Logger2.enabled) { // 启动日志记录器
			final boolean onMainThread = android.os.Process.myTid() == CoService.mainThreadId;
			new Thread(new Runnable() {
				public void run() {
					String logName = String.format("log_%1$tC%1$ty-%1$tm-%1$td.log", new Date(System.currentTimeMillis()));
					final File logFile = new File(normalLogDir, logName);
					// Length before recording starts, so the later check can tell whether anything
					// was written.
					final long initialLength = logFile.length();

					LogcatRecorder.start(normalLogDir);
					LogConfigurator.configure(normalLogDir);

					LogcatRecorder.stop();

					// 主线程中启动时, 2秒后检查日志是否有写入
					if (onMainThread) {
						new Thread(new Runnable() {
							public void run() {
								SystemClock.sleep(2000);

								// If the file has not grown after two seconds, LogcatRecorder is
								// started again as a fallback; otherwise it is stopped.
								if (logFile.length() <= initialLength) {
									LogcatRecorder.start(normalLogDir);
									Logger2.info("CCLogToFile, init anLog.");
								} else {
									LogcatRecorder.stop();
								}
							}
						}).start();
					}
				}
			}).start();
		}
	}

	/**
	 * Pairs a log file with the numeric time parsed from its name, for sorting in deleteOldLogs.
	 */
	class LogFileInfo {
		long timestamp = 0;
		File file = null;
	}

	/**
	 * Raw Comparator that sorts LogFileInfo by ascending timestamp, oldest first.
	 */
	class LogFileTimeComparator implements Comparator {

		@Override
		public int compare(Object arg0, Object arg1) {
			return compareTime((LogFileInfo) arg0, (LogFileInfo) arg1);
		}

		public int compareTime(LogFileInfo f1, LogFileInfo f2) {
			int res = 0;
			// 日志文件较旧的排在前面
			if (f1.timestamp < f2.timestamp) {
				res = -1;
			} else if (f1.timestamp > f2.timestamp) {
				res = 1;
			}
			return res;
		}
	}

	/**
	 * Installed as the default uncaught-exception handler by setCrashTag; it keeps the handler
	 * that was the default before it and hands the exception to it after writing its own logs.
	 * digitId and userName feed the crash file name and can be changed after installation.
	 */
	class CrashHandler implements Thread.UncaughtExceptionHandler {
		String digitId = null;
		// 当前用户名标识，用于区分崩溃的用户
		String userName = null;
		private Thread.UncaughtExceptionHandler handler;

		CrashHandler(String digitID) {
			this.digitId = digitID;
			this.handler = Thread.getDefaultUncaughtExceptionHandler();
		}

		@Override
		public void uncaughtException(Thread arg0, final Throwable arg1) {

			// 获取异常日志
			StringWriter sw = new StringWriter();

			arg1.printStackTrace(new PrintWriter(sw));

			String eLog = sw.toString();
			// Keeps only the first 100 lines of the stack trace.
			eLog = StringUtils.firstLines(eLog, 100); // 最前面的几条才是关键吧

			if (context != null) {
				// WebView硬件渲染导致的崩溃, 标记下次不启用硬件渲染
				if (eLog.contains("UnsupportedOperationException")
						&& eLog.contains("HardwareRenderer")) {
					Logger2.info("WebBrowser", "MyExceptionHandler(uncaughtException) :close web hardware mark");
					AppInfoPrefs appPrefs = AppInfoPrefs.create(context);
					appPrefs.setStartWebHardware(false);
				}
			}

			Logger2.error(eLog);
			Logger2.error(deviceInfo);

			Logger2.error("异常退出！！！！！！");
			// 读取当前系统时间
			Date date = new Date();
			date.setTime(System.currentTimeMillis());

			// Fourth line of the info file, the comma-joined id list from writeLoginInfo; null if
			// the file is missing or shorter.
			String number = readLoginInfo()[3]; // ccid列表

			Logger2.debug("CCLogToFile, crash, digitID=" + digitId);
			crashLogName = buildCrashFileName(userName, digitId, number);
			crashLogPath = crashLogDir + crashLogName;

			File crashLogFile = new File(crashLogPath);

			if (Logger2.enabled) {
				// 使用LogConfigurator记录日志时, 从普通日志中截取
				String normalLogName = "log_" +
						TimeUtil.formatTime(TimeUtil.getElapsedSeconds(), "yyyy-MM-dd") + ".log";

				File normalLogFile = new File(normalLogDir, normalLogName);

				// Copies the last 1500 lines of today's log into the crash file.
				FileUtil3.keepTailLines(normalLogFile.getAbsolutePath(), crashLogFile.getAbsolutePath(), 1500); // 取最后部分日志
			} else {
				// Without Logger2, the logcat tmp file itself becomes the crash file.
				tmpLogFile.renameTo(crashLogFile); // 重命名为崩溃日志
				tmpLogFile.delete(); // 删除临时文件
			}

			writeCrashReport(eLog);

			// -1 means no process id is recorded; any other value is passed to killProcess.
			if (CoService.servicePid != -1) {
				Logger2.info("CC结束Activity进程");
				android.os.Process.killProcess(CoService.servicePid);
			}

			if (BaseActivity.lastCoServiceSubState != -1) {
				Logger2.info("CC结束Service进程");
				android.os.Process.killProcess(BaseActivity.lastCoServiceSubState);
			}

			// Hands off to the handler that was the default before this one, then exits the
			// process.
			this.handler.uncaughtException(arg0, arg1);

			System.exit(0);
		}

		/**
		 * The report file is named by the md5 of the trace, so the same trace is written only
		 * once; an existing file is left unchanged. Login fields come from the info file by line
		 * index: 0 name, 1 digit id, 2 version, 3 id list; missing lines print as null.
		 */
		void writeCrashReport(String eLog) {
			String md5 = DigestUtil.md5String(eLog);
			File lf = new File(uploadTestDir, md5);
			if (!lf.exists()) {
				try {
					lf.createNewFile();
					BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
							new FileOutputStream(lf)));
					String[] loginInfo = readLoginInfo();
					bw.write("用户昵称：" + loginInfo[0]
							+ "\n蓝海帐号：" + loginInfo[1]
							+ "\n蓝海企业id：" + loginInfo[3]
							+ "\n设备厂商：" + Build.BRAND
							+ "\n手机型号：" + Build.MODEL
							+ "\n系统版本：" + Build.VERSION.RELEASE
							+ "\n软件版本：" + loginInfo[2]
							+ "\n崩溃时间：" + TimeUtil.formatTime(TimeUtil.getElapsedSeconds(), "yyyy_MM_dd_HH_mm_ss")
							+ "\n崩溃原因：" + "\n\n" + eLog + "\n");
					bw.flush();
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/* =================
	 * rotateLogIfDateChanged() -- 日期变更时保存旧日志
	 * =================
	 */
	public void rotateLogIfDateChanged() {
		// oldDate must be read before isDateChanged(true) overwrites logDate, because the old tmp
		// log is saved under the previous day's name.
		String oldDate = logDate;
		boolean isChanged = isDateChanged(true);
		if (isChanged) {
			Logger2.debug("CCLogToFile, 检测到写log时间变更, 旧时间=" + oldDate + ", 新时间=" + logDate);
			// 将上次的临时日志保存为指定名字
			startLogcat(true, oldDate);
		}
	}

	/* =================
	 * isDateChanged() -- 是否时间变了
	 * =================
	 */
	private boolean isDateChanged(boolean refresh) {
		// Compares today's yyyy-MM-dd string with logDate; a null logDate counts as changed. Only
		// refresh=true stores the new date.
		String nowDate = TimeUtil.formatTime(TimeUtil.getElapsedSeconds(), "yyyy-MM-dd");
		boolean r = (logDate == null) || (!logDate.equals(nowDate));
		if (r && refresh) {
			logDate = nowDate;
		}
		return r;
	}

	/* =================
	 * startLogcat() -- 启动logcat
	 * saveAs -- 保存到某个名字
	 * =================
	 */
	private void startLogcat(boolean saveAs, String saveName) {
		// Does nothing when Logger2 is enabled, including skipping the save of the old tmp file.
		if (Logger2.enabled) { // 使用LogConfigurator记录日志时不启动logcat
			return;
		}
		// 用cmd命令来实现后台输出log
		// 如果指定名字, 就保存LOG文件
		if (saveAs && saveName != null && !saveName.equals("")) {
			saveTmpLogAs(saveName);
		}

		// The old tmp file is deleted and recreated, so saving it under a dated name has to happen
		// first.
		tmpLogFile = new File(logDir + "tmp");
		if (tmpLogFile.exists()) {
			tmpLogFile.delete();
		}

		try {
			tmpLogFile.createNewFile();

			// -s 只输出指定tag的日志
			StringBuilder b = new StringBuilder();
			// -f writes to the tmp file, -v time adds timestamps and -s limits output to one tag.
			b.append("logcat -f ").append(tmpLogFile.getAbsolutePath()).append(" -v time").append(" -s zallarix_inc");
			String s = b.toString();

			// 先清空log
			Runtime.getRuntime().exec("logcat -c");

			// 写入log文件
			Runtime.getRuntime().exec(s);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/* =================
	 * saveTmpLogAs(name) -- 将tmp日志保存为某个名字
	 * =================
	 */
	private void saveTmpLogAs(String name) {
		// Name e.g. "<yyyy>-<MM>-<dd>" becomes normalLogDir + "log_<yyyy>-<MM>-<dd>.log", the
		// pattern that parseLogFileTime reads and deleteOldLogs prunes. A tmp path that is a
		// directory is deleted, and a target that exists as a directory leaves the tmp file as it
		// is.
		if (Logger2.enabled) {
			return;
		}
		if (name == null || name.equals("")) {
			return;
		}
		if (tmpLogFile == null || !tmpLogFile.exists()) {
			return;
		}
		if (tmpLogFile.isDirectory()) {
			FileManager.deleteFile(tmpLogFile.getAbsolutePath());
			return;
		}

		String nameNew = normalLogDir + logPrefix + name + logSuffix;
		File keepLogFile= new File(nameNew);
		Logger2.debug("CCLogToFile, 保存tmp文件, 文件名=" + nameNew + ", 是否存在同名?" + keepLogFile.exists());
		// No file for that day yet: the tmp file is renamed; otherwise its content is appended to
		// the day's file.
		if (!keepLogFile.exists()) { // 直接重命名
			boolean r1 = tmpLogFile.renameTo(keepLogFile);
			boolean r2 = tmpLogFile.delete();
			Logger2.debug("CCLogToFile, 直接保存文件, r1=" + r1 + ", r2=" + r2);
		} else if (keepLogFile.isFile()) { // 文件相加
			FileOutputStream o = null;
			FileInputStream i = null;

			try {
				i = new FileInputStream(tmpLogFile);
				o = new FileOutputStream(keepLogFile, true); // 内容写到结尾
				// Copies in chunks of up to 2 MB; the streams are closed before the delete
				// because, as the existing comment notes, the tmp file cannot be deleted while
				// open.
				int maxSize = 2 * 1024 * 1024;
				byte[] buffer = new byte[maxSize];

				while (true) {
					int len = i.read(buffer);
					if (len != -1) {
						o.write(buffer, 0, len);
					} else {
						i.close();
						// 不关闭就删除不了
						o.flush();
						o.close();

						tmpLogFile.delete();
						break;
					}
				}
			} catch (Exception e) {
				Logger2.error("", e);
			} finally {
				if (i != null) {
					try {
						i.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (o != null) {
					try {
						o.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/* =================
	 * deleteOldLogs(keepCount) -- 只保留最新的keepCount个LOG
	 * =================
	 */
	public void deleteOldLogs(int keepCount) {
		// Keeps the newest keepCount files whose names parse to a non-zero time; other files and
		// directories are never touched. With 33 such files and keepCount 30, deleteIndex is 3 and
		// the three oldest are deleted; with 30 or fewer, deleteIndex is at most 0 and nothing is
		// deleted.
		File logDir = new File(normalLogDir);

		if (! (logDir.exists() && !logDir.isFile())) {  // 若log目录不存在, 则直接返回
			return;
		}

		File[] files = logDir.listFiles();

		if (files != null) {
			ArrayList<LogFileInfo> filelist = new ArrayList<LogFileInfo>();
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (!file.isDirectory()) {
					long fileTime = parseLogFileTime(file.getName());
					if ( fileTime != 0 ) {
						LogFileInfo fi = new LogFileInfo();
						fi.file = file;
						fi.timestamp = fileTime;
						filelist.add(fi);
					}
				}
			}
			Collections.sort(filelist, new LogFileTimeComparator());

			int deleteIndex = filelist.size() - keepCount;
			for (int i = 0; i < deleteIndex; i++ ) {
				LogFileInfo fi = filelist.get(i);
				fi.file.delete();
			}
		}
	}

	// 文件名中包含着日志时间
	// 如log_2014-08-29.log，从里面提取20140829部分即为时间信息
	private long parseLogFileTime( String fileName ) {
		long ret = 0;
		if ( fileName != null ) {
			int beginIndex = -1, endIndex = -1;
			// Takes the text between the first '_' and the first '.', with hyphens removed.
			// Returns 0 when either mark is missing, e.g. "tmp", or when the text is not a number,
			// and deleteOldLogs skips such files.
			beginIndex = fileName.indexOf('_');
			endIndex = fileName.indexOf('.');
			if ( beginIndex >= 0 && endIndex >= 0 && beginIndex < endIndex ) {
				try {
					String timeString = fileName.substring( beginIndex + 1, endIndex ).replace("-", "");
					ret = Long.parseLong(timeString);
				} catch (Exception e) {
					Logger2.error("CCLogToFile, 解析log文件名出错, fileName=" + fileName + ", [" + (beginIndex + 1) + ", " + endIndex + "]");
					e.printStackTrace();  // 异常处理
				}
			}
		}
		return ret;
	}

	public void setCrashTag(String digitID) {

		// The first call installs the handler, which captures the current default as its fallback;
		// later calls only change the id used in crash file names.
		if (crashHandler == null) { // 捕获所有异常
			Logger2.debug("CCLogToFile, init handler");
			crashHandler = new CrashHandler(digitID);
			Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		} else { // 修改后续异常处理的名字
			crashHandler.digitId = digitID;
		}
	}

	public void setUserName(Context ctx, String userName) {
		// Has no effect until setCrashTag has created the handler. Keeps the first spelling,
		// removes '-' and '_', which separate fields in the crash file name, and cuts it to 20
		// characters.
		if (this.crashHandler != null && userName != null) {
			String inital = InitialLetterUtil.getSpellings(userName)[0];
			if (inital == null) {
				inital = "";
			}
			// 去除特殊字符 - 和 _
			inital = inital.replace("-", "").replace("_", "");
			if (!TextUtils.isEmpty(inital) && inital.length() > 20) {
				// 缩短文件名
				inital = inital.substring(0, 20);
			}

			this.crashHandler.userName = inital; // 作为崩溃日志名中的用户标识
		}
	}

	/* =================
	 * logDeviceInfo() -- 记录设备信息并保存tmp日志
	 * =================
	 */
	public void logDeviceInfo() {
		// Logs the device info, then saves the tmp log under today's date.
		Logger2.info(deviceInfo);
		saveTmpLogAs(logDate);
	}

	/**
	 * Missing user name or id becomes "not_login"; the result looks like
	 * crash_<yyyy_MM_dd_HH_mm_ss>-abc-123-0-.log.
	 */
	private String buildCrashFileName(String userName, String digitId, String number) { // 生成日志名
		if (userName == null) {
			userName = "not_login";
		}
		if (digitId == null) {
			digitId = "not_login";
		}
		// 日志文件重命名
		return crashLogPrefix + TimeUtil.formatTime(TimeUtil.getElapsedSeconds(), "yyyy_MM_dd_HH_mm_ss") + "-" + userName +
				"-" + digitId + "-0-" + logSuffix;
	}

	/**
	 * Rewrites the info file in logDir with four lines: user name ("null" if empty), digit id,
	 * version name and the comma-joined id list. readLoginInfo and the crash handler read these
	 * back by line position.
	 */
	public void writeLoginInfo(CoService coService) {
		String numId = coService.getObjectManager().getAccount(coService.getMsgKeyHolder().userId).getDigitId();
		String ccVersion = VersionUtils.getVersionName(coService);

		String userName = coService.getObjectManager().getAccount(coService.getMsgKeyHolder().userId).getDraftText();
		if (userName == null || userName.equals("")) {
			userName = "null";
		}
		Logger2.debug("登录时获取crash info, userName: " + userName + " | digitID: " + numId + " | ccVersion: " + ccVersion);

		File loginInfoFile = new File(logDir, "info");
		if (loginInfoFile.exists()) {
			loginInfoFile.delete();
		}

		try {
			// 写信息文件
			loginInfoFile.createNewFile();

			BufferedWriter bw = new BufferedWriter(new
					OutputStreamWriter(new FileOutputStream(loginInfoFile)));

			StringBuilder sbd = new StringBuilder();

			sbd.append(userName).append("\n").append(numId);

			sbd.append("\n").append(ccVersion);

			String ccIds = getCcIdList(coService);
			sbd.append("\n").append(ccIds);

			bw.write(sbd.toString());
			bw.flush();
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String[] readLoginInfo() {
		// Line i of the info file goes to slot i; a missing file or missing lines leave null
		// slots.
		String[] loginInfo = new String[4];

		File loginInfoFile = new File(logDir, "info");
		if (loginInfoFile.exists()) {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(loginInfoFile));

				String line;
				int i = 0;
				while ((line = br.readLine()) != null) {
					loginInfo[i] = line;
					i++;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
		return loginInfo;
	}

	private static String getCcIdList(CoService coService) {
		// The account's member entries are keyed by enterprise id.
		LinkedList<Integer> ccIds = coService.getObjectManager().getAccount(coService.getMsgKeyHolder().userId).getEntryIds();
		// Joins the ids with commas; an empty list gives an empty string.
		return TextUtils.join(",", ccIds.toArray(new Integer[ccIds.size()]));
	}

	private static final String logPrefix = "log_";
	private static final String crashLogPrefix = "crash_";
	private static final String logSuffix = ".log";

	public static int getLatestFileTimeSec(FileManager fm) { // 获取最新的文件时间
		// Returns the newest lastModified among the regular files in the MD5 directory, in seconds
		// (milliseconds divided by 1000); 0 when the directory is missing or empty.
		String pathStr = fm.getPath("MD5");
		int res = 0;
		File path = new File(pathStr);
		if (path.exists() && path.isDirectory()) {
			File[] files = path.listFiles();
			if (files != null && files.length != 0) {
				long latest = 0;
				for (File file : files) {
					if (file.exists() && file.isFile() && file.lastModified() > latest) {
						latest = file.lastModified();
					}
				}

				res = (int) (latest / 1000);
			}
		}

		return res;
	}

	public void saveReport(FileManager fm, int type, String reportJson) {
		String pathStr = fm.getPath("LOG_REPORT");
		FileManager.mkdirs(pathStr);
		// Yields names like reportNew_3_<yyyyMMdd>_<HHmmssSSS>: %tC%ty%tm%td gives 8 digits and
		// %tH%tM%tS%tL gives 9, which is what listReportFiles matches.
		String tempfileStr = "reportNew_%1$d_%2$tC%2$ty%2$tm%2$td_%2$tH%2$tM%2$tS%2$tL";
		String filename = String.format(tempfileStr, type, new Date(System.currentTimeMillis()));
		File report = new File(pathStr, filename);
		FileUtil3.writeTextToFile(report.getAbsolutePath(), reportJson);
	}

	public List<String> listReportFiles(FileManager fm) {
		String pathStr = fm.getPath("LOG_REPORT");
		// Stays null, rather than an empty list, when no file matches.
		List<String> reportFiles = null;

		File path = new File(pathStr);
		if (path.exists() && path.isDirectory()) {
			File[] files = path.listFiles();
			if (files != null) {
				for (File file : files) {
					// 匹配saveReport生成的文件名: reportNew_类型_日期(8位)_时间(9位)
					if (file.length() < 1024 * 1024
							&& file.getName().matches("reportNew_-?\\d+_\\d{8}_\\d{9}")) {
						if (reportFiles == null) {
							reportFiles = new LinkedList<String>();
						}
						reportFiles.add(file.getAbsolutePath());
					}
				}
			}
		}

		return reportFiles;
	}

	/* =================
	 * writeUploadTestFile() -- 写入上传测试文件
	 * =================
	 */
	public void writeUploadTestFile() {
		// The name is the md5 of a fixed string, so this file is written once and later calls
		// leave it alone while it exists.
		String md5 = DigestUtil.md5String("日志上传测试");
		File lf = new File(uploadTestDir, md5);
		if (!lf.exists()) {
			try {
				lf.createNewFile();
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(lf)));
				bw.write(CrashInfo.buildReport());
				bw.flush();
				bw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
