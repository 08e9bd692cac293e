/*
 * Requests the album list from the net disk and turns the JSON reply into FileItem objects; fetch
 * builds a fresh command, appends the base parameters, trims the query, sends it once and parses.
 */
package com.norraVik.offlinefile.netdisk;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.model.FileItem;
import com.norraVik.offlinefile.parser.FileItemParser;

import java.util.List;

import org.json.JSONObject;

public class AlbumListRequest extends NetDiskCmd {
    
    public static List<FileItem> fetch(CoService coService, OfflineFileMgr fileMgr) {
        AlbumListRequest cmd = new AlbumListRequest(coService, fileMgr);
        return cmd.parseResult();
    }
    
    private AlbumListRequest(CoService coService, OfflineFileMgr fileMgr) {
        super(coService, fileMgr, "albumList");
        buildBaseRequest();
        trimTrailingAmp();
    }
    
    private List<FileItem> parseResult() {
        JSONObject jSONObject = fetchJson();
        // A missing JSON reply returns null, so callers must check for null before using the list.
        if (jSONObject == null) {
            Logger2.error("netDiskInfo", "wpOpt_albumList, fail. no json data.");
            return null;
        }
        Logger2.info("netDiskInfo", "wpOpt_albumList, ok. json=" + jSONObject.toString());
        return FileItemParser.parseFileItems(jSONObject);
    }
}
