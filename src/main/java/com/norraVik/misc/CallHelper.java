package com.norraVik.misc;

import com.norraVik.core.CoService;
import com.zallarix.cc.uploadloglib.task.UploadLogTask;
import com.zallarix.cc.uploadloglib.task.framework.TaskManager;
import com.zallarix.cc.uploadloglib.upload.ErrorListener;
import com.zallarix.cc.uploadloglib.upload.HttpClient2;
import com.zallarix.cc.uploadloglib.upload.UploadFile;
import com.zallarix.cc.uploadloglib.util.CodecUtil;
import com.zallarix.cc.uploadloglib.util.HashList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Static hooks of the CoService process: service start (init), the finished login
 * (prepareAfterLogin, syncAfterLogin), the poor-network tip of a call, and the log upload asked for
 * by the server (UploadLogProtocol), by a call (UdpVoiceNetwork) or by the debug commands.
 * The daily logs (LOG_NOR, log_yyyy-MM-dd.log) of the asked days go as one group through an
 * UploadLogTask of uploadloglib to the log upload address of the login server.
 */
public class CallHelper {
	private static boolean initialized = false;
	/** One worker, new tasks at the tail, as CoService's log upload tasks. */
	private static TaskManager uploadLogTaskMgr = null;

	public static void init() {
		initialized = true;
		uploadLogTaskMgr = new TaskManager(1, "log上传任务", 3000 * 1000 / 22500, 1);
		Logger2.info("CallHelper, init");
	}

	public static void prepareAfterLogin() {
		Logger2.info("CallHelper, prepareAfterLogin, initialized=" + initialized);
	}

	public static void syncAfterLogin(CoService service) {
		Logger2.info("CallHelper, syncAfterLogin, uid=" + service.getMsgKeyHolder().userId);
	}

	public static void showNetworkPoorTip() {
		Logger2.info("CallHelper, showNetworkPoorTip");
	}

	public static void uploadCurrentLog() {
		Logger2.info("CallHelper, uploadCurrentLog");
		int today = CodecUtil.truncateToDay((int) (System.currentTimeMillis() / 1000));
		uploadLogsInRange(today, today);
	}

	public static void uploadLogsInRange(int startTime, int endTime) {
		Logger2.info("CallHelper, uploadLogsInRange, " + startTime + " - " + endTime);
		String logPath = CoService.getInstance().getFileManager().getPath("LOG_NOR");
		String todayLog = String.format("log_%1$tC%1$ty-%1$tm-%1$td.log", new Date(System.currentTimeMillis()));
		final List<UploadFile> files = new ArrayList<UploadFile>();
		for (String path : CCLogUtil.getValidLogFileWithinRange(logPath, startTime, endTime)) {
			// 当天的日志还在写, 上传后保留
			files.add(new UploadFile(path, 0, !todayLog.equals(CodecUtil.getFileName(path))));
		}
		if (files.size() == 0) { // 区间内没有日志, 不上传
			Logger2.info("CallHelper, uploadLogsInRange, no log");
			return;
		}
		HashList<String, List<UploadFile>> groups = new HashList<String, List<UploadFile>>();
		groups.append("LOG_NOR", files);
		uploadLogTaskMgr.addTask(new UploadLogTask(new HttpClient2(ServerUrls.getUploadLogUrl()), groups, new ErrorListener() {
			private int result = 0;

			@Override
			public void onError(int errorCode, String message, String filePath) {
				if (errorCode == 1) { // 一组上传完毕
					notifyLogUploaded(result, files.size());
				} else if (errorCode != 0) {
					result = errorCode;
				}
			}
		}));
	}

	/**
	 * result 0: every file of the upload arrived; otherwise the error of the last one that did not.
	 */
	public static void notifyLogUploaded(int result, int fileCount) {
		Logger2.info("CallHelper, notifyLogUploaded, " + result + " , " + fileCount);
	}

	public static void notifyLogRequest(String text) {
		Logger2.info("CallHelper, notifyLogRequest, " + text);
	}
}
