/*
 * Requests a download URL for one item through DownLoadOpt and passes the URL and outcome to the
 * background manager in onFinish.
 */
package com.norraVik.task.netdisk;

import android.content.Context;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.objmgr.background.NetdiskFileListBG;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.netdisk.DownLoadOpt;
import com.norraVik.offlinefile.netdisk.NetDiskCmd.FileInfo;

public class FileUrlTask extends OfflineTask
{
    private String keyId = "-1";
    private String url = null;

    public FileUrlTask(CoService service, NetdiskFileListBG backgroundMgr, OfflineFileMgr offlineMgr, String keyId)
    {
        super("getFileUrl_" + keyId, service, backgroundMgr, offlineMgr);

        this.keyId = keyId;
        Logger2.info("netDiskInfo", "TASK_getFileUrl, onCreate, keyID=" + this.keyId);
    }

    @Override
    public void executeTask()
    {
        // A "-1" key sends no request; url stays null and success is left untouched.
        if(!("-1".equals(this.keyId)))
            {
                TransferTask tfTask = this.backgroundMgr.getOrCreateItem(this.keyId);
                FileInfo fInfo = new FileInfo(tfTask);

                this.url = DownLoadOpt.downloadFile(this.service, this.offlineMgr, fInfo);
                // A null or empty URL counts as failure.
                this.success = !TextUtils.isEmpty(this.url);
            }
    }

    @Override
    public void onFinish(Context context)
    {
        // This is sent even when no request was made, with a null url.
        this.backgroundMgr.sendSetName(this.keyId, this.success, this.url);

        Logger2.info("netDiskInfo", "TASK_getFileUrl, onNotify, keyID=" + this.keyId + ", result=" + this.success + ", url=" + this.url);
    }
}
