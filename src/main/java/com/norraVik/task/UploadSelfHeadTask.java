/*
 * Uploads the image at the given path and, when the server replies in the form "0,key", hands that
 * key and the path to ModifyInfoProtocol.modifyHeadAndDefault. reset performs the upload with the
 * same address-cycling retry as UploadImageTask and stores the last reply; onFinish parses that
 * stored reply, so it only acts after reset has run.
 */
package com.norraVik.task;

import android.content.Context;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.download.UrlList;
import com.norraVik.net.CcHttp;
import com.norraVik.net.DownloadInfo;
import com.norraVik.net.NetConfig;
import com.norraVik.protocol.ModifyInfoProtocol;
import com.norraVik.task.taskMgr.BaseTask;

public class UploadSelfHeadTask extends BaseTask {
	private CoService service;
	private String path;
	private String uploadResult;
	private int uploadType = 0;

	public UploadSelfHeadTask(CoService coService, String headPath) {
		super(headPath);
		this.service = coService;
		this.path = headPath;
	}

	@Override
	public void reset() {
		DownloadInfo info = new DownloadInfo(this.uploadType, 2, this.path);
		UrlList urlList = this.service.getUrlList();
		int urlCount = urlList.size();
		Logger2.info("CCUploadSelfHeadTask, thread ID = " + Thread.currentThread().getId() + ", priority = " + Thread.currentThread().getPriority() + " , " + urlCount);
		if (urlCount == 0) {
			return;
		}
		// Three attempts per address: three addresses allow up to nine uploads, moving to the next
		// address after each failed or null reply.
		int submitEntryNum = urlCount * 3;
		String url = urlList.current();
		for (int i = 0; !isCancelled() && i < submitEntryNum; i++) {
			this.uploadResult = CcHttp.uploadFile(url, true, info,
					NetConfig.Builder.create().setBufferSize(4).setTaskController(cancelFlag).build());

			Logger2.info("CCUploadSelfHeadTask, upload image ret :" + this.uploadResult);
			if (this.uploadResult != null) {
				String[] resArr = this.uploadResult.split(",");
				if ("0".equals(resArr[0])) {
					break;
				}
			}
			urlList.advance();
			url = urlList.current();
		}

	}

	@Override
	public void onFinish(Context context) {
		// Null here means no address, cancellation before the first try, or a null reply on the
		// last attempt.
		if (this.uploadResult == null) {
			return;
		}
		// 0,url的格式, 如果上传失败返回的是别的结果字段
		String[] resArr = this.uploadResult.split(",");
		if (!"0".equals(resArr[0])) {
			return;
		}
		// The second field is the key passed on, so the reply "0,k1" yields "k1".
		String photoKey = resArr[1];
		ModifyInfoProtocol.modifyHeadAndDefault(service, photoKey, this.path);

	}

}
