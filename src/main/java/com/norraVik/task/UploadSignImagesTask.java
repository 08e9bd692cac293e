/*
 * Uploads the compressed copy of an image and reports the result, keyed by the original path, to
 * the SignBg object from getBgA. reset checks the compressed file, then uploads it with a callback
 * that posts clamped percentages as ChatGroupCmd messages. onFinish turns a missing URL into
 * KIND_3, sends the path, result code and URL, and records the path-to-URL pair only on success.
 */
package com.norraVik.task;

import android.content.Context;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.DownloadCallback;
import com.norraVik.net.DownloadInfo;
import com.norraVik.objmgr.background.SignBg;
import com.norraVik.processPM.ChatGroupCmd;

import java.io.File;

public class UploadSignImagesTask extends UploadImageTask {
	private final String path;
	private final int uploadType;
	private final String compressPath;
	private int optResult = ChatGroupCmd.KIND_1; // ChatGroupCmd.KIND_1
													// 表示 nothing;
													// ChatGroupCmd.KIND_2表示文件不存在；
													// ChatGroupCmd.KIND_3 表示上传失败

	public UploadSignImagesTask(CoService coService, String path, String compress_path, int uploadType) {
		super(coService, path);
		this.path = path;
		this.compressPath = compress_path;
		this.uploadType = uploadType;
		Logger2.wtf("sign~", "CCUploadSignImagesTask, path=" + this.path + ", compressPath:" + compress_path);
	}

	@Override
	public void reset() {
		super.reset();
		// Both an empty compressed path and a path that is not an existing regular file are
		// reported as KIND_2 without any upload attempt.
		if (TextUtils.isEmpty(this.compressPath)) {
			this.optResult = ChatGroupCmd.KIND_2;

		} else {
			File file = new File(this.compressPath);
			if (file.exists() && file.isFile()) {
				DownloadInfo info = new DownloadInfo(coService.getMsgKeyHolder().userId, coService.getMsgKeyHolder().userId, this.uploadType, true, this.compressPath, this.compressPath);
				DownloadCallback callback = new DownloadCallback() {
					@Override
					public boolean shouldContinue(long downloadedSize, long totalSize) {
						// Once the task is cancelled the callback returns false and stops posting
						// progress.
						if (isCancelled()) {
							return false;
						} else {
							updateProgress(downloadedSize, totalSize);
							return true;
						}
					}
				};
				super.uploadImage(info, callback);
				Logger2.wtf("sign~", "CCUploadSignImagesTask, onHandle, compressPath=" + this.compressPath + ", ret=" + super.uploadResult);

			} else {
				this.optResult = ChatGroupCmd.KIND_2;
			}
		}
	}

	@Override
	public void onFinish(Context context) {
		// A cancelled task sends nothing to the SignBg object, not even a failure code.
		if (this.isCancelled()) {
			return;
		}

		String url = null;
		if (this.optResult == ChatGroupCmd.KIND_1) {
			url = super.getUploadUrl();
			if (TextUtils.isEmpty(url)) {
				this.optResult = ChatGroupCmd.KIND_3;
			}
		}

		Logger2.wtf("sign~", "CCUploadSignImagesTask, onNotify, optRet=" + this.optResult + ", path=" + this.path + ", url=" + url);

		SignBg background = coService.getObjectManager().getBgA();
		background.sendSignMsg(this.path, this.optResult, url);
		if (this.optResult == ChatGroupCmd.KIND_1) {
			background.putUploadPath(this.path, url);
		}

		super.onFinish(context);
	}
	
	private void updateProgress(long downloadSize, long totalSize) {
		ChatGroupCmd cmd = ChatGroupCmd.createWithText(this.path);
		// The percentage is clamped to 10 through 99: 5 of 100 bytes gives 10, 50 gives 50 and a
		// complete upload gives 99.
		int rank = (int)(100 * downloadSize / totalSize);
		if (rank < 10) {
			rank = 10;
		} else if (rank == 100) {
			rank = 99;
		}
		cmd.setRank(rank);
		
		coService.postProcessMessage(cmd);
	}
}
