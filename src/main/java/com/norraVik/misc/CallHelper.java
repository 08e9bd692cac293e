package com.norraVik.misc;

import com.norraVik.core.CoService;

/**
 * Static hooks of the CoService process: service start (init), the finished login
 * (prepareAfterLogin, syncAfterLogin), the poor-network tip of a call, and the log upload asked for
 * by the server (UploadLogProtocol), by a call (UdpVoiceNetwork) or by the debug commands.
 * The upload itself needs the log upload client of uploadloglib, whose upload package is not in the
 * tree; until it is, each request is recorded in the log.
 */
public class CallHelper {
	private static boolean initialized = false;

	public static void init() {
		initialized = true;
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

	public static void uploadLog() {
		Logger2.info("CallHelper, uploadLog");
	}

	public static void uploadCurrentLog() {
		Logger2.info("CallHelper, uploadCurrentLog");
	}

	public static void uploadLogsInRange(int startTime, int endTime) {
		Logger2.info("CallHelper, uploadLogsInRange, " + startTime + " - " + endTime);
	}

	public static void notifyLogUploaded(int result, int taskId) {
		Logger2.info("CallHelper, notifyLogUploaded, " + result + " , " + taskId);
	}

	public static void notifyLogRequest(String text) {
		Logger2.info("CallHelper, notifyLogRequest, " + text);
	}
}
