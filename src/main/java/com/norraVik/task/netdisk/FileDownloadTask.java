/*
 * Downloads a netdisk file over HTTP into the cache path, resuming from the byte offset stored on
 * the record. Each attempt checks space, fetches a URL, and runs a resumable download whose
 * progress feeds shouldContinue; it then saves the reached offset, so the next attempt or run
 * continues from there.
 */
package com.norraVik.task.netdisk;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.CcHttp;
import com.norraVik.net.DownloadCallback;
import com.norraVik.objmgr.background.NetdiskFileListBG;
import com.norraVik.offlinefile.OfflineFileMgr;

import java.io.File;

/**
 * 离线文件(网盘)文件下载任务
 *
 */

public class FileDownloadTask extends DownloadTask {

	public FileDownloadTask(CoService _service, NetdiskFileListBG bgListMgr, OfflineFileMgr offlineFileMgr,
		String _keyID) {
		super(_service, bgListMgr, offlineFileMgr, _keyID, "file");
	}

	@Override
	protected void performDownload() {

		String tmpPath = resolvePath(true, true);
		// 若文件大小为零，则创建文件后直接返回
		if (fileInfo.getFileSize() == 0) {
			success = new File(tmpPath).exists();
			return;
		}

		if (hasEnoughSpace() == false) {
			resultCode = 2;
			return;
		}

		String fileUrl = getFileUrl(fileInfo);
		if (TextUtils.isEmpty(fileUrl)) {
			resultCode = 1;
			return;
		}


		// 执行断点下载
		CcHttp.DownloadProgress progress = new CcHttp.DownloadProgress();
		// The offset comes from elapsedTime, which the progress listener keeps at the bytes
		// received.
		progress.setOffset(fileInfo.getElapsedTime());
		progress.setTotal(fileInfo.getFileSize());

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

		DownloadCallback callback = new DownloadCallback() {
			@Override
			public boolean shouldContinue(long _curCount, long _maxCount) {
				return FileDownloadTask.this.shouldContinue(_curCount, _maxCount);
			}
		};

		startTimer();
		try {
			Logger2.info("netDiskInfo", "TASK_download-" + type + ", onHandle"
					+ ", keyID=" + fileInfo.getKey()
					+ ", [" + progress.getOffset() + "/" + progress.getTotal() + "]"
					+ ", tmpPath=" + tmpPath
					+ ", url=" + fileUrl);

			// An exception counts as a network failure, and the offset below is still saved.
			success = CcHttp.resumableDownload(fileUrl, tmpPath, progress, callback, cancelFlag);
		} catch (Exception e) {
			resultCode = 4;
		}

		// 将断点下载的偏移量保存
		fileInfo.setElapsedTime(progress.getOffset());
		fileInfo.saveToStore();

		// A failure without a stop request becomes a network failure (4); a low-space stop has
		// already set state 4, so its code 2 is kept.
		if(success == false && (state == 0 || state == 5)) {
			resultCode = 4;
		}
	}

}
