/*
 * Renames one file on the net disk and reports the outcome as text: rename returns null on success
 * and a localized failure message otherwise. The request carries old and new names, file id,
 * parent directory id, creation time, a fixed sessId of 0 and PDL fields when needed; parseResult
 * reads the raw JSON and maps known codes to messages.
 */
package com.norraVik.offlinefile.netdisk;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.offlinefile.OfflineFileMgr;

import org.json.JSONObject;

public class RenameRequest extends NetDiskCmd {
    
    public static String rename(OfflineFileMgr fileMgr, String newName, FileInfo file) {
        RenameRequest cmd = new RenameRequest(fileMgr, newName, file);
        return cmd.parseResult();
    }
    
    private RenameRequest(OfflineFileMgr fileMgr, String newName, FileInfo file) {
        super(CoService.getInstance(), fileMgr, "rename");
        buildBaseRequest();
        appendParam("srcName", file.fileName);
        appendParam("dstName", newName);
        appendParam("fileId", file.fileId);
        appendParam("pDirId", "" + file.parentDirId);
        appendParam("createTime", "" + file.createTime);
        appendParam("sessId", "0");
        if (file.isPdl()) {
            appendParam("isPDL", "1");
            appendParam("PDL_UID", "" + file.pdlUid);
        }
    }
    
    private String parseResult() {
        JSONObject jSONObject = fetchRawJson();
        if (jSONObject == null) {
            Logger2.info("netDiskInfo", "wpOpt_rename, fail. no json data.");
            return service.getString(R.string.modify_fail);
        }
        
        // Missing code becomes Integer.MIN_VALUE and missing success becomes false, so either
        // absence counts as failure.
        int code = jSONObject.optInt("code", Integer.MIN_VALUE);
        boolean success = jSONObject.optBoolean("success", false);
        Logger2.info("netDiskInfo", "WPRenameOpt,sendOptRespond, " + code + " , " + success);
        if (code == 0 && success) {
            return null;
        }
        handleErrorCode(code);
        int strRes = R.string.modify_fail;
        // 99001 selects the equal-name message and 99002 the illegal-character message; any other
        // code, e.g. 5, keeps modify_fail.
        switch (code) {
            case 99001:
                strRes = R.string.rename_fail_by_equal_name;
                break;
            case 99002:
                strRes = R.string.rename_fail_by_illegal_char;
                break;
        }
        return service.getString(strRes);
    }
}
