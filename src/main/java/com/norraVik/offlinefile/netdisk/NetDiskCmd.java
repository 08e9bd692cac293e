/*
 * Adds net-disk request building and reply checking on top of HttpCmdCore for the command classes.
 * A subclass constructor calls buildBaseRequest, which logs in and starts a function.aspx URL with
 * the operation name and client fields. It then appends its own parameters through the add*Params
 * helpers and trims the last '&'. fetchJson, fetchRawJson or parseResponse then read the reply,
 * differing in which codes count as success, and certain error codes invalidate the stored login.
 */
package com.norraVik.offlinefile.netdisk;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ValueUtil;
import com.norraVik.misc.VersionUtils;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.model.DownloadTask;

import android.text.TextUtils;

import org.json.JSONObject;

public class NetDiskCmd extends BaseHttpCmd {
    //当前服务器执行的网盘命令
    private String optName = null;
    //执行命令的会话索引
    private int sessionId = 0;

    /**
     * Default 5000 ms GET timeout used by sendRequest unless setTimeout changes it.
     */
    private int requestTimeoutMs = 5000;
    /**
     * Set by the login check in buildBaseRequest; sendRequest refuses to send while it is false.
     */
    private boolean sessionValid = false;

    NetDiskCmd(CoService coService, OfflineFileMgr offlineFileMgr, String optName) {
        super(coService, offlineFileMgr);
        this.optName = optName;
        requestTimeoutMs = 5000;
    }

    void setTimeout(int timeoutMs) {
        this.requestTimeoutMs = timeoutMs;
    }

    /**
     * Must be called before buildBaseRequest, which reads sessionId for the login and the key
     * parameter.
     */
    void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * The result of webdiskLogin decides whether the key parameter is sent. The fixed ver, keyver
     * and terminal fields and the app version follow, each ending in '&' so later appends continue
     * the query.
     */
    void buildBaseRequest() {
        sessionValid = fileMgr.webdiskLogin(false, sessionId);
        buildUrl("function.aspx", sessionId);
        ensureQueryStart();
        appendParam("o", optName);
        if (sessionValid) {
            appendParam("key", fileMgr.getLoginInfo().getMessage(sessionId));
        }
        appendParam("ver", "0");
        appendParam("keyver", "0");
        appendParam("terminal", "android");
        appendParam("v", VersionUtils.getVersionName(service));
    }

    boolean isSessionValid() {
        return sessionValid;
    }

    /**
     * Null fileId or fileName are skipped by appendParam, while createTime is always sent. The -1
     * defaults hide optional fields: dirId only when above 0, pDirId and fileSize only when 0 or
     * more. Example: new FileInfo(id, name, t, 10) sends fileId, fileName, createTime and
     * fileSize=10 only.
     */
    void addFileParams(FileInfo fileInfo) {
        if (fileInfo != null) {
            appendParam("fileId", fileInfo.fileId);
            appendParam("fileName", fileInfo.fileName);
            appendParam("createTime", "" + fileInfo.createTime);

            if (fileInfo.dirId > 0) {
                appendParam("dirId", "" + fileInfo.dirId);
            }

            if (fileInfo.parentDirId >= 0) {
                appendParam("pDirId", "" + fileInfo.parentDirId);
            }

            if (fileInfo.fileSize >= 0) {
                appendParam("fileSize", "" + fileInfo.fileSize);
            }

            if (fileInfo.isPdl()) {
                appendParam("isPDL", "1");
                appendParam("PDL_UID", "" + fileInfo.pdlUid);
            }
            if (fileInfo.prevOff) {
                appendParam("prevOff", "1");
            }
        }
    }

    /**
     * Sends all four record fields; a default FileRecord sends fid=0, fcreateTime=0, freqNum=50,
     * fType=1.
     */
    void addFileIdParams(FileRecord fileRecord) {
        if (fileRecord != null) {
            appendParam("fid", fileRecord.id + "");
            appendParam("fcreateTime", fileRecord.createTime + "");
            appendParam("freqNum", fileRecord.freqNum + "");
            appendParam("fType", fileRecord.fileType + "");
        }
    }

    /**
     * Maps DownloadTask accessors onto the server's field names as they stand, for example
     * getTempPath to both pDirId and hDirId and getBufferOffset to bufLen. recvType and recvId are
     * sent only when non-empty, and isPDL with PDL_UID only for a paused task.
     */
    void addTaskParams(DownloadTask task) {
        if (task != null) {
            appendParam("pDirId", task.getTempPath() + "");
            appendParam("hDirId", task.getTempPath() + "");
            appendParam("fileName", task.getLocalPath());
            appendParam("fileSize", task.getStartTime() + "");
            appendParam("md5", task.getMd5());
            appendParam("sha1", task.getSha1());
            appendParam("bufLen", task.getBufferOffset() + "");
            appendParam("llStartPos", task.getOffset() + "");
            appendParam("createTime", task.getLength() + "");
            appendParam("compress", task.getUrl() + "");
            appendParam("flag", task.getReferer() + "");
            appendParam("setOffFileState", task.getRetryCount() + "");

            if (!TextUtils.isEmpty(task.getOwnerUid())) {
                appendParam("recvType", task.getOwnerUid() + "");
            }

            if (!TextUtils.isEmpty(task.getOwnerName())) {
                appendParam("recvId", task.getOwnerName() + "");
            }

            if (task.isPaused()) {
                appendParam("isPDL", "1");
                appendParam("PDL_UID", task.getErrorCode() + "");
            }
        }
    }

