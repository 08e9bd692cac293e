/*
 * Downloads a short video message's file from a URL obtained through the net-disk download helper,
 * saves it under U_VIDEO, and records progress and outcome on the VideoMsg. reset() calls
 * downloadOnce() at most twice while the inherited state is 0 and space has not run out, then maps
 * the result and state to downState. Progress flows through a listener throttled to once a second
 * that updates the message's done size and percent and stops the transfer when free space runs
 * low. The code reads getCreateTime as the file size, getLastUpdateTime as bytes done and
 * getRetryCount as the percent.
 */
package com.norraVik.task;

import android.content.Context;
import android.text.TextUtils;

import com.norraVik.chatMsg.VideoMsg;
import com.norraVik.core.CoService;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.Logger2;
import com.norraVik.net.CcHttp;
import com.norraVik.net.DownloadCallback;
import com.norraVik.objmgr.background.ShortVideoListBg;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.netdisk.ImDownLoadFileOpt;
import com.norraVik.offlinefile.netdisk.NetDiskCmd;
import com.norraVik.task.taskMgr.StatefulTask;
import paths.PathUtils;

import java.io.File;
import java.io.IOException;

public class DownloadShortVideoTask extends StatefulTask {
    /**
     * Per-attempt snapshot of the message fields: the download reads fileId for logs, fileSize for
     * the progress total and curState for the URL request, and curState starts equal to the data
     * argument.
     */
    private static class VideoDownloadParams {
        String fileId;
        String fileName;
        int fileType;
        long fileSize;
        String filePath;
        String extra = "";
        int curState = 0;
        private int initialState;

        VideoDownloadParams(String fileId, String fileName, int fileType, long fileSize, String filePath, int data) {
            this.fileId = fileId;
            this.fileName = fileName;
            this.fileType = fileType;
            this.fileSize = fileSize;
            this.filePath = filePath;
            this.initialState = data;
            this.curState = data;
        }
    }

    // 可以用的属性
    private CoService service = null;
    /**
     * Background manager that is told about percent changes during the download and about the
     * final file state in onFinish.
     */
    private ShortVideoListBg backgroundObjMgr = null;
    private OfflineFileMgr offlineFileMgr = null;
    private VideoMsg videoMsg = null;

    // 中间变量
    private DownloadCallback downloadListener = null;
    /**
     * Base added to every progress offset; after a successful move it is set from the message's
     * stored done size.
     */
    private long downloadedBytes = 0;
    /**
     * Set by the listener when space runs short. It ends the retry loop and makes onFinish report
     * code 102.
     */
    private boolean cancelled = false;

    /**
     * Stays -1 until reset() maps an outcome; it is then 1 to 4, or -1 for a failure whose state
     * is not 0, 1 or 3.
     */
    private int downState = -1;


    public DownloadShortVideoTask(VideoMsg msg) {
        super("downShortVideo_" + msg.getMsgId());
        // This is a JVM-wide system property, so turning HTTP keep-alive off affects every
        // connection in the process, not only this task.
        System.setProperty("http.keepAlive", "false");

        this.service = CoService.getInstance();
        this.backgroundObjMgr = this.service.getObjectManager().getBgH();
        this.offlineFileMgr = this.service.getOfflineFileMgr();

        this.videoMsg = msg;
        Logger2.info("shortVideo",
                "CCDownloadShortVideoTask, nsID= " + msg.getChatType() + " keyId=" + msg.getMsgId()
                        + ", fileType= " + msg.getFileScale() + ", fileSize= " + msg.getCreateTime()
                        + ", fileDoneSize= " + msg.getLastUpdateTime());
    }

    @Override
    public void reset() {
        boolean result = false;

        // Starting at -1 with the bound "< 1" allows at most two calls: -1 goes to 0 for the first
        // call, 0 goes to 1 for the second, and then the loop stops.
        int retryCount = -1; // 重试次数
        while (!result && this.state == 0 && retryCount < 1 && !this.cancelled) {
            retryCount++;
            result = downloadOnce();
            Logger2.debug("shortVideo", "CCDownloadShortVideoTask, onHandle, result=" + result + ", state=" + this.state);
        }

        // Success gives 1. On failure, state 0 gives 3, state 1 gives 4 and state 3 gives 2.
        if (result) {
            this.downState = 1;
        } else {
            // 失败保存到上层
            switch (state) {
                case 0: {
                    this.downState = 3;
                    break;
                }
                case 1: {
                    this.downState = 4;
                    break;
                }
                case 3: {
                    this.downState = 2;
                    break;
                }
            }
        }
    }

