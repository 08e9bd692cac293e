/*
 * Uploads one chunk held in a DownloadTask by POSTing its buffer to the UploadFile2 operation,
 * then reads the reply to update the task's offsets and state. upload runs prepareUpload and then
 * handleUploadResponse. The server code and the first returned FileItem are kept in fields for
 * reading afterwards.
 */
package com.norraVik.offlinefile.netdisk;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.model.DownloadTask;
import com.norraVik.offlinefile.model.FileItem;
import com.norraVik.offlinefile.parser.FileItemParser;

import java.util.List;

import org.json.JSONObject;

public class UploadFileCmd extends NetDiskCmd {
    private FileItem uploadFile = null; //上传成功后的文件对象
    private int resultCode = Integer.MIN_VALUE; //服务器返回的retcode

    public UploadFileCmd(CoService coService, OfflineFileMgr offlineFileMgr) {
        super(coService, offlineFileMgr, "UploadFile2");
    }

    public FileItem getUploadFile() {
        return uploadFile;
    }

    public int getResultCode() {
        return resultCode;
    }

    public boolean upload(DownloadTask task) {
        if (!prepareUpload(task)) {
            return false;
        }

        return handleUploadResponse(task);
    }

    /**
     * Sends nothing unless both logins succeed; the POST uses a 45 s timeout and session 0.
     */
    private boolean prepareUpload(DownloadTask task) {
        buildBaseRequest();
        addTaskParams(task);

        appendParam("sessId", "0");
        appendParam("checkFileInfo", "0");
        trimTrailingAmp(); //去除结尾的&
        if (isSessionValid()) {
            return fileMgr.webdiskLogin(false, 0)
                    && executePost(45000, task);
        }
        return false;
    }

    /**
     * Returns true when the task was updated from the reply, or when code 99001 arrives for a task
     * whose referer is not "2", which only marks it "1". A null reply, a rejected code, or a
     * message that is not three numbers gives false.
     */
    private boolean handleUploadResponse(DownloadTask task) {
        Object[] res = parseResponse();
        boolean handled = false;
        boolean needContinueUpload = false;
        boolean ok = (boolean) res[0];
        resultCode = (int) res[1];
        JSONObject json = (JSONObject) res[2];

        if (json == null) {
        } else {
            List<FileItem> data = FileItemParser.parseFileItems(json);
            if (data != null && data.size() > 0) {
                uploadFile = data.get(0);
            }

            // Code 99001 with referer "2" is treated as success and lets the local path be
            // replaced with the server's file name below.
            if (resultCode == 99001) {
                if ("2".equals(task.getReferer())) {
                    needContinueUpload = true;
                    ok = true;
                } else {
                    task.setReferer("1");
                    handled = true;
                }
            }

            if (!ok) {
            } else {
                // message holds three comma-separated numbers; the second becomes the offset and
                // the third the length. Example: "5,4096,77" with getStartTime() 10000 sets offset
                // 4096, length 77 and received size 5904.
                long[] offset = parseOffsets(json.optString("message"));

                if (offset == null) {
                } else {
                    task.setOffset(offset[1]);
                    task.setLength(offset[2]);
                    task.setReceivedSize(task.getStartTime() - task.getOffset());
                    task.setUrl("0");
                    if ("2".equals(task.getReferer())) {
                        if (!needContinueUpload || uploadFile == null) {
                        } else {
                            task.setLocalPath(uploadFile.getName());
                        }
                    } else if (task.isPaused()) {
                        task.setReferer("1");
                    } else {
                        task.setReferer("0");
                    }
                    // The retry count is reset only after a reply that moved the offsets.
                    task.setRetryCount(0);

                    handled = true;
                }
            }
        }

        return handled;
    }

    /**
     * Null for an empty string, a count of parts other than three, or any part that is not a long,
     * as in "1,2,x".
     */
    private long[] parseOffsets(String messageStr) {
        if (!TextUtils.isEmpty(messageStr)) {
            long[] offsets = null;
            String[] strs = messageStr.split(",");
            if (strs != null && strs.length == 3) {
                offsets = new long[3];
                try {
                    for (int i = 0; i < strs.length; ++i) {
                        offsets[i] = Long.parseLong(strs[i]);
                    }
                    return offsets;
                } catch (Exception ex) {
                    // 格式不正确时返回null
                }
            }
        }

        return null;

    }

}
