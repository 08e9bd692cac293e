/*
 * Looks up several files at once by their ids and returns the parsed FileItem list. The ids are
 * joined into one comma-separated vecfids parameter, sent with flag 0, and the reply goes straight
 * to FileItemParser.
 */
package com.norraVik.offlinefile.netdisk;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.model.FileItem;
import com.norraVik.offlinefile.parser.FileItemParser;

import java.util.List;

import org.json.JSONObject;

public class GetInfoByFidOpt extends NetDiskCmd {
	public static List<FileItem> getInfoByFid(CoService coService, OfflineFileMgr offlineFileMgr,
			List<Long> listFids) {
		GetInfoByFidOpt opt = new GetInfoByFidOpt(coService, offlineFileMgr, listFids);
		return opt.parseFileList();
	}

	private GetInfoByFidOpt(CoService coService, OfflineFileMgr offlineFileMgr, List<Long> listFids) {
		super(coService, offlineFileMgr, "getInfoByFid");

		buildBaseRequest();

		appendParam("vecfids", joinFids(listFids));
		appendParam("flag", "0");

		trimTrailingAmp();
	}

	/**
	 * Returns null when no JSON arrives; otherwise it returns whatever FileItemParser produces,
	 * without further checks.
	 */
	private List<FileItem> parseFileList() {
		JSONObject json = fetchJson();
		if (json == null) {
			Logger2.error("netDiskInfo", "wpOpt_getInfoByFid, fail. no json data.");
			return null;
		} else {
			Logger2.info("netDiskInfo", "wpOpt_getInfoByFid, ok. json=" + json.toString());

			return FileItemParser.parseFileItems(json);
		}
	}

	/**
	 * Joins ids with commas and no trailing comma, so [12, 7, 30] gives "12,7,30". A null or empty
	 * list gives an empty string, so vecfids is still sent but empty. A null element appears as
	 * "null", since String.valueOf receives a Long object.
	 */
	private String joinFids(List<Long> listFids) {
		String fids = "";
		if (listFids == null || listFids.size() == 0) {
			return fids;
		}

		for (int i = 0; i < listFids.size(); i++) {
			if (i == 0) {
				fids += String.valueOf(listFids.get(i));
			} else {
				fids = fids + "," + String.valueOf(listFids.get(i));
			}
		}

		return fids;
	}
}