    private boolean downloadOnce() {
        boolean ret = false;

        // 10000 becomes both initialState and curState, and curState is passed to downloadTmpFile
        // below.
        VideoDownloadParams params = new VideoDownloadParams(
                videoMsg.getContent(), videoMsg.getFilePath()
                , videoMsg.getProgress(), videoMsg.getCreateTime()
                , videoMsg.getFilePath(), 10000);
        do {
            if (state != 0) {
                break;
            }

            initListener();
            String parentDir = this.service.getFileManager().getPath("U_VIDEO");
            String fullPath = parentDir + this.videoMsg.getFilePath();
            // Both plain concatenation and PathUtils.combine are checked, so the name must stay
            // inside U_VIDEO however it is joined.
            if (!isUnderDir(parentDir, fullPath)
                    || !isUnderDir(parentDir, PathUtils.combine(parentDir, this.videoMsg.getFilePath()))) {
                Logger2.info("shortVideo",
                        "CCDownloadShortVideoTask, DOWN_OPT_END, "
                                + " fileID= " + params.fileId
                                + ", download fail reason: invalid file path.");
                break;
            }
            // The transfer writes to this combined path, whose parent directories buildSavePath
            // creates; the finished file is then moved to fullPath.
            String tmpName = buildSavePath(this.videoMsg.getFilePath(), parentDir);
            CcHttp.DownloadProgress progress = new CcHttp.DownloadProgress();
            progress.setTotal(params.fileSize);
            // Each attempt starts progress at offset 0 with the total set to the message's file
            // size.
            progress.setOffset(0);
            Logger2.info("shortVideo",
                    "CCDownloadShortVideoTask, DOWN_OPT_START, "
                            + " fileID= " + params.fileId + ", fileSize= " + params.fileSize);


            String downloadUrl = null;
            // 获取url
            NetDiskCmd.FileInfo fileInfo = new NetDiskCmd.FileInfo(
                    this.videoMsg.getContent(), this.videoMsg.getFilePath()
                    , this.videoMsg.getProgress(), this.videoMsg.getCreateTime());

            downloadUrl = ImDownLoadFileOpt.downloadTmpFile(this.service, this.offlineFileMgr
                    , this.videoMsg.getChatType(), params.curState, this.videoMsg.getSourceType() + ""
                    , 2, fileInfo);

            // An empty URL ends the attempt with ret still false, and nothing is written to the
            // message.
            if (TextUtils.isEmpty(downloadUrl)) {
                Logger2.info("shortVideo",
                        "CCDownloadShortVideoTask, DOWN_OPT_END, "
                                + " fileID= " + params.fileId
                                + ", download fail reason: get download url fail.");
            } else {
                Logger2.info("shortVideo", "CCDownloadShortVideoTask, getDownloadUrlFromWP, OK."
                        + " urlLen= " + downloadUrl.length() + ", downedSize= "
                        + progress.getOffset() + ", fileSize= " + progress.getTotal());

                // The do-while(false) lets each break below skip the caption update and the ret =
                // true.
                do {
                    try {
                        if (!CcHttp.resumableDownload(downloadUrl, tmpName, progress, this.downloadListener, cancelFlag)) {
                            Logger2.info("shortVideo",
                                    "CCDownloadShortVideoTask, CCHttp Download End, "
                                            + " fileID= " + params.fileId
                                            + ", fail. download fail reason : "
                                            + "CCHttp Download fail. result= " + this.downState);

                            // On failure the done size is saved as downloadedBytes + 10 + offset
                            // reached. For example, 0 + 10 + 4096 = 4106, the same formula the
                            // listener uses.
                            long doneSize = this.downloadedBytes + 10 + progress.getOffset();
                            this.videoMsg.setLastUpdateTime(doneSize);
                            this.videoMsg.register();
                            break;
                        } else {
                            Logger2.info("shortVideo",
                                    "CCDownloadShortVideoTask, CCHttp Download,OK."
                                            + " fileSize= " + progress.getTotal());
                            FileUtil3.moveFile(tmpName, fullPath);
                            // After the move, the base is taken from the done size the listener
                            // last stored, and the summary is cleared.
                            this.downloadedBytes = this.videoMsg.getLastUpdateTime();
                            this.videoMsg.setSummary("");
                            this.videoMsg.register();
                            Logger2.info("shortVideo",
                                    "CCDownloadShortVideoTask, CCHttp Download End, "
                                            + " fileID= " + params.fileId + ", OK.");
                        }

                        // An InterruptedException from this sleep lands in the catch below and
                        // counts as a failed attempt even though the file was already moved.
                        Thread.sleep(300);

                    } catch (Exception e) {
                        Logger2.error("errorPoint", e);
                        Logger2.info("shortVideo",
                                "CCDownloadShortVideoTask, DOWN_OPT_END, "
                                        + " fileID=" + params.fileId
                                        + ", fail. download fail reason : Exception_" + e.getMessage());
                        long doneSize = this.downloadedBytes + 10 + progress.getOffset();
                        this.videoMsg.setLastUpdateTime(doneSize);
                        this.videoMsg.register();
                        break;
                    }

                    // The final path is recorded in the caption only after a successful move.
                    this.videoMsg.setCaption(fullPath);
                    this.videoMsg.register();

                    ret = true;
                } while (false);
            }
        } while (false);

        return ret;
    }