    /**
     * Uses the overriding readJson, so the result is null unless code is 0 and success is true.
     */
    JSONObject fetchJson() {
        return sendRequest() ? readJson() : null;
    }

    /**
     * Skips the code check so callers such as CreateDirCmd can accept other codes themselves.
     */
    JSONObject fetchRawJson() {
        return sendRequest() ? super.readJson() : null;
    }

    /**
     * Both the earlier login result and a fresh webdiskLogin call must be true; false means no
     * request was sent or the GET did not get a 200 reply.
     */
    boolean sendRequest() {
        if (!sessionValid || !fileMgr.webdiskLogin(false, sessionId)) {
            return false;
        }

        Logger2.info("netDiskInfo", "WPBaseOpt, send, url=" + this.url);
        return executeGet(requestTimeoutMs, null);
    }

    /**
     * Returns {ok, code, json}, where ok needs code 0 or 1001 and success true. It only reads, so
     * the request must already be out, as after executePost; missing JSON leaves {false,
     * Integer.MIN_VALUE, null}. Unlike readJson it never calls handleErrorCode.
     */
    Object[] parseResponse() {
        Object[] res = { false, Integer.MIN_VALUE, null }; //ok, code, json

        JSONObject json = super.readJson();
        if (json != null) {
            int ret = json.optInt("code", Integer.MIN_VALUE);
            boolean success = json.optBoolean("success", false);

            res[0] = (ret == 0 || ret == 1001) && success;
            res[1] = ret;
            res[2] = json;

        }

        return res;
    }

    /**
     * 读取返回的json数据。适用于服务器返回json数据时。
     */
    @Override
    protected JSONObject readJson() {
        JSONObject json = super.readJson();
        JSONObject rightJson = null;

        if (json != null) {
            int ret = json.optInt("code", Integer.MIN_VALUE);
            boolean success = json.optBoolean("success", false);

            // Example: {"code":0,"success":false} fails here and goes to handleErrorCode(0), which
            // changes nothing.
            if (!(ret == 0 && success)) {
                handleErrorCode(ret);
            } else {
                rightJson = json;
            }
        }

        return rightJson;
    }

    /**
     * Only these four codes invalidate the login; all others are ignored here.
     */
    void handleErrorCode(int errorCode) {
        if (ValueUtil.contains(errorCode,
                66006,
                66008,
                66009,
                66011)) {
            fileMgr.getLoginInfo().invalidate(false);
        }
    }

    /**
     * The default constructor sets freqNum to 50, overriding the field initializer of 0.
     */
    public static class FileRecord {
        long id = 0;
        int createTime = 0;
        public int freqNum = 0;
        int fileType = 1;

        public FileRecord() {
            id = 0;
            createTime = 0;
            freqNum = 50;
            fileType = 1;
        }

        public FileRecord(long id, int createTime, int freqNum, int fileType) {
            this.id = id;
            this.createTime = createTime;
            this.freqNum = freqNum;
            this.fileType = fileType;
        }
    }

    public static class FileInfo {
        String fileId = null;
        String fileName = null;
        int createTime = 0;
        long fileSize = -1;
        int dirId = -1; //目录id
        int parentDirId = -1; //父目录id
        private boolean isPdl = false;
        int pdlUid = -1;
        public boolean prevOff = false;

        public int sortIndex = -1;

        /**
         * Fields come from TransferTask accessors as they stand: saveDir is the file id, priority
         * the directory id, status the parent id, order the PDL uid, and autoStart the PDL flag.
         */
        public FileInfo(TransferTask task) {
            this.fileSize = task.getFileSize();
            this.fileId = task.getSaveDir();
            this.fileName = task.getFileName();
            //TransferTask 的retryCount 为上传文件对应的createTime
            this.createTime = task.getRetryCount();
            this.dirId = task.getPriority();
            this.parentDirId = task.getStatus();
            this.isPdl = task.isAutoStart();
            this.pdlUid = task.getOrder();

        }

        public FileInfo(String fileId, String fileName, int createTime, long fileSize) {
            this.fileId = fileId;
            this.fileName = fileName;
            this.createTime = createTime;
            this.fileSize = fileSize;
        }

        public FileInfo(String fileId, String fileName, int createTime, long fileSize, int parentDirId) {
            this.fileId = fileId;
            this.fileName = fileName;
            this.createTime = createTime;
            this.fileSize = fileSize;
            this.parentDirId = parentDirId;
        }

        boolean isPdl() {
            return this.isPdl;
        }

    }
}
