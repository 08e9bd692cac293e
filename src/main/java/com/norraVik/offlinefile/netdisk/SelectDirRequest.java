/*
 * Sends the selDir command for directory pDirId with file-record parameters, an optional search
 * key and optional PDL owner fields, then parses the JSON reply into FileItem objects; null is
 * returned when no JSON arrives.
 */
package com.norraVik.offlinefile.netdisk;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.model.FileItem;
import com.norraVik.offlinefile.parser.FileItemParser;

import java.util.List;

import org.json.JSONObject;

public class SelectDirRequest extends NetDiskCmd {
    
    public static List<FileItem> selectDirs(CoService coService, OfflineFileMgr fileMgr, int pDirId, FileRecord fileRecord, String searchKey, boolean isPdl, int pdlUid) {
        // Each call builds and sends a new command; no state is kept between calls.
        return new SelectDirRequest(coService, fileMgr, pDirId, fileRecord, searchKey, isPdl, pdlUid).parseResult();
    }
    
    private SelectDirRequest(CoService coService, OfflineFileMgr fileMgr, int pDirId, FileRecord fileRecord, String searchKey, boolean isPdl, int pdlUid) {
        super(coService, fileMgr, "selDir");
        buildBaseRequest();
        // pDirId is appended before the file-record and optional parameters, so it comes first
        // after the base parameters.
        appendParam("pDirId", "" + pDirId);
        addFileIdParams(fileRecord);
        if (searchKey != null) {
            appendParam("searchKey", "" + searchKey);
        }
        // pdlUid is ignored when isPdl is false.
        if (isPdl) {
            appendParam("isPDL", "1");
            appendParam("PDL_UID", "" + pdlUid);
        }
        trimTrailingAmp();
    }
    
    private List<FileItem> parseResult() {
        JSONObject jSONObject = fetchJson();
        if (jSONObject == null) {
            Logger2.error("netDiskInfo", "wpOpt_selDir, fail. no json data.");
            return null;
        }
        Logger2.info("netDiskInfo", "wpOpt_selDir, ok. json=" + jSONObject.toString());
        return FileItemParser.parseFileItems(jSONObject);
    }
}
