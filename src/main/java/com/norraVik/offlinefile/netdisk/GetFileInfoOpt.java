/*
 * Requests the details of one file from the net disk and returns them as a FileItem, or null. The
 * constructor builds the query from the FileInfo. parseFileInfo fetches the JSON and keeps only
 * the first item the parser yields.
 */
package com.norraVik.offlinefile.netdisk;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.model.FileItem;
import com.norraVik.offlinefile.parser.FileItemParser;

import java.util.List;

import org.json.JSONObject;

public class GetFileInfoOpt extends NetDiskCmd {
	public static FileItem getFileInfo(CoService coService, OfflineFileMgr offlineFileMgr,
			FileInfo fileInfo) {
		GetFileInfoOpt opt = new GetFileInfoOpt(coService, offlineFileMgr, fileInfo);
		return opt.parseFileInfo();
	}

	private GetFileInfoOpt(CoService coService, OfflineFileMgr offlineFileMgr, FileInfo fileInfo) {
		super(coService, offlineFileMgr, "getFileInfo");

		buildBaseRequest();

		addFileParams(fileInfo);
		trimTrailingAmp();
	}

	private FileItem parseFileInfo() {
		// Null is returned both when no JSON arrives and when the parser yields no items, so
		// callers cannot tell these cases apart.
		JSONObject json = fetchJson();
		if (json == null) {
			Logger2.error("netDiskInfo", "wpOpt_getFileInfo, fail. no json data.");
			return null;
		} else {
			Logger2.info("netDiskInfo", "wpOpt_getFileInfo, ok. json=" + json.toString());

			List<FileItem> listFileItems = FileItemParser.parseFileItems(json);
			if (listFileItems != null && listFileItems.size() > 0) {
				// Only the first item is kept; any further items in the reply are dropped.
				return listFileItems.get(0);
			} else {
				return null;
			}
		}
	}
}
