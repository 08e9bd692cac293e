/*
 * Requests a preview URL for one item, picking the request by file name, and passes the URL and
 * outcome to the background manager in onFinish.
 */
package com.norraVik.task.netdisk;

import android.content.Context;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.FileTypeUtil;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.objmgr.background.NetdiskFileListBG;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.netdisk.PreviewRequest;
import com.norraVik.offlinefile.netdisk.PreviewUrlRequest;
import com.norraVik.offlinefile.netdisk.NetDiskCmd.FileInfo;

public class PreviewUrlTask extends OfflineTask
{
    private String keyId = "-1";
    private String previewUrl = null;

    public PreviewUrlTask(CoService service, NetdiskFileListBG backgroundMgr, OfflineFileMgr offlineMgr, String keyId)
    {
        super("getPreviewUrl_" + keyId, service, backgroundMgr, offlineMgr);

        this.keyId = keyId;
        Logger2.info("netDiskInfo", "TASK_getFileUrl, onCreate, keyID=" + this.keyId);
    }

    @Override
    public void executeTask()
    {
        // A "-1" key sends no request; previewUrl stays null and success is left untouched.
        if(!("-1".equals(this.keyId)))
            {
                TransferTask tfTask = this.backgroundMgr.getOrCreateItem(this.keyId);
                FileInfo fInfo = new FileInfo(tfTask);

                // Names that FileTypeUtil calls previewable use PreviewUrlRequest.buildPreviewUrl;
                // all other names use PreviewRequest.preview.
                if(FileTypeUtil.isPreviewable(tfTask.getFileName()))
                    {
                        this.previewUrl = PreviewUrlRequest.buildPreviewUrl(this.service, this.offlineMgr, fInfo);
                    }
                else {
                        this.previewUrl = PreviewRequest.preview(this.service, this.offlineMgr, fInfo);
                    }

                // A null or empty URL from either request counts as failure.
                this.success = !TextUtils.isEmpty(this.previewUrl);
            }
    }

    @Override
    public void onFinish(Context context)
    {
        // This is sent even when no request was made, with a null URL.
        this.backgroundMgr.sendSetNameOther(this.keyId, this.success, this.previewUrl);

        Logger2.wtf("netDiskInfo", "TASK_getPreviewUrl, onNotify, keyID=" + this.keyId + ", result=" + this.success + ", url=" + this.previewUrl);
    }
}
