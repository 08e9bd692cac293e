/*
 * Requests the album picture list for one group from the net disk and returns it as TypeGroup
 * objects. The static entry builds the whole request URL in the constructor, then sends it and
 * parses the reply, returning null when no accepted JSON comes back.
 */
package com.norraVik.offlinefile.netdisk;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.model.TypeGroup;
import com.norraVik.offlinefile.parser.GroupItemParser;

import java.util.List;

import org.json.JSONObject;

public class AlbumPicListCmd extends NetDiskCmd {

    public static List<TypeGroup> fetchAlbumPics(CoService coService, OfflineFileMgr offlineFileMgr, int groupId, FileRecord fileRecord) {
        AlbumPicListCmd cmd = new AlbumPicListCmd(coService, offlineFileMgr, groupId, fileRecord);
        return cmd.parseResult();
    }

    private AlbumPicListCmd(CoService coService, OfflineFileMgr offlineFileMgr, int groupId, FileRecord fileRecord) {
        super(coService, offlineFileMgr, "albumPicList");
        buildBaseRequest();
        appendParam("grpId", groupId + "");
        addFileIdParams(fileRecord);
        trimTrailingAmp(); //去除结尾的&
    }

    /**
     * Null on any failure, since fetchJson already rejects replies whose code is not 0 or whose
     * success flag is false.
     */
    private List<TypeGroup> parseResult() {
        JSONObject json = fetchJson();
        List<TypeGroup> data = null;

        if (json == null) {
            Logger2.error("netDiskInfo", "wpOpt_albumPicList, fail. no json data.");
        } else {
            Logger2.info("netDiskInfo", "wpOpt_albumPicList, ok. json=" + json.toString());
            data = GroupItemParser.parseGroupItems(json);
        }

        return data;
    }
}
