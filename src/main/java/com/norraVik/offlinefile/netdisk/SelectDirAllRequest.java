/*
 * Sends the SelectDirAll command using values held on a TransferTask and parses the JSON reply
 * into FileItem objects, or returns null when no JSON arrives.
 */
package com.norraVik.offlinefile.netdisk;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.model.FileItem;
import com.norraVik.offlinefile.parser.FileItemParser;

import java.util.List;

import org.json.JSONObject;

public class SelectDirAllRequest extends NetDiskCmd {
    
    public static List<FileItem> selectDirAll(CoService coService, OfflineFileMgr fileMgr, TransferTask task) {
        SelectDirAllRequest cmd = new SelectDirAllRequest(coService, fileMgr, task);
        return cmd.parseResult();
    }
    
    private SelectDirAllRequest(CoService coService, OfflineFileMgr fileMgr, TransferTask task) {
        super(coService, fileMgr, "SelectDirAll");
        buildBaseRequest();
        // The parent directory id sent is whatever task.getPriority returns; a value of 12 sends
        // pDirId as "12".
        appendParam("pDirId", "" + task.getPriority());
        
        // isAutoStart decides whether the PDL fields go out, and getOrder supplies the PDL_UID
        // value.
        if (task.isAutoStart()) {
            appendParam("isPDL", "1");
            appendParam("PDL_UID", "" + task.getOrder());
        }
        trimTrailingAmp();
    }
    
    private List<FileItem> parseResult() {
        JSONObject jSONObject = fetchJson();
        // null, not an empty list, marks a missing reply.
        if (jSONObject == null) {
            Logger2.error("netDiskInfo", "wpOpt_selectDirAll, fail. no json data.");
            return null;
        }
        Logger2.info("netDiskInfo", "wpOpt_selectDirAll, ok. json=" + jSONObject.toString());
        return FileItemParser.parseFileItems(jSONObject);
    }
}
