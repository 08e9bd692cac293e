/*
 * Sends a list of file ids to a recipient with an ImUploadFileToUser request and collects the
 * returned file items and id list. The constructor builds the full request with session id 1.
 * parseResult fetches the reply, and getFileList and getIdList return null until it has run
 * successfully.
 */
package com.norraVik.offlinefile.netdisk;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.model.FileItem;
import com.norraVik.offlinefile.parser.FileItemParser;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class ImUploadFileToUserOpt extends NetDiskCmd {

	private List<FileItem> fileList = null;
	private List<Integer> idList = null;

	public ImUploadFileToUserOpt(CoService coService, OfflineFileMgr offlineFileMgr, long[] ids,
			String toUid) {
		super(coService, offlineFileMgr, "ImUploadFileToUser");
		setSessionId(1);
		buildBaseRequest();
		appendParam("ids", joinIds(ids));
		appendParam("recvInfo", buildRecvInfo(toUid));
		trimTrailingAmp();
	}

	/**
	 * Joins ids with commas, so {3, 17} gives "3,17"; a null or empty array gives an empty string.
	 */
	private String joinIds(long[] ids) {
		String s = "";
		if (ids == null || ids.length == 0) {
			return s;
		}
		List<Long> idsList = new LinkedList<Long>();
		for (Long id : ids) {
			idsList.add(id);
		}

		return TextUtils.join(",", idsList);
	}

	/**
	 * Encodes the recipient from BaseChatObject.parseHashKey as its second value, a percent sign
	 * and a digit chosen by the first value. Kind 0 maps to 0, 1 to 2, 2 to 1 and 3 to 3, so kind
	 * 1 with value 42 gives "42%2". Any other kind gives an empty string.
	 */
	private String buildRecvInfo(String toUid) {
		String s = "";
		int[] temp = BaseChatObject.parseHashKey(toUid);
		switch (temp[0]) {
			case 0: {
				String uid = String.valueOf(temp[1]);
				s = uid + "%0";
				break;
			}

			case 1:
				s = temp[1] + "%2";
				break;

			case 2:
				s = temp[1] + "%1";
				break;

			case 3:
				s = temp[1] + "%3";
				break;
		}
		return s;
	}

	private List<Integer> parseIdList(String s) {
		if (!TextUtils.isEmpty(s)) {
			// The message holds ids separated by |, so "4|9" gives [4, 9]. A single non-number
			// turns the whole list into null, and an empty message also gives null.
			String[] ids = s.split("\\|");
			idList = new LinkedList<Integer>();
			try {
				for (String tmpId : ids) {
					idList.add(Integer.valueOf(tmpId));
				}
			} catch (Exception e) {
				idList = null;
			}
			return idList;
		}
		return null;
	}

	public boolean parseResult() {
		JSONObject json = fetchJson();
		if (json == null) {
			// Missing JSON returns false and leaves both lists as they were.
			Logger2.error("netDiskInfo", "wpOpt_imSelectDirAll, fail. no json data.");
			return false;
		}

		fileList = FileItemParser.parseFileItems(json);
		// parseIdList also assigns idList itself, so this assignment stores the same value again.
		idList = parseIdList(json.optString("message"));

		return true;
	}

	public List<FileItem> getFileList() {
		return fileList;
	}

	public List<Integer> getIdList() {
		return idList;
	}
}
