/*
 * Uploads a memo image and, when a URL comes back, records it and notifies other parts of the app.
 * reset first files a row for the local path under a temporary hash key with an empty URL, then
 * uploads; onFinish reads the parsed reply and, on success, files a row holding the remote URL,
 * posts a MemorandumPM upload-success message and calls uploadMemoImgSuccess on the memo
 * background object.
 */
package com.norraVik.task;

import android.content.Context;

import com.norraVik.core.CoService;
import com.norraVik.net.DownloadInfo;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.other.LocalAttachInfo;
import com.norraVik.processPM.MemorandumPM;

public class UploadMemoImageTask extends UploadImageTask {
	private String filePath;
	private int msgType = 0;
	private String tempId = null;
	private String uploadDir;

	public UploadMemoImageTask(CoService coService, int type, LocalAttachInfo localInfo) {
		// The task key and filePath are both the attachment's extra info string.
		super(coService, localInfo.getExtraInfo());
		this.msgType = type;
		this.tempId = BaseChatObject.makeHashKey(0, type);
		this.uploadDir = coService.getFileManager().getPath("U_IMG");
		this.filePath = localInfo.getExtraInfo();
	}

	@Override
	public void reset() {
		String fileName = DownloadThumImageTask.stripExtension(this.filePath);

		coService.getDatabaseManager().getUrlTable(tempId).insert(fileName, tempId, "", filePath);

		DownloadInfo info = new DownloadInfo(this.msgType, this.filePath, uploadDir);
		this.uploadImage(info, null);
	}

	@Override
	public void onFinish(Context context) {
		super.onFinish(context);

		String originUrl = super.getUploadUrl();
		// A null URL, from failure, cancellation or an empty address list, ends onFinish with no
		// row, message or notification.
		if (originUrl != null) {
			String tempChatId = BaseChatObject.makeHashKey(0, msgType);
			String imageName = DownloadThumImageTask.getImageFileNameFromUrl(originUrl);
			
			String fileName = DownloadThumImageTask.stripExtension(imageName);
			coService.getDatabaseManager().getUrlTable(tempChatId).insert(fileName, tempChatId, originUrl, this.filePath);

			MemorandumPM pMsg = MemorandumPM.getMemoPM(MemorandumPM.SUB_UPLOAD_SUCCESS);
			pMsg.setCompressPath(0, this.filePath);
			pMsg.setFileName(0, imageName);
			coService.postProcessMessage(pMsg);

			coService.getObjectManager().getMemorandumBG().uploadMemoImgSuccess(this.filePath, imageName);
		}
	}
}
