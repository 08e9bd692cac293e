/*
 * Cancels a share identified by its short number, passed as the sh parameter, and reports whether
 * the server accepted it. The constructor builds the URL, and parseResult sends it and logs under
 * the cancelShareInfo name.
 */
package com.norraVik.offlinefile.netdisk;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.offlinefile.OfflineFileMgr;

import org.json.JSONObject;

public class DeleteShareCmd extends NetDiskCmd {

    public static boolean deleteShare(CoService coService, OfflineFileMgr offlineFileMgr, String shortNbr) {
        DeleteShareCmd cmd = new DeleteShareCmd(coService, offlineFileMgr, shortNbr);
        return cmd.parseResult();
    }

    private DeleteShareCmd(CoService coService, OfflineFileMgr offlineFileMgr, String shortNbr) {
        super(coService, offlineFileMgr, "deleteShareByShortNbr");

        buildBaseRequest();

        appendParam("sh", shortNbr);
        trimTrailingAmp(); //去除结尾的&
    }

    private boolean parseResult() {
        // Non-null only after a valid session, an HTTP 200 reply, parseable JSON, and code 0 with
        // success true; any other outcome returns false.
        JSONObject json = fetchJson();
        boolean success = false;
        String errorDes = null;

        if (json == null) {
            errorDes = "no json data.";
        } else {
            success = true;
            errorDes = "ok. json=" + json.toString();
        }

        if (!success) {
            Logger2.error("netDiskInfo", "wpOpt_cancelShareInfo" + ", fail. " + errorDes);
        } else  {
            Logger2.info("netDiskInfo", "wpOpt_cancelShareInfo" + ", " + errorDes);
        }

        return success;
    }


}
