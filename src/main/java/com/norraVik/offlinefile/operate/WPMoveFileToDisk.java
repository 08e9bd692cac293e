/*
 * Builds an ImMoveFileToDisk command that moves one file from a source user's directory into a
 * destination user's directory, sends it with the move timeout, and reduces the reply to its code.
 */
package com.norraVik.offlinefile.operate;

import com.norraVik.core.CoService;
import com.norraVik.offlinefile.OfflineFileMgr;

import org.json.JSONObject;

/**
 * 将一个云盘文件移动到另外一个用户的目录
 *
 */
public class WPMoveFileToDisk extends WPBaseOpt {
    public WPMoveFileToDisk(CoService _service, OfflineFileMgr _mgr) {
        super(_service, _mgr);
        setOptType("ImMoveFileToDisk");
    }

    /**
     * The directory IDs and the destination parent name are fixed. Size and create time are sent
     * as strings. The boolean comes straight from baseSendCmd.
     */
    public boolean sendMoveFileToDisk(String _destUid, String _srcUid, String _fileId,
        String _fileSize, String _filename, String _createTime) {
        setParam("destUid", _destUid);
        setParam("destDirID", "10001");

        setParam("srcUid", _srcUid);
        setParam("srcDirID", "10000");
        setParam("fileId", _fileId);
        setParam("fileSize", _fileSize);
        setParam("filename", _filename);
        setParam("createTime", _createTime);
        setParam("destParentName", "火星文件");

        return this.baseSendCmd(DEFAULT_MOVE_DIR_TIME_OUT);
    }

    @Override
    public Object[] response() {
        // Returns null when baseResponse yields no JSON. Otherwise it returns a one-element array
        // holding the code, which optString makes an empty string when absent.
        JSONObject _obj = this.baseResponse();
        if (_obj == null) {
            return null;
        } else {
            String _code = _obj.optString("code");
            return new Object[] {_code};
        }
    }
}
