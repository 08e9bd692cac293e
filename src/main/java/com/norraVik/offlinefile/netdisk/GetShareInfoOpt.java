/*
 * Requests share information, optionally filtered by a search key, and returns the DirInfo list
 * that ShareInfoParser builds from the JSON reply.
 */
package com.norraVik.offlinefile.netdisk;

import com.norraVik.core.CoService;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.model.DirInfo;
import com.norraVik.offlinefile.parser.ShareInfoParser;

import java.util.List;

import org.json.JSONObject;

public class GetShareInfoOpt extends NetDiskCmd {

	public static List<DirInfo> getShareInfo(CoService coService, OfflineFileMgr offlineFileMgr,
			String searchKey) {
		GetShareInfoOpt opt = new GetShareInfoOpt(coService, offlineFileMgr, searchKey);

		return opt.parseShareList();
	}

	private GetShareInfoOpt(CoService coService, OfflineFileMgr offlineFileMgr, String searchKey) {
		super(coService, offlineFileMgr, "getShareInfo");

		buildBaseRequest();

		// A null key leaves searchKey out of the request entirely, while an empty string is still
		// sent as an empty value.
		if (searchKey != null) {
			appendParam("searchKey", "" + searchKey);
		}
		trimTrailingAmp();
	}

	private List<DirInfo> parseShareList() {
		// A missing JSON reply gives null, and nothing is logged.
		JSONObject json = fetchJson();

		if (json == null) {
			return null;
		} else {
			return ShareInfoParser.parseShareInfos(json);
		}
	}

}
