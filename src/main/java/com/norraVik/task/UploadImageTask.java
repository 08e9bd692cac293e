/*
 * Uploads one file by cycling through the service's address list until a reply starts with "0",
 * keeping the raw reply so getUploadUrl can extract the URL later. Its own reset and onFinish do
 * nothing; subclasses call uploadImage from reset and getUploadUrl from onFinish, so the reply
 * field carries the result between the two steps.
 */
package com.norraVik.task;

import android.content.Context;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.download.UrlList;
import com.norraVik.net.CcHttp;
import com.norraVik.net.DownloadCallback;
import com.norraVik.net.DownloadInfo;
import com.norraVik.net.NetConfig;
import com.norraVik.task.taskMgr.BaseTask;

public class UploadImageTask extends BaseTask {
	CoService coService = null;
	String uploadResult = null;

	public UploadImageTask(CoService coService, String key) {
		super(key);
		this.coService = coService;
	}

	@Override
	public void reset() {
	}

	@Override
	public void onFinish(Context context) {
	}

	void uploadImage(DownloadInfo info, DownloadCallback callback) {
		UrlList urlList = coService.getUrlList();
		Logger2.verbose("CCBaseUploadImageTask, uploadImage, size:" + urlList.size());
		if (urlList.size() == 0) {
			return;
		}

		// 轮流尝试各上传地址，共 size * 3 次，返回 "0,url" 表示成功
		String url = urlList.current();
		// Cancellation is checked before each attempt; with two addresses, up to six uploads
		// alternate A, B, A, B, A, B.
		for (int i = 0; !isCancelled() && i < (urlList.size() * 3); i++) {
			this.uploadResult = CcHttp.uploadFile(url, true, info,
					NetConfig.Builder.create().setBufferSize(4).
							setCallback(callback).setTaskController(cancelFlag).build());

			Logger2.info("CCBaseUploadImageTask, upload image ret :" + this.uploadResult);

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

	/**
	 * Returns the text after the first comma only when the first field is "0": "0,img.jpg" gives
	 * "img.jpg", while "1,x", "0" or null give null.
	 */
	String getUploadUrl() {
		String uploadUrl = null;
		if (!TextUtils.isEmpty(this.uploadResult)) {
			String[] urls = uploadResult.split(",");
			if (urls.length >= 2 && urls[0].equals("0")) {
				uploadUrl = urls[1];
			}

		}

		return uploadUrl;
	}
}
