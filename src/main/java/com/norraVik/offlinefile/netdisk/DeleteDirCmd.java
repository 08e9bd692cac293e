/*
 * Deletes one net-disk directory described by a FileInfo and reports whether the server accepted
 * it. The constructor appends the file parameters and a fixed sessId of 0; parseResult sends the
 * request and logs the outcome.
 */
package com.norraVik.offlinefile.netdisk;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.offlinefile.OfflineFileMgr;

import org.json.JSONObject;

public class DeleteDirCmd extends NetDiskCmd {

    public static boolean deleteDir(CoService coService, OfflineFileMgr offlineFileMgr, FileInfo fileInfo) {
        DeleteDirCmd cmd = new DeleteDirCmd(coService, offlineFileMgr, fileInfo);
        return cmd.parseResult();
    }

    private DeleteDirCmd(CoService coService, OfflineFileMgr offlineFileMgr, FileInfo fileInfo) {
        super(coService, offlineFileMgr, "delDir");

        buildBaseRequest();
        addFileParams(fileInfo);
        appendParam("sessId", "0");
        trimTrailingAmp(); //去除结尾的&
    }

    private boolean parseResult() {
        // Non-null only when the session is valid, the HTTP status is 200, the body parses as
        // JSON, and code is 0 with success true; any of these failing gives false.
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
            Logger2.error("netDiskInfo", "wpOpt_delDir" + ", fail. " + errorDes);
        } else  {
            Logger2.info("netDiskInfo", "wpOpt_delDir" + ", " + errorDes);
        }

        return success;
    }
}
