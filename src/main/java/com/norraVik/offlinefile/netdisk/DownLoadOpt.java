/*
 * Builds a DownLoad request for one file and hands back its URL instead of a response, so the
 * caller performs the actual transfer.
 */
package com.norraVik.offlinefile.netdisk;

import com.norraVik.core.CoService;
import com.norraVik.offlinefile.OfflineFileMgr;

public class DownLoadOpt extends NetDiskCmd {
	public static String downloadFile(CoService coService, OfflineFileMgr offlineFileMgr,
			FileInfo fileInfo) {
		DownLoadOpt opt = new DownLoadOpt(coService, offlineFileMgr, fileInfo);
		return opt.getDownloadUrl();
	}

	private DownLoadOpt(CoService coService, OfflineFileMgr offlineFileMgr, FileInfo fileInfo) {
		super(coService, offlineFileMgr, "DownLoad");

		buildBaseRequest();
		addFileParams(fileInfo);
		trimTrailingAmp();
	}

	private String getDownloadUrl() {
		// Returns null when the session check fails, and otherwise the url field built by the
		// constructor.
		if (isSessionValid() == false) {
			return null;
		}

		return url;
	}
}
