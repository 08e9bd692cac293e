/*
 * Asks the net disk to delete the album with a given group id in a single deleteAlbum call, and
 * reports whether any JSON came back.
 */
package com.norraVik.offlinefile.netdisk;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.offlinefile.OfflineFileMgr;

import org.json.JSONObject;

public class DeleteAlbumOpt extends NetDiskCmd {

	public static boolean deleteAlbum(CoService coService, OfflineFileMgr operator,
			int groupID) {
		DeleteAlbumOpt opt = new DeleteAlbumOpt(coService, operator, groupID);
		return opt.checkResult();
	}

	private DeleteAlbumOpt(CoService coService, OfflineFileMgr offlineFileMgr, int groupID) {
		super(coService, offlineFileMgr, "deleteAlbum");

		// The whole request, base parameters plus grpId, is built here in the constructor before
		// checkResult runs.
		buildBaseRequest();

		appendParam("grpId", "" + groupID);
		trimTrailingAmp();
	}

	private boolean checkResult() {
		// Any JSON reply counts as success; its content is only logged and never checked.
		JSONObject json = fetchJson();
		if (json == null) {
			Logger2.error("netDiskInfo", "wpOpt_delAlbum, fail. no json data.");
			return false;
		} else {
			Logger2.info("netDiskInfo", "wpOpt_delAlbum, ok. json=" + json.toString());
			return true;
		}
	}
}
