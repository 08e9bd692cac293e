/*
 * Sends the shareFile command with the file's parameters and returns the reply's message text as
 * the share information.
 */
package com.norraVik.offlinefile.netdisk;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.offlinefile.OfflineFileMgr;

import org.json.JSONObject;

public class ShareFileRequest extends NetDiskCmd {
    
    public static String getShareInfo(CoService coService, OfflineFileMgr fileMgr, FileInfo src) {
        ShareFileRequest cmd = new ShareFileRequest(coService, fileMgr, src);
        return cmd.parseResult();
    }
    
    private ShareFileRequest(CoService coService, OfflineFileMgr fileMgr, FileInfo src) {
        super(coService, fileMgr, "shareFile");
        buildBaseRequest();
        addFileParams(src);
        trimTrailingAmp();
    }
    
    private String parseResult() {
        JSONObject jSONObject = fetchJson();
        // null means no JSON reply came back.
        if (jSONObject == null) {
            Logger2.error("netDiskInfo", "wpOpt_getShareInfo, fail. no json data.");
            return null;
        }
        Logger2.info("netDiskInfo", "wpOpt_getShareInfo, ok. json=" + jSONObject.toString());
        // optString returns "" when message is absent, so a reply without it gives an empty string
        // rather than null.
        return jSONObject.optString("message");
    }
}
