/*
 * Downloads one remote file to local storage, with resume support. doWork first checks the login
 * state and refreshes the file record, which may stop the task by setting state. It then calls
 * downloadOnce up to four times; each attempt checks free space, fetches a download URL, and
 * streams into a persisted temporary path that is renamed to a final path on completion. The byte
 * offset reached is kept on the shared TransferTask record so a later run resumes from it.
 * onFinish maps success, state and resultCode onto the record's transfer state, saves it, may show
 * a notification and publishes the result.
 */
package com.norraVik.task.netdisk;

import android.content.Context;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.FileUtils;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.net.CcHttp;
import com.norraVik.net.DownloadCallback;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.objmgr.NotificationMgr;
import com.norraVik.objmgr.background.NetdiskFileListBG;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.model.FileItem;
import com.norraVik.offlinefile.netdisk.DownLoadOpt;
import com.norraVik.offlinefile.netdisk.GetFileInfoOpt;
import com.norraVik.offlinefile.netdisk.NetDiskCmd;

import java.io.File;

public class FileDownloadTask2 extends WpTransferTask {
    public FileDownloadTask2(CoService service, NetdiskFileListBG bGObjMgr, OfflineFileMgr netDiskMgr, String keyID) {

        super(buildTaskId(keyID, false), service, bGObjMgr, netDiskMgr);
        // The task does not start automatically. The record is given transfer state 1 and mode 0,
        // and a refresh is scheduled so the list shows the new values.
        this.setAutoStart(false);

        fileInfo = backgroundMgr.getOrCreateItem(keyID);
        fileInfo.setTransferState(1);
        fileInfo.setMode(0);
        backgroundMgr.scheduleRefresh(keyID);

        Logger2.info("netDiskInfo", "TASK_download, onCreate, keyID=" + keyID);
    }

    public static String buildTaskId(String keyID, boolean hasNetdiskPrefix) {
        String result = "download_";
        result = (hasNetdiskPrefix ? "netdisk_" : "") + result;
        result += keyID;
        return result;
    }

    /**
     * Set by the steps below: 1 when the file info or URL lookup fails, 2 when space runs short, 3
     * when the tick count check stops the task, 4 on a bad login state or a transfer error, and 5
     * when a transfer ends in a nonzero state other than 5.
     */
    int resultCode = 0;
    /**
     * Shared record of the file being downloaded. It carries the stored offset and the temporary
     * and final paths, and is saved to the store as they change.
     */
    TransferTask fileInfo = null;

    // working ==================================
    @Override
    protected void doWork() {
        this.success = false;

        if (!checkPreconditions()) {
            return;
        }

        fileInfo.setMode(1);
        backgroundMgr.scheduleRefresh(fileInfo.getKey());

        int times = 0;
        // Retries only while no attempt has succeeded and the task is still in state 0. A state
        // change from the callback's space check or from setState ends the loop early; failures
        // that leave state at 0 retry up to four attempts in total.
        while (!this.success && this.state == 0 && times < 4) {
            times++;
            downloadOnce();
            Logger2.info("netDiskInfo", "WPDownTask, onHandle, times=" + times + ", result=" + this.success + ", resultRet=" + resultCode);
        }
    }

    @Override
    public void onFinish(Context context) {
        if (this.success) {
            fileInfo.setPartIndex(TimeUtil.getElapsedSeconds());
            fileInfo.setTransferState(2);
            fileInfo.setPendingAction(false);
        } else if (state == 1 || resultCode == 2) {
            fileInfo.setTransferState(4);
        } else if (state == 2) {
            fileInfo.reset(false);
        } else if (state == 3) {
            return;// do nothing
        } else {
            fileInfo.setTransferState(3);
        }
        fileInfo.setPhase(resultCode);
        fileInfo.saveToStore();

        // Code 4 shows no notification; otherwise a notification appears only for transfer state 2
        // or 3.
        if (resultCode != 4) {
            TransferTask item = fileInfo;
            if (item.getTransferState() == 2 || item.getTransferState() == 3) {
                NotificationMgr.showFileDownloadNotify(this.service, item, success);
            }
        }

        Logger2.info("netDiskInfo", "TASK_download, onTaskNotify, keyID=" + fileInfo.getKey() + ", state=" + fileInfo.getTransferState() + ", result=" + this.success + ", resultRet=" + resultCode + ", taskState=" + this.state);
        fileInfo.setMode(-1);
        backgroundMgr.scheduleRefresh(fileInfo.getKey());
        backgroundMgr.sendSetOrder(fileInfo.getKey(), resultCode);
    }

