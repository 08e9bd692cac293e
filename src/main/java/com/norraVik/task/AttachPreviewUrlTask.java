/*
 * Builds a preview link for one web attachment and passes it to the attachment manager. The work
 * step, reset, picks one of two request helpers based on whether the file name counts as
 * previewable, and stores the link in attachUrl. onFinish then sends attachUrl, null when no link
 * was made, to the WebAttachmentManager for the same fileID. The CoService passed to the
 * constructor supplies that manager, the OfflineFileMgr and the login state.
 */
package com.norraVik.task;

import android.content.Context;

import com.norraVik.core.CoService;
import com.norraVik.misc.FileTypeUtil;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.other.WebDataHolder;
import com.norraVik.objmgr.background.WebAttachmentManager;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.netdisk.NetDiskCmd;
import com.norraVik.offlinefile.netdisk.PreviewRequest;
import com.norraVik.offlinefile.netdisk.PreviewUrlRequest;
import com.norraVik.task.taskMgr.BaseTask;

public class AttachPreviewUrlTask extends BaseTask {
    private CoService service;
    private WebAttachmentManager attachObjMgr;
    private OfflineFileMgr offlineFileMgr;
    private WebDataHolder fileData;

    private String attachUrl;

    public AttachPreviewUrlTask(CoService service, WebDataHolder fileData) {
        // The task name holds the attachment's file ID, so a preview task can be told apart for
        // each file.
        super("getAttachPreviewUrl_" + fileData.m_fileID);
        this.attachUrl = null;

        this.service = null;
        this.attachObjMgr = null;
        this.offlineFileMgr = null;
        this.fileData = null;

        this.service = service;
        this.fileData = fileData;
        this.attachObjMgr = service.getWebAttachmentManager();
        this.offlineFileMgr = service.getOfflineFileMgr();
        Logger2.info("filePreview", "TASK_getAttachFileUrl, onCreate, fileID=" + this.fileData.m_fileID);
    }

    @Override
    public void reset() {
        // The link is only requested when the current login state ID is 2 or 3; for any other
        // state attachUrl stays null and onFinish reports null.
        int iState = this.service.getLoginStateManager().getCurrentStateId();
        if (iState != 3 && iState != 2) {
            return;
        }
        // The request helpers take a NetDiskCmd.FileInfo, so the holder's ID, name, create time,
        // size and directory are copied into one, with prevOff set and sendID used as the sort
        // index.
        NetDiskCmd.FileInfo info = new NetDiskCmd.FileInfo(this.fileData.m_fileID, this.fileData.m_fileName, this.fileData.m_createTime, this.fileData.m_fileSize, this.fileData.m_hDirID);
        info.prevOff = true;
        info.sortIndex = this.fileData.m_sendID;
        // Previewable names get a link from PreviewUrlRequest.buildPreviewUrl; every other name
        // goes through PreviewRequest.preview.
        if (FileTypeUtil.isPreviewable(this.fileData.m_fileName)) {
            this.attachUrl =
                    PreviewUrlRequest.buildPreviewUrl(this.service, this.offlineFileMgr, info);
        } else {
            this.attachUrl =
                    PreviewRequest.preview(service, offlineFileMgr, info);
        }
    }

    @Override
    public void onFinish(Context context) {
        // The attachment manager is notified even when attachUrl is null, so anything waiting on
        // this file ID still gets an answer.
        this.attachObjMgr.notifyPreviewUrl(this.fileData.m_fileID, this.attachUrl);
        Logger2.wtf("filePreview", "mqv TASK_getAttachPreviewUrl, onNotify, mFileID=" + this.fileData.m_fileID + ", url=" + this.attachUrl);
    }
}
