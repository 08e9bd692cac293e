/*
 * Creates a directory under a given parent on the net disk and returns the server code with the
 * new directory's FileItem. The constructor builds the whole query, and parseResult sends it and
 * checks the reply itself rather than using the stricter shared check in NetDiskCmd.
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

public class CreateDirCmd extends NetDiskCmd {

    /**
     * 执行createDir操作
     * @param parentInfo  上传目标目录的信息
     * @param dirName  需要上传的本地目录名
     */
    public static Object[] createDir(CoService coService, OfflineFileMgr offlineFileMgr, TransferTask parentInfo, String dirName) {
        CreateDirCmd cmd = new CreateDirCmd(coService, offlineFileMgr, parentInfo, dirName);
        return cmd.parseResult();
    }

    private CreateDirCmd(CoService coService, OfflineFileMgr offlineFileMgr, TransferTask parentInfo, String dirName) {
        super(coService, offlineFileMgr, "CreateDir");

        buildBaseRequest();
        // The parent directory id is read from the task's priority field and, when the task is
        // auto-start, PDL_UID from its order field.
        appendParam("pDirId", "" + (parentInfo).getPriority());
        appendParam("dirName", dirName);
        if ((parentInfo).isAutoStart()) {
            appendParam("isPDL", "1");
            appendParam("PDL_UID", "" + (parentInfo).getOrder());
        }
        trimTrailingAmp(); //去除结尾的&
    }

    private Object[] parseResult() {
        // Raw JSON is needed because code 99001 counts as success here, while NetDiskCmd.readJson
        // accepts only code 0.
        JSONObject json = fetchRawJson();
        Object[] res = null;

        if (json == null) {
            Logger2.info("netDiskInfo", "wpOpt_createDir, fail. no json data.");
        } else {
            int ret = json.optInt("code", Integer.MIN_VALUE);
            boolean success = json.optBoolean("success", false);
            boolean statusOK = ( ret == 0 || ret == 99001) && success;

            if (!statusOK) {
                // Invalidates the stored login when the code is one of those listed in
                // handleErrorCode.
                handleErrorCode(ret);
            } else {
                List<FileItem> data = FileItemParser.parseFileItems(json);
                if (data == null || data.size() == 0) {
                    Logger2.info("netDiskInfo", "wpOpt_createDir, fail. no data return. json=" + json);
                } else {
                    Logger2.info("netDiskInfo", "wpOpt_createDir, ok. json=" + json);
                    // Only the first parsed item is returned; a reply with no items yields null
                    // even when the code is accepted.
                    res = new Object[]{ret, data.get(0)};
                }
            }
        }

        return res;
    }
}
