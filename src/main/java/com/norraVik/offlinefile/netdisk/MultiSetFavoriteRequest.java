/*
 * Sets or clears the favorite flag on many files in one request and returns the ids the server
 * reports back. The constructor joins the ids into a comma list and sends setflag 1 or 0;
 * parseResult reads the message field and parseIds takes the leading number of each entry. null
 * means no JSON reply; an empty list means the message could not be parsed.
 */
package com.norraVik.offlinefile.netdisk;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.offlinefile.OfflineFileMgr;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class MultiSetFavoriteRequest extends NetDiskCmd {
    
    public static List<Long> setFavorites(CoService coService, OfflineFileMgr fileMgr, List<Long> fileIds, boolean favorite) {
        MultiSetFavoriteRequest cmd = new MultiSetFavoriteRequest(coService, fileMgr, fileIds, favorite);
        return cmd.parseResult();
    }
    
    private MultiSetFavoriteRequest(CoService coService, OfflineFileMgr fileMgr, List<Long> fileIds, boolean favorite) {
        super(coService, fileMgr, "MultiSetFavoriteFlag");
        buildBaseRequest();
        appendParam("fids", joinIds(fileIds));
        String str = "setflag";
        String str2 = favorite ? "1" : "0";
        appendParam(str, str2);
        trimTrailingAmp();
    }
    
    private List<Long> parseResult() {
        JSONObject jSONObject = fetchJson();
        if (jSONObject == null) {
            Logger2.error("netDiskInfo", "wpOpt_multiSetFavorite, fail. no json data.");
            return null;
        }
        Logger2.info("netDiskInfo", "wpOpt_multiSetFavorite, ok. json=" + jSONObject.toString());
        return parseIds(jSONObject.optString("message"));
    }
    
    private String joinIds(List<Long> ids) {
        // Null or empty input yields "", and the request is still sent with that empty fids value.
        if (ids == null || ids.size() == 0) {
            return "";
        }
        String str = "";
        // e.g. [4, 17, 9] becomes "4,17,9"; a comma goes before every id except the first.
        for (int i = 0; i < ids.size(); i++) {
            if (i == 0) {
                str = str + String.valueOf(ids.get(i));
            } else {
                str = str + "," + String.valueOf(ids.get(i));
            }
        }
        return str;
    }
    
    // Entries are separated by '|', each starting with "<id>:"; any malformed entry empties the result
    private List<Long> parseIds(String str) {
        List<Long> arrayList = new LinkedList<>();
        try {
            String[] str2 = str.split("\\|");
            int length = str2.length;
            int i = 0;
            while (i < length) {
                String str3 = str2[i];
                // With no message field optString gives "", whose single entry has no ':' so
                // indexOf is -1, substring throws and the list is cleared; "12:ok|15:ok" yields
                // [12, 15].
                arrayList.add(Long.valueOf(Long.parseLong(str3.substring(0, str3.indexOf(":")))));
                i++;
            }
        } catch (Exception e) {
            arrayList.clear();
        }
        return arrayList;
    }
}
