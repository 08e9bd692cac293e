/*
 * Builds a POST from a DownloadTask's fields and reads the JSON reply back into the same task.
 * handleUploadResponse reads the reply to the request that uploadAffix sent, so the two run in
 * that order on one instance. On success it copies the server's next position and length into the
 * task, resets two fields to "0" and may attach a FileItem, so a later uploadAffix sends the
 * updated values.
 */
package com.norraVik.offlinefile.netdisk;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.other.WebDataHolder;
import com.norraVik.offlinefile.model.DownloadTask;
import com.norraVik.offlinefile.model.FileItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class AffixUploadOpt extends WebDataHolderCmd {

	public AffixUploadOpt(CoService coService) {
		super(coService, coService.getOfflineFileMgr());
	}

	public boolean uploadAffix(String cmd, WebDataHolder holder, DownloadTask task) {
		buildRequest(cmd, holder);

		// Several parameters take task fields with other names: fileName from getLocalPath,
		// fileSize from getStartTime, bufLen from getBufferOffset, createTime from getLength,
		// compress from getUrl, flag from getReferer and affixId from getLastUpdate.
		// handleUploadResponse writes back into these same fields.
		appendParam("hDirId", holder.m_hDirID + "");
		appendParam("fileName", task.getLocalPath());
		appendParam("fileSize", task.getStartTime() + "");
		appendParam("md5", task.getMd5());
		appendParam("sha1", task.getSha1());
		appendParam("bufLen", task.getBufferOffset() + "");
		appendParam("llStartPos", task.getOffset() + "");
		appendParam("createTime", task.getLength() + "");
		appendParam("compress", task.getUrl());
		appendParam("flag", task.getReferer());
		appendParam("affixId", task.getLastUpdate() + "");

		// Removes the & left after the last appended parameter before the request is posted.
		trimTrailingAmp();

		// Posts with a timeout value of 10000 and returns whether the request went through; the
		// reply is read later by handleUploadResponse.
		return executePost(10000, task);
	}

	/**
	 * Returns 0 on success or on code 99001, and the server's code for any other error. It returns
	 * Integer.MIN_VALUE when there is no JSON or no code, or when a success message does not split
	 * into exactly three comma-separated parts.
	 */
	public int handleUploadResponse(DownloadTask task) {
		final int ERROR_UNDEFINED = Integer.MIN_VALUE;
		final String KEY_CODE = "code";
		final String KEY_MESSAGE = "message";

		final int SUCCEED_VALUE = 0;
		final int NO_DESIGNATED_SPACE_VALUE = 99001;

		int result = ERROR_UNDEFINED;

		JSONObject json = readJson();
		if (json != null) {
			String strSuccess = json.optString("success");
			int errcode = json.optInt(KEY_CODE, ERROR_UNDEFINED);
			String message = json.optString(KEY_MESSAGE);
			// Defaults to 0 when absent, and a 0 never overwrites the affix id already stored in
			// the task.
			long lastUpdate = json.optLong("affixId", 0);

			// Code 99001 counts as success but only sets the referer field to "1"; offset and
			// length stay unchanged.
			if (errcode == NO_DESIGNATED_SPACE_VALUE) {
				task.setReferer("1");
				result = SUCCEED_VALUE;
			}
			else if (errcode == SUCCEED_VALUE) {
				// Part 1 becomes the next offset and part 2 the length, so "7,4096,8192" sets
				// offset 4096 and length 8192. A non-numeric part makes Long.valueOf throw
				// NumberFormatException out of this method.
				String[] msgSplit = message.split(",");
				if (msgSplit != null && msgSplit.length == 3) {
					Logger2.trace("测试", "WPEAffixUploadOpt, response, nextPos="
							+ Long.valueOf(msgSplit[1]));

					task.setOffset(Long.valueOf(msgSplit[1]));
					task.setLength(Long.valueOf(msgSplit[2]));

					task.setUrl("0");
					task.setReferer("0");

					if (lastUpdate != 0) {
						task.setLastUpdate(lastUpdate);
					}

					applyFileItem(json, task);

					result = SUCCEED_VALUE;
				}
			}
			// 其它错误码
			else {
				result = errcode;
			}
		}

		return result;
	}

	/**
	 * Builds a FileItem from the first element of RowItemMobileData and gives it to the task
	 * through setListener. fileId is stored as the path and createTime as the duration. A missing
	 * key or wrong type is swallowed by the catch, which leaves the task without an item.
	 */
	private void applyFileItem(JSONObject json, DownloadTask task) {
		if (json != null) {
			try {
				JSONArray jsonArray = json.optJSONArray("RowItemMobileData");
				if (jsonArray != null && jsonArray.length() != 0) {
					JSONObject jsonData = jsonArray.getJSONObject(0);
					if (jsonData != null) {
						FileItem fileItem = new FileItem();
						fileItem.setName(jsonData.getString("fileName"));
						fileItem.setPath(jsonData.getString("fileId"));
						fileItem.setFileSize(jsonData.getLong("fileSize"));
						fileItem.setDuration(jsonData.getInt("createTime"));
						task.setListener(fileItem);
					}

				}
			} catch (Exception e) {
			}
		}
	}
}
