/*
 * Uploads data from a DownloadTask with an ImUploadFile POST and records the server's reply both
 * in the task and in fields read through the getters. upload sends first and parses only if the
 * send succeeded. Parsing fills fileInfo, imFileId and resultCode. On success it also moves the
 * task's offset and length to the server's values, so a later upload continues from there. The
 * getters return their initial values until upload has run.
 */
package com.norraVik.offlinefile.netdisk;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.model.DownloadTask;
import com.norraVik.offlinefile.model.FileItem;
import com.norraVik.offlinefile.parser.FileItemParser;

import java.util.List;

import org.json.JSONObject;

public class ImUploadFileOpt extends NetDiskCmd {

	/**
	 * These stay null, -1 and Integer.MIN_VALUE until a reply sets them; resultCode is assigned
	 * whenever parsing runs, even if the JSON is missing.
	 */
	private FileItem fileInfo = null;
	private int imFileId = -1;
	private int resultCode = Integer.MIN_VALUE;

	public ImUploadFileOpt(CoService coService, OfflineFileMgr offlineFileMgr) {
		super(coService, offlineFileMgr, "ImUploadFile");
	}

	public FileItem getFileInfo() {
		return fileInfo;
	}

	public int getImFileId() {
		return imFileId;
	}

	public int getResultCode() {
		return resultCode;
	}

	public boolean upload(DownloadTask task) {
		if (sendUploadRequest(task) == false) {
			return false;
		}
		return parseUploadResponse(task);
	}

	private boolean sendUploadRequest(DownloadTask task) {
		// The task's priority is used as the session id, both here and in the webdiskLogin call.
		setSessionId(task.getPriority());
		buildBaseRequest();

		addTaskParams(task);
		trimTrailingAmp();

		// The session check and login run after the request is built; either failing returns false
		// without posting.
		if (isSessionValid() == false) {
			return false;
		}

		if (fileMgr.webdiskLogin(false, task.getPriority()) == false) {
			return false;
		}

		return executePost(45000, task);
	}

	private boolean parseUploadResponse(DownloadTask task) {
		Object[] ret = parseResponse();

		// parseResponse returns the success flag, the code and the JSON in slots 0, 1 and 2.
		boolean success = (Boolean) ret[0];
		resultCode = (Integer) ret[1];
		JSONObject json = (JSONObject) ret[2];
		if (json == null) {
			return false;
		}

		List<FileItem> items = FileItemParser.parseFileItems(json);
		if (items != null && items.size() > 0) {
			fileInfo = items.get(0);
		}

		int temp = json.optInt("imFileId", -1);
		if (temp != -1) {
			imFileId = temp;
		}

		// Code 99001 is accepted before the success flag is checked: it sets the referer field to
		// "1" and returns true without changing offset or length.
		if (resultCode == 99001) {
			task.setReferer("1");
			return true;
		}

		if (success == false) {
			return false;
		}

		long[] ids = parseIdsFromMessage(json.optString("message"));
		if (ids == null) {
			return false;
		}
		task.setOffset(ids[1]);
		task.setLength(ids[2]);
		// Received size is getStartTime minus the new offset; for example, 10000 and a next offset
		// of 4096 give 5904.
		task.setReceivedSize(task.getStartTime() - task.getOffset());
		task.setUrl("0");
		task.setReferer("0");
		task.setRetryCount(0);

		return true;
	}

	/**
	 * Parses "a,b,c" into three longs, so "5,4096,8192" gives {5, 4096, 8192}. Empty input, a part
	 * count other than three, or any non-number gives null.
	 */
	private long[] parseIdsFromMessage(String s) {
		long[] ids = null;
		if (!TextUtils.isEmpty(s)) {
			String[] parts = s.split(",");
			if (parts != null && parts.length == 3) {
				ids = new long[3];
				try {
					for (int i = 0; i < parts.length; ++i) {
						ids[i] = Long.parseLong(parts[i]);
					}
				} catch (Exception ex) {
					ids = null;
				}
			}
		}
		return ids;
	}

}
