/*
 * Sends the selectTypeGrp command with a type flag, file-record parameters and an optional search
 * key, then turns the JSON reply into TypeGroup objects through GroupItemParser; null is returned
 * when no JSON arrives.
 */
package com.norraVik.offlinefile.netdisk;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.model.TypeGroup;
import com.norraVik.offlinefile.parser.GroupItemParser;

import java.util.List;

import org.json.JSONObject;

public class SelectTypeGroupRequest extends NetDiskCmd {
    
    public static List<TypeGroup> selectTypeGroups(CoService coService, OfflineFileMgr fileMgr, int typeFlag, FileRecord fileRecord, String searchKey) {
        return new SelectTypeGroupRequest(coService, fileMgr, typeFlag, fileRecord, searchKey).parseResult();
    }
    
    private SelectTypeGroupRequest(CoService coService, OfflineFileMgr fileMgr, int typeFlag, FileRecord fileRecord, String searchKey) {
        super(coService, fileMgr, "selectTypeGrp");
        buildBaseRequest();
        // The int flag is sent as its decimal text, e.g. 3 becomes "3".
        appendParam("selTypeFlag", "" + typeFlag);
        addFileIdParams(fileRecord);
        
        // A null key leaves searchKey out; any other value, even "", is appended.
        if (searchKey != null) {
            appendParam("searchKey", "" + searchKey);
        }
        trimTrailingAmp();
    }
    
    private List<TypeGroup> parseResult() {
        JSONObject jSONObject = fetchJson();
        // Callers need a null check: this branch returns before any parsing.
        if (jSONObject == null) {
            Logger2.error("netDiskInfo", "wpOpt_selectTypeGrp, fail. no json data.");
            return null;
        }
        Logger2.info("netDiskInfo", "wpOpt_selectTypeGrp, ok. json=" + jSONObject.toString());
        return GroupItemParser.parseGroupItems(jSONObject);
    }
}
