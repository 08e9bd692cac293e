/*
 * Gets a share source id for one item and reports whether one exists. executeTask asks the server
 * only when the item has no stored id. When an id comes back it is saved on the item; otherwise
 * the item's file info is refreshed. onFinish sends the outcome and then calls the cache's moveKey
 * with "-1", "-2&-203&0" and keyId, whatever the outcome.
 */
package com.norraVik.task.netdisk;

import android.content.Context;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.objmgr.background.NetdiskFileListBG;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.netdisk.GetFileInfoOpt;
import com.norraVik.offlinefile.netdisk.ShareFileRequest;
import com.norraVik.offlinefile.netdisk.NetDiskCmd.FileInfo;

public class FileShareTask extends OfflineTask
{
    private String keyId = "-1";

    public FileShareTask(CoService service, NetdiskFileListBG backgroundMgr, OfflineFileMgr offlineMgr, String keyId)
    {
        super("fileShare_" + keyId, service, backgroundMgr, offlineMgr);

        this.keyId = keyId;
        Logger2.info("netDiskInfo", "TASK_fileShare, onCreate, keyID=" + this.keyId);
    }

    @Override
    public void executeTask()
    {
        TransferTask tfTask = this.backgroundMgr.getOrCreateItem(this.keyId);
        String sourceId = tfTask.getSourceId();
        // An id already stored is reused with no request, and the task then succeeds.
        if(TextUtils.isEmpty(sourceId))
            {
                FileInfo fInfo = new FileInfo(tfTask);

                sourceId = ShareFileRequest.getShareInfo(this.service, this.offlineMgr, fInfo);
                if(!TextUtils.isEmpty(sourceId))
                    {
                        tfTask.setSourceId(sourceId);
                    }
                else if(buildFileInfo(GetFileInfoOpt.getFileInfo(this.service, this.offlineMgr, fInfo), tfTask.getStatusKey()) != null)
                    {
                        // When no share info comes back, file info is refreshed instead, and the
                        // item is stored only if conversion gave an item. success still stays false
                        // here.
                        tfTask.saveToStore();
                    }
            }

        // Success depends only on whether an id exists at the end, whether it was stored before or
        // just fetched.
        this.success = !TextUtils.isEmpty(sourceId);
    }

    @Override
    public void onFinish(Context context)
    {
        Logger2.info("netDiskInfo", "TASK_getFileShare, onNotify, keyID=" + this.keyId + ", result=" + this.success);

        this.backgroundMgr.sendSetFlag(this.keyId, this.success);

        // This runs after the flag is sent, on failure as well as on success.
        this.backgroundMgr.getCache().moveKey("-1", "-2&-203&0", this.keyId);
    }
}
