/*
 * Sends the readUser command with parameters from the file record, an optional search key and, for
 * PDL entries, the PDL owner uid, then parses the JSON reply into FileItem objects, returning null
 * when no JSON arrives.
 */
package com.norraVik.offlinefile.netdisk;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.model.FileItem;
import com.norraVik.offlinefile.parser.FileItemParser;

import java.util.List;

import org.json.JSONObject;

public class ReadUserRequest extends NetDiskCmd {
    
    public static List<FileItem> readUsers(CoService coService, OfflineFileMgr fileMgr, FileRecord fileRecord, boolean isPdl, int pdlUid, String searchKey) {
        ReadUserRequest cmd = new ReadUserRequest(coService, fileMgr, fileRecord, isPdl, pdlUid, searchKey);
        return cmd.parseResult();
    }
    
    private ReadUserRequest(CoService coService, OfflineFileMgr fileMgr, FileRecord fileRecord, boolean isPdl, int pdlUid, String searchKey) {
        super(coService, fileMgr, "readUser");
        buildBaseRequest();
        addFileIdParams(fileRecord);
        
        // A null key leaves searchKey out; any other value, even "", is appended.
        if (searchKey != null) {
            appendParam("searchKey", "" + searchKey);
        }
        
        // pdlUid is sent only when isPdl is true; e.g. isPdl false with pdlUid 42 sends neither
        // isPDL nor PDL_UID.
        if (isPdl) {
            appendParam("isPDL", "1");
            appendParam("PDL_UID", "" + pdlUid);
        }
        trimTrailingAmp();
    }
    
    private List<FileItem> parseResult() {
        JSONObject jSONObject = fetchJson();
        if (jSONObject == null) {
            Logger2.error("netDiskInfo", "wpOpt_readUser, fail. no json data.");
            return null;
        }
        Logger2.info("netDiskInfo", "wpOpt_readUser, ok. json=" + jSONObject.toString());
        return FileItemParser.parseFileItems(jSONObject);
    }
}
