/*
 * Fetches the getpdllist listing, a request with only base parameters, and returns the FileItem
 * list parsed from the JSON reply, or null when no JSON arrives.
 */
package com.norraVik.offlinefile.netdisk;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.model.FileItem;
import com.norraVik.offlinefile.parser.FileItemParser;

import java.util.List;

import org.json.JSONObject;

public class GetPdlListOpt extends NetDiskCmd {
	public static List<FileItem> getPdlList(CoService coService, OfflineFileMgr offlineFileMgr) {
		GetPdlListOpt opt = new GetPdlListOpt(coService, offlineFileMgr);
		return opt.parsePdlList();
	}

	private GetPdlListOpt(CoService coService, OfflineFileMgr offlineFileMgr) {
		super(coService, offlineFileMgr, "getpdllist");

		buildBaseRequest();
		// Still called even though no parameters of this request's own follow the base ones.
		trimTrailingAmp();
	}

	private List<FileItem> parsePdlList() {
		JSONObject json = fetchJson();
		if (json == null) {
			Logger2.error("netDiskInfo", "WPGetPDLListOpt, fail. no json data.");
			return null;
		} else {
			// The reply is logged only at verbose level, unlike the info-level success logs of the
			// other requests in this package.
			Logger2.verbose("dev WPGetPDLListOpt(sendOptRespond) : jsonObj=" + json);
			return FileItemParser.parseFileItems(json);
		}
	}
}
