/*
 * Fills a netdisk download by copying a local cached file instead of fetching it over the network.
 * It reuses DownloadTask's flow: the base checks run first, then the source path is validated, the
 * copy writes into the cache path while reporting progress through the shared shouldContinue
 * throttle, and the base class renames the result into place. If the source file is missing,
 * onFinish queues a FileDownloadTask2 on the transfer task manager instead of recording a failure.
 */
package com.norraVik.task.netdisk;

import android.content.Context;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.LongPairPredicate;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.background.NetdiskFileListBG;
import com.norraVik.offlinefile.OfflineFileMgr;

import java.io.File;

/**
 * 离线文件(网盘)拷贝任务
 *
 */

public class CopyTask extends DownloadTask {
    private String sourcePath = null;

    public CopyTask(CoService _service, NetdiskFileListBG bgListMgr, OfflineFileMgr offlineFileMgr,
                    String _keyID, String _path) {
        super(_service, bgListMgr, offlineFileMgr, _keyID, "copy");
        sourcePath = _path;
        maxTimes = 1;
    }

    @Override
    protected boolean checkPreconditions(){
        if(super.checkPreconditions() == false){
            return false;
        }
        // Result code 6 marks a missing or unusable source; doWork keeps it because it only
        // replaces a zero code with 5, and onFinish uses it to pick the fallback.
        if(TextUtils.isEmpty(sourcePath)) {
            resultCode = 6;
            Logger2.info("netDiskInfo", "TASK_download-" + type + ", onHandle"
                    + ", keyID=" + fileInfo.getKey() + ", cache filepath is empty.");
            return false;
        } else {
            File cacheFile = new File(sourcePath);
            if(cacheFile.exists() == false || cacheFile.isDirectory()){
                resultCode = 6;
                Logger2.info("netDiskInfo", "TASK_download-" + type + ", onHandle"
                        + ", keyID=" + fileInfo.getKey() + ", fail. invalid/inexist filePath.");
                return false;
            }
        }
        return true;
    }


    @Override
    protected void performDownload(){

        String tmpPath = resolvePath(true, true);
        // 若文件大小为零，则创建文件后直接返回
        if(fileInfo.getFileSize() == 0){
            success = new File(tmpPath).exists();
            return;
        }

        // 执行文件copy
        setProgressListener(new ProgressCallback() {
            @Override
            public boolean onProgress(long _curCount, long _maxCount, long _timeCost) {
                fileInfo.updateSpeed(_curCount - fileInfo.getElapsedTime(), _timeCost);
                fileInfo.setElapsedTime(_curCount);
                fileInfo.updateProgressPercent(_curCount, _maxCount);
                backgroundMgr.scheduleRefresh(fileInfo.getKey());
                return true;
            }
        });

        LongPairPredicate callback = new LongPairPredicate(){
            @Override
            public boolean test(long _curCount, long _maxCount) {
                return shouldContinue(_curCount, _maxCount);
            }
        };

        startTimer();
        // The stored byte offset is passed as the starting count, and the callback returns false
        // once the task leaves state 0.
        success = FileUtil3.copyFileWithProgress(sourcePath, tmpPath, fileInfo.getElapsedTime(), true, callback);
    }



    @Override
    public void onFinish(Context context){
        // Code 6 can only come from a failed source check here, since every attempt resets
        // resultCode to 0; all other outcomes go through the base finish logic.
        if (success == false && state == 0
                && resultCode == 6){
            Logger2.info("netDiskInfo", "TASK_download-" + type + ", onTaskNotify"
                    + ", keyID=" + fileInfo.getKey() + ", no file. add real download task.");
            service.getWpTransferTaskMgr().addTask(new FileDownloadTask2(service, backgroundMgr
                    , offlineMgr, fileInfo.getKey()));
        } else {
            super.onFinish(service);
        }
    }
}
