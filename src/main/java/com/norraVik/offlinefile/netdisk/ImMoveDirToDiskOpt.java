/*
 * Sends an ImMoveDirToDisk request for one ns file id from a source user to a destination, and
 * reports success whenever any JSON reply arrives. The source and destination directory ids are
 * the constants 10000 and 10001. The constructor builds everything with session id 1 and a 45000
 * timeout before checkResult fetches the reply.
 */
package com.norraVik.offlinefile.netdisk;

import com.norraVik.core.CoService;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.WpEncryptUtil;

import org.json.JSONObject;

public class ImMoveDirToDiskOpt extends NetDiskCmd {
	public static boolean moveDirToDisk(CoService coService, OfflineFileMgr offlineFileMgr,
			String strSrcUID, String strSrcUIDName, int nFileID, FileInfo fileinfo) {
		ImMoveDirToDiskOpt opt = new ImMoveDirToDiskOpt(coService, offlineFileMgr, strSrcUID,
				strSrcUIDName, nFileID, fileinfo);
		return opt.checkResult();
	}

	private ImMoveDirToDiskOpt(CoService coService, OfflineFileMgr offlineFileMgr, String strSrcUID,
			String strSrcUIDName, int nFileID, FileInfo fileinfo) {
		super(coService, offlineFileMgr, "ImMoveDirToDisk");

		setSessionId(1);

		buildBaseRequest();

		// destUid is given the strSrcUIDName argument while srcUid gets strSrcUID; the destination
		// directory id and its parent name are fixed strings.
		appendParam("destUid", strSrcUIDName);
		appendParam("destDirID", "10001");
		appendParam("destParentName", "火星文件");

		appendParam("srcUid", strSrcUID);
		appendParam("srcDirID", "10000");
		appendParam("nsFileId", String.valueOf(nFileID));

		// encodeArgs is computed from the source uid, the file's createTime and the file id, the
		// same three inputs ImDownLoadFileOpt uses.
		String strEncodeArgs = WpEncryptUtil.encryptUrlParams(strSrcUID,
				String.valueOf(fileinfo.createTime), String.valueOf(nFileID));

		appendParam("encodeArgs", strEncodeArgs);

		addFileParams(fileinfo);

		trimTrailingAmp();

		setTimeout(45000);
	}

	private boolean checkResult() {
		// Only the presence of JSON is checked, not any code or message inside it.
		JSONObject json = fetchJson();

		if (json == null) {
			return false;
		} else {
			return true;
		}
	}
}