    // internal ==================================
    boolean checkPreconditions() {
        // check
        final int networkType = service.getLoginStateManager().getCurrentStateId();
        // Only login state IDs 2 and 3 allow downloading; any other ID returns code 4 without
        // contacting the server.
        if (networkType != 3 && networkType != 2) {
            this.resultCode = 4;
            Logger2.info("netDiskInfo", "TASK_download, onHandle, keyID=" + fileInfo.getKey() + ", preCheck, net error.");
            return false;
        }

        // get file info
        NetDiskCmd.FileInfo fileInfo1 = new NetDiskCmd.FileInfo(fileInfo);
        FileItem file = GetFileInfoOpt.getFileInfo(service, this.offlineMgr, fileInfo1);
        if (file == null) {
            this.resultCode = 1;
            Logger2.info("netDiskInfo", "TASK_download, onHandle, keyID=" + fileInfo.getKey() + ", fail to getFileInfo.");
            return false;
        }

        // The record is rebuilt from server data before its tick count is checked. A count of 3
        // sets state 2 and a count of 1 sets state 1, both with code 3; onFinish turns these into
        // a reset or into transfer state 4.
        buildFileInfo(file, fileInfo.getStatusKey());
        if (fileInfo.getTickCount() == 3) {
            this.state = 2;
            this.resultCode = 3;
            Logger2.info("netDiskInfo", "TASK_download, onHandle, keyID=" + fileInfo.getKey() + ", trashFlagCheckFail, flag=" + fileInfo.getTickCount());
            return false;
        } else if (fileInfo.getTickCount() == 1) {
            this.state = 1;
            this.resultCode = 3;
            Logger2.info("netDiskInfo", "TASK_download, onHandle, keyID=" + fileInfo.getKey() + ", trashFlagCheckFail, flag=" + fileInfo.getTickCount());
            return false;
        }

        return true;
    }

    void downloadOnce() {
        // Reset so that each attempt reports only its own outcome.
        this.success = false;
        this.resultCode = 0;

        if (!hasEnoughSpace()) {
            this.resultCode = 2;
            return;// lack space fail
        }

        // get download url
        NetDiskCmd.FileInfo fileInfo1 = new NetDiskCmd.FileInfo(fileInfo);
        String dUrl = DownLoadOpt.downloadFile(this.service, this.offlineMgr, fileInfo1);
        if (TextUtils.isEmpty(dUrl)) {
            this.resultCode = 1;
            return;// get url fail
        }

        // prepare cache file
        String cachePath = getTmpPath();

        // start download file
        CcHttp.DownloadProgress downloadProgress = new CcHttp.DownloadProgress();
        downloadProgress.setTotal(fileInfo.getFileSize());
        // Starts from the offset saved on the record, so a retry or a later run continues the
        // partial temp file.
        downloadProgress.setOffset(fileInfo.getElapsedTime());

        DownloadCallback callback = new DownloadCallback() {
            private long lastTime = System.currentTimeMillis();

            @Override
            public boolean shouldContinue(long downloadSize, long totalSize) {
                if (state != 0) {
                    return false;
                }
                long currentTime = System.currentTimeMillis();
                // Progress work runs at most once a second. The speed sample is the bytes gained
                // since the last stored offset over the elapsed milliseconds. The new offset is
                // stored before the free-space recheck, which may set state 4 and code 2 to stop
                // the transfer.
                if (currentTime - lastTime >= 1000) {
                    long elapsedTime = currentTime - lastTime;
                    long speedSize = downloadSize - fileInfo.getElapsedTime();
                    lastTime = currentTime;
                    fileInfo.setElapsedTime(downloadSize);
                    fileInfo.updateSpeed(speedSize, elapsedTime);
                    fileInfo.updateProgressPercent(downloadSize, fileInfo.getFileSize());

                    backgroundMgr.scheduleRefresh(fileInfo.getKey());
                    if (!hasEnoughSpace()) {
                        state = 4;
                        resultCode = 2;
                    }

                    if (state != 0) {
                        return false;
                    }
                }
                return true;
            }
        };

        boolean downSuccess;
        try {
            Logger2.info("netDiskInfo", "TASK_download, handle, [" + downloadProgress.getOffset() + "/" + downloadProgress.getTotal() + "], tmpFilePath=" + cachePath + ", url=" + dUrl);
            downSuccess = CcHttp.resumableDownload(dUrl, cachePath, downloadProgress, callback, cancelFlag);
        } catch (Exception e) {
            e.printStackTrace();
            this.resultCode = 4;
            return;
        }

        if (downSuccess) {
            // update file
            fileInfo.setFullPath(null);
            fileInfo.setCachePath(null);
            fileInfo.setElapsedTime(0);

            String finalFilePath = getFinalPath();
            File file = new File(cachePath);
            File finalFile = new File(finalFilePath);
            file.renameTo(finalFile);

            this.success = true;
            this.resultCode = 0;
        } else {
            // The partial offset is saved so the next attempt resumes from it.
            fileInfo.setElapsedTime(downloadProgress.getOffset());
            fileInfo.saveToStore();

            // A code already set in this attempt, such as 2 from the space check, is kept.
            // Otherwise state 0 or 5 gives 4, and any other state gives 5.
            if (resultCode == 0) {
                if (state == 0 || state == 5) {
                    resultCode = 4;
                } else {
                    resultCode = 5;
                }
            }
        }
    }

