/*
 * Lists the entries of a directory through an ImSelectDirAll request and returns them as
 * FileItems. The constructor sets session id 1, the parent directory id, the sender id, the ns
 * file id and encodeArgs. parseFileList fetches and parses the JSON reply.
 */
package com.norraVik.offlinefile.netdisk;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.WpEncryptUtil;
import com.norraVik.offlinefile.model.FileItem;
import com.norraVik.offlinefile.parser.FileItemParser;

import java.util.List;

import org.json.JSONObject;

public class ImSelectDirAllOpt extends NetDiskCmd {
	public static List<FileItem> selectDirAll(CoService coService, OfflineFileMgr offlineFileMgr,
			int nDirId, String sendId, int nFileID) {
		ImSelectDirAllOpt opt = new ImSelectDirAllOpt(coService, offlineFileMgr, nDirId, sendId,
				nFileID);
		return opt.parseFileList();
	}

	private ImSelectDirAllOpt(CoService coService, OfflineFileMgr offlineFileMgr, int nDirId,
			String sendID, int nFileID) {
		super(coService, offlineFileMgr, "ImSelectDirAll");

		setSessionId(1);
		buildBaseRequest();

		appendParam("pDirId", "" + nDirId);
		appendParam("sendId", sendID);
		appendParam("nsFileId", String.valueOf(nFileID));

		// Here encodeArgs takes the directory id as its second input, where the download and move
		// requests pass a createTime.
		String strEncodeArgs = WpEncryptUtil.encryptUrlParams(sendID, String.valueOf(nDirId),
				String.valueOf(nFileID));
		appendParam("encodeArgs", strEncodeArgs);

		trimTrailingAmp();
	}

	private List<FileItem> parseFileList() {
		// Returns null when no JSON arrives, and otherwise FileItemParser's result as it is.
		JSONObject json = fetchJson();

		if (json == null) {
			Logger2.error("netDiskInfo", "wpOpt_imSelectDirAll, fail. no json data.");
			return null;
		} else {
			Logger2.info("netDiskInfo", "wpOpt_imSelectDirAll, ok. json=" + json.toString());

			return FileItemParser.parseFileItems(json);
		}
	}
}
