/*
 * Looks up a preview URL for the file message with id mKeyID and hands it back to the file list
 * manager. The constructor takes the offline file manager and file list from the service. reset
 * acts only when an id was given and the login state id is 2 or 3: it builds a FileInfo from the
 * message, then asks PreviewUrlRequest when FileTypeUtil reports the path as previewable, and
 * PreviewRequest otherwise. onFinish sends mKeyID and mUrl every time, and mUrl stays null
 * whenever reset skipped the request.
 */
package com.norraVik.task;

import android.content.Context;

import com.norraVik.chatMsg.ChatMessageBase;
import com.norraVik.core.CoService;
import com.norraVik.misc.FileTypeUtil;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.background.WebFileListBG;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.netdisk.NetDiskCmd;
import com.norraVik.offlinefile.netdisk.PreviewRequest;
import com.norraVik.offlinefile.netdisk.PreviewUrlRequest;
import com.norraVik.task.taskMgr.BaseTask;

public class GetFilePreviewUrlTask extends BaseTask {
	private int mKeyID = -1;
	private String mUrl = null;
	private CoService mCoService = null;
	private OfflineFileMgr mFileCacheMgr = null;
	private WebFileListBG mFileObjMgr = null;

	public GetFilePreviewUrlTask(CoService coService, int keyID){
		super("getWebFilePreviewUrl_" + keyID);
		this.mCoService = coService;
		this.mKeyID = keyID;
		
		this.mFileCacheMgr = coService.getOfflineFileMgr();
		this.mFileObjMgr = coService.getObjectManager().getBgY();
		Logger2.info("filePreview", "TASK_getFilePreviewUrl, onCreate, keyID=" + keyID) ;
	}

	@Override
	public void reset() {
		if(mKeyID != -1) {
			int loginState = mCoService.getLoginStateManager().getCurrentStateId();
			if(loginState == 3 || loginState == 2) {
				ChatMessageBase msgFile = mFileObjMgr.getFileById(mKeyID);

				NetDiskCmd.FileInfo info = new NetDiskCmd.FileInfo(msgFile.getContent(), msgFile.getFilePath(), msgFile.getProgress(), msgFile.getCreateTime(), 10000);

				// The info is built with a fixed 10000 as its last argument, then gets prevOff and
				// the message's source type as sortIndex before either request reads it.
				info.prevOff = true;
				info.sortIndex = msgFile.getSourceType();

				if(FileTypeUtil.isPreviewable(msgFile.getFilePath())) {
					mUrl = PreviewUrlRequest.buildPreviewUrl(mCoService, mFileCacheMgr, info);
				}else{
					mUrl = PreviewRequest.preview(mCoService, mFileCacheMgr, info);
				}
			}
		}
			
	}

	@Override
	public void onFinish(Context ctx) {
		mFileObjMgr.sendPreviewUrl(mKeyID, mUrl);
		Logger2.wtf("filePreview", "TASK_getPreviewUrl, onNotify, mKeyID=" + mKeyID + ", url=" + mUrl);
	}
}
