/*
 * Moves one file to another directory on the net disk and reports the outcome as text: move
 * returns null on success and a localized failure message otherwise. The constructor sends file
 * name, id, source and destination directory ids and creation time, plus owner fields for PDL
 * files; parseResult reads the raw JSON, then maps known server codes to messages.
 */
package com.norraVik.offlinefile.netdisk;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.offlinefile.OfflineFileMgr;

import org.json.JSONObject;

public class MoveRequest extends NetDiskCmd {
    
    public static String move(OfflineFileMgr fileMgr, FileInfo src, int dstDirId) {
        MoveRequest cmd = new MoveRequest(fileMgr, src, dstDirId);
        return cmd.parseResult();
    }
    
    private MoveRequest(OfflineFileMgr fileMgr, FileInfo src, int dstDirId) {
        super(CoService.getInstance(), fileMgr, "move");
        buildBaseRequest();
        appendParam("fileName", src.fileName);
        appendParam("fileId", src.fileId);
        appendParam("srcDirID", String.valueOf(src.parentDirId));
        appendParam("dstDirId", String.valueOf(dstDirId));
        appendParam("createTime", String.valueOf(src.createTime));
        
        if (src.isPdl()) {
            appendParam("isPDL", "1");
            appendParam("PDL_UID", String.valueOf(src.pdlUid));
        }
    }
    
    private String parseResult() {
        JSONObject jSONObject = fetchRawJson();
        if (jSONObject == null) {
            Logger2.info("netDiskInfo", "WPMoveOpt sendOptRespond, fail. no json data.");
            return service.getString(R.string.move_fail);
        }
        
        // A missing code becomes Integer.MIN_VALUE, so a reply without it always counts as
        // failure.
        int code = jSONObject.optInt("code", Integer.MIN_VALUE);
        boolean success = jSONObject.optBoolean("success", false);
        Logger2.info("netDiskInfo", "WPMoveOpt,sendOptRespond, " + code + " , " + success);
        // Both conditions are needed: {"code":0} without success=true still falls through to the
        // generic move_fail message.
        if (code == 0 && success) {
            return null;
        }
        handleErrorCode(code);
        int strRes = R.string.move_fail;
        // e.g. code 99003 selects the move-to-self message; any unlisted code keeps move_fail.
        switch (code) {
            case 99001:
                strRes = R.string.move_fail_by_equal_name;
                break;
            case 99003:
                strRes = R.string.move_fail_by_move_to_self;
                break;
        }
        return service.getString(strRes);
    }
}
