/*
 * Sends the readUserFavorite command with parameters from the file record and an optional search
 * key, then parses the JSON reply into FileItem objects; null is returned when no JSON arrives.
 */
package com.norraVik.offlinefile.netdisk;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.model.FileItem;
import com.norraVik.offlinefile.parser.FileItemParser;

import java.util.List;

import org.json.JSONObject;

public class ReadUserFavoriteRequest extends NetDiskCmd {
    
    public static List<FileItem> readFavorites(CoService coService, OfflineFileMgr fileMgr, FileRecord fileRecord, String searchKey) {
        ReadUserFavoriteRequest cmd = new ReadUserFavoriteRequest(coService, fileMgr, fileRecord, searchKey);
        return cmd.parseResult();
    }
    
    private ReadUserFavoriteRequest(CoService coService, OfflineFileMgr fileMgr, FileRecord fileRecord, String searchKey) {
        super(coService, fileMgr, "readUserFavorite");
        buildBaseRequest();
        addFileIdParams(fileRecord);
        
        // A null key leaves searchKey out; any other value, even "", is appended.
        if (searchKey != null) {
            appendParam("searchKey", "" + searchKey);
        }
        // Runs after the last optional parameter, whichever branches were taken.
        trimTrailingAmp();
    }
    
    private List<FileItem> parseResult() {
        JSONObject jSONObject = fetchJson();
        if (jSONObject == null) {
            Logger2.error("netDiskInfo", "wpOpt_readUserFavorite, fail. no json data.");
            return null;
        }
        Logger2.info("netDiskInfo", "wpOpt_readUserFavorite, ok. json=" + jSONObject.toString());
        return FileItemParser.parseFileItems(jSONObject);
    }
}
