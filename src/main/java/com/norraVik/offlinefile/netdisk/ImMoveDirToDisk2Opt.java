/*
 * Sends an ImMoveDirToDisk2 request that names a friend's source directory and the user's own
 * target, and reports success whenever any JSON reply arrives. The constructor builds the whole
 * request with session id 1 and a 45000 timeout. checkResult then only fetches the reply.
 */
package com.norraVik.offlinefile.netdisk;

import com.norraVik.core.CoService;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.WpEncryptUtil;

import org.json.JSONObject;

public class ImMoveDirToDisk2Opt extends NetDiskCmd {

	public static boolean moveDirToDisk(CoService coService, OfflineFileMgr operator,
			String friendUID, int friendHDir, String friendName, int selfHDir, String selfName) {
		ImMoveDirToDisk2Opt opt = new ImMoveDirToDisk2Opt(coService, operator, friendUID, friendHDir,
				friendName, selfHDir, selfName);
		return opt.checkResult();
	}

	private ImMoveDirToDisk2Opt(CoService coService, OfflineFileMgr operator, String friendUID,
			int friendHDir, String friendName, int selfHDir, String selfName) {
		super(coService, operator, "ImMoveDirToDisk2");

		setSessionId(1);
		buildBaseRequest();

		appendParam("srcUid", friendUID);
		appendParam("srcDirID", "" + friendHDir);
		// destUid carries the friendName argument, while nsFileId and fileName carry selfHDir and
		// selfName.
		appendParam("destUid", friendName);

		appendParam("nsFileId", "" + selfHDir);
		appendParam("fileName", selfName);
		// encodeArgs is computed from the friend uid, the friend directory id and selfHDir, in
		// that order.
		String strEncodeArgs = WpEncryptUtil.encryptUrlParams(friendUID, String.valueOf(friendHDir),
				String.valueOf(selfHDir));
		appendParam("encodeArgs", strEncodeArgs);

		trimTrailingAmp();
		// The timeout is set to 45000 for this request once all parameters are in place.
		setTimeout(45000);
	}

	private boolean checkResult() {
		JSONObject json = fetchJson();
		if (json == null) {
			return false;
		} else {
			return true;
		}
	}

}