    private void initListener() {
        // The listener is built once and reused by both attempts, so its lastTickTime carries
        // across them.
        if (this.downloadListener == null) {
            this.downloadListener = new DownloadCallback() {
                private long lastTickTime = System.currentTimeMillis();

                @Override
                public boolean shouldContinue(long done, long total) {
                    boolean back = false;

                    // 每秒最多更新一次进度
                    if (shouldUpdate()) {
                        long nowDone = DownloadShortVideoTask.this.downloadedBytes + 10 + done;
                        // Percent is 100 × nowDone / file size, capped at 100. For example, a base
                        // of 0, done = 490 and a size of 1000 give nowDone 500 and a percent of
                        // 50.
                        int curPercent = (int) ((100 * nowDone) / videoMsg.getCreateTime());
                        if (curPercent >= 100) {
                            curPercent = 100;
                        }

                        Logger2.verbose("dev " + "CCDownloadShortVideoTask onProcess curPercent=" + curPercent);
                        DownloadShortVideoTask.this.videoMsg.setLastUpdateTime(nowDone);
                        boolean depChange = false;
                        // The change is notified only when the percent differs from the stored
                        // one, so there is at most one notification per second and only on a new
                        // value.
                        if (DownloadShortVideoTask.this.videoMsg.getRetryCount() != curPercent) {
                            depChange = true;
                        }

                        DownloadShortVideoTask.this.videoMsg.setRetryCount(curPercent);
                        if (depChange) {
                            DownloadShortVideoTask.this.backgroundObjMgr.notifyMsgChanged(videoMsg);
                        }

                        // 检测容量是否够的
                        if (!hasEnoughSpace()) {
                            // Low space marks the task cancelled and returns false at once,
                            // skipping the state check below.
                            DownloadShortVideoTask.this.cancelled = true;
                            return back;
                        }
                    }

                    // 验证状态
                    if (DownloadShortVideoTask.this.state != 0) {
                        back = false;
                    } else {
                        back = true;
                    }
                    return back;
                }

                boolean shouldUpdate() {
                    long now = System.currentTimeMillis();
                    // The first call within a second of the listener's creation returns false,
                    // because lastTickTime starts at creation time.
                    if (now - lastTickTime < 1000) {
                        return false;
                    }

                    lastTickTime = now;
                    return true;
                }
            };
        }
    }

    private static boolean isUnderDir(String baseDir, String path) {
        if (baseDir == null || path == null) {
            return false;
        }
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns "" for a null or empty name. A null parentDir falls back to U_VIDEO, and the
     * directory part before the last "/" is created.
     */
    private String buildSavePath(String fileName, String parentDir) {
        String fullPath = "";
        do {
            if (fileName == null || fileName.equals("")) {
                break;
            }

            fullPath = parentDir;
            if (fullPath == null) {
                fullPath = this.service.getFileManager().getPath("U_VIDEO");
            }

            fullPath = PathUtils.combine(fullPath, fileName);
            File fTmp = new File(fullPath.substring(0, fullPath.lastIndexOf("/")));
            fTmp.mkdirs();
        } while (false);

        return fullPath;
    }

    /* 更新UI等操作 */
    @Override
    public void onFinish(Context context) {
        Logger2.info("shortVideo",
                "CCDownloadShortVideoTask, onTaskFinishNotify, nsID= " + this.videoMsg.getChatType()
                        + ", keyId=" + videoMsg.getMsgId()
                        + ", result= " + this.downState
                        + ", state= " + this.videoMsg.getContentType()
                        + ", fileSize= " + this.videoMsg.getCreateTime()
                        + ", fileSizeStr= " + this.videoMsg.getExtra());

        // downState is stored as the message's content type and registered before any
        // notification.
        this.videoMsg.setContentType(this.downState);
        this.videoMsg.register();

        // State 3 skips both notifications. Otherwise the file state carries 102 when the task was
        // cancelled for lack of space, and 0 in all other cases.
        if (this.state != 3) {
            this.backgroundObjMgr.notifyMsgChanged(this.videoMsg);
            this.backgroundObjMgr.notifyFileState(this.videoMsg, true,
                    this.cancelled ? 102 : 0);
        }

        Logger2.wtf("shortVideo", "CCDownloadShortVideoTask, onTaskFinishNotify, notify"
                + ", shortVideoFile= " + this.videoMsg.getFilePath()
                + ", downState= " + this.downState);
    }


    public long getRemainingSize() {
        long remainingSize = this.videoMsg.getCreateTime() - this.videoMsg.getLastUpdateTime();
        // Remaining bytes are file size minus done size, floored at 0.
        return remainingSize >= 0 ? remainingSize : 0;
    }

    // 是否还有足够的空间
    private boolean hasEnoughSpace() {
        // A 20 MiB reserve (20 × 1024 × 1024) is kept. For example, 100 MiB free leaves 80 MiB,
        // which fails against 90 MiB remaining.
        long remainingSize = this.service.getFileManager().getAvailableSize() - 20971520L;
        return remainingSize >= 0 && remainingSize > getRemainingSize();
    }
}