    boolean hasEnoughSpace() {
        // Free space must cover the remaining bytes plus a 20 MiB reserve; e.g. a 100 MiB file
        // with 30 MiB done needs at least 90 MiB free. A negative remainder is treated as zero.
        long deltaSize = fileInfo.getFileSize() - fileInfo.getElapsedTime();
        if (deltaSize < 0) {
            deltaSize = 0;
        }
        long freeSize = service.getFileManager().getAvailableSize();
        return freeSize - 20 * 1024L * 1024L >= deltaSize;
    }

    String getTmpPath() {
        String cachePath = fileInfo.getCachePath();
        // A stored temp path is reused so resumed attempts continue the same file. Otherwise a
        // .ccTMP name in the U_DOWNLOAD directory is passed through uniqueFileName and saved
        // before any bytes arrive.
        if (TextUtils.isEmpty(cachePath)) {
            String fileDir = service.getFileManager().getPath("U_DOWNLOAD");
            String fileName = toLocalName(fileInfo.getFileName()) + ".ccTMP";
            fileName = FileUtils.uniqueFileName(fileDir, fileName);
            cachePath = new File(fileDir, fileName).getAbsolutePath();

            fileInfo.setCachePath(cachePath);
            fileInfo.saveToStore();
        }
        return cachePath;
    }

    String getFinalPath() {
        String fullPath = fileInfo.getFullPath();
        // Follows the same scheme as getTmpPath but without the suffix, and the chosen path is
        // stored on the record.
        if (TextUtils.isEmpty(fullPath)) {
            String fileDir = service.getFileManager().getPath("U_DOWNLOAD");
            String fileName = toLocalName(fileInfo.getFileName());
            fileName = FileUtils.uniqueFileName(fileDir, fileName);
            fullPath = new File(fileDir, fileName).getAbsolutePath();

            fileInfo.setFullPath(fullPath);
            fileInfo.saveToStore();
        }
        return fullPath;
    }

    /**
     * Keeps only the last path component of a remote name; e.g. "docs/a.txt" becomes "a.txt". A
     * bare "." or ".." gets an underscore prefix, giving "_..", and null is returned unchanged.
     */
    private static String toLocalName(String name) {
        if (name == null) {
            return name;
        }
        String base = new File(name).getName();
        if (".".equals(base) || "..".equals(base)) {
            return "_" + base;
        }
        return base;
    }

    @Override
    public void setState(int state) {
        // Entering state 1 switches the record to mode 2 and refreshes the list before the base
        // class applies the state.
        if (state == 1) {
            fileInfo.setMode(2);
            backgroundMgr.scheduleRefresh(fileInfo.getKey());
        }
        super.setState(state);
    }
}
