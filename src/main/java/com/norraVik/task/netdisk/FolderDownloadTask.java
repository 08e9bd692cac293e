/*
 * Downloads a remote folder tree as one task. checkPreconditions loads a saved TransferTracker
 * queue from the database or, for a new task, fetches the full listing and seeds the queue from
 * it. performDownload then walks the queue item by item: it creates folders and empty files
 * locally, and resumes each other file into a working path before renaming it. Queue position and
 * per-item paths are saved to the database as they change, so a stopped task resumes where it left
 * off. commitIfSuccess finishes the folder entries and drops the saved queue on success, or saves
 * it on failure.
 */
package com.norraVik.task.netdisk;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.database.NetdiskDirDownDb;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.FileUtils;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.net.CcHttp;
import com.norraVik.net.DownloadCallback;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.objects.other.TransferTracker;
import com.norraVik.objmgr.background.NetdiskFileListBG;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.netdisk.SelectDirAllRequest;

import java.io.File;

public class FolderDownloadTask extends DownloadTask {
	/**
	 * Ordered list of every child, with its parent key, working path (remark) and final path
	 * (extra). It is null before checkPreconditions runs and whenever takeProgressInterval returns
	 * nonzero.
	 */
	private TransferTracker downloadQueue = null;

	public FolderDownloadTask(CoService service, NetdiskFileListBG backgroundMgr, OfflineFileMgr offlineMgr, String keyId) {
		super(service, backgroundMgr, offlineMgr, keyId, "folder");
	}

	@Override
	protected boolean checkPreconditions() {
		if (!super.checkPreconditions()) {
			return false;
		}

		// Returns 0 when a queue is ready; a value of 1 or 5 is left in resultCode as the failure.
		resultCode = takeProgressInterval();
		if (resultCode != 0) {
			Logger2.info("netDiskInfo", "TASK_download-" + type + ", onHandle, keyID=" + fileInfo.getKey() + ", fail to init dir list. ret=" + resultCode);
			return false;
		}

		Logger2.info("netDiskInfo", "TASK_download-" + type + ", onHandle, preCheck, " + downloadQueue.describe());
		return true;
	}

	@Override
	protected void performDownload() {
		String rootPath = resolvePath(true, true);

		startTimer();
		// Each pass handles the current item and then advances; a state other than 0 stops the
		// loop without setting success.
		while (!downloadQueue.isFinished()) {
			if (state != 0) {
				return;
			}
			
			TransferTracker.TransferItem item = downloadQueue.getCurrentItem();
			TransferTask childFile = backgroundMgr.getItem(item.keyId);
			// Items missing from the cache, or moved to another parent since the queue was built,
			// are skipped with moveNext(true) rather than failing the task.
			if (childFile == null) {
				downloadQueue.moveNext(true);
				Logger2.error("netDiskInfo", "TASK_download-" + type + ", onHandle, downloadChild, keyID=" + item.keyId + ", file is not in cache.");
				continue;
			}

			if (!childFile.getStatusKey().equals(item.parentKey)) {
				downloadQueue.moveNext(true);
				Logger2.error("netDiskInfo", "TASK_download-" + type + ", onHandle, downloadChild, keyID=" + childFile.getKey() + ", pKeyID not match. old=" + item.parentKey + ", new=" + childFile.getStatusKey());
				continue;
			}

			String itemFilePath = resolveLocalPath(childFile, item, rootPath, true, true);
			// resolveLocalPath with createLocal has already made the folder's directory, so the
			// folder only needs advancing past.
			if (childFile.getKind() != 0) {
				// is folder
				downloadQueue.moveNext(false);
				downloadQueue.seekTo(0, 0);
				Logger2.info("netDiskInfo", "TASK_download-" + type + ", onHandle, downloadChild, keyID=" + childFile.getKey() + ", create folder.");
				continue;
			}

			// The same call created a zero-length file. If that file still does not exist, the
			// task stops and resultCode is left unchanged.
			if (childFile.getFileSize()  == 0) {
				// is 0L file
				if (new File(itemFilePath).exists()) {
					completeChild(childFile, item, rootPath);
					downloadQueue.moveNext(false);
					downloadQueue.seekTo(0, 0);
					Logger2.info("netDiskInfo", "TASK_download-" + type + ", onHandle, downloadChild, keyID=" + childFile.getKey() + ", 0L file.");
					continue;
				} else {
					Logger2.error("netDiskInfo", "TASK_download-" + type + ", onHandle, downloadChild, keyID=" + childFile.getKey() + ", fail to create 0L file.");
					return;
				}
			}
			
			String downUrl = getFileUrl(childFile);
			if (TextUtils.isEmpty(downUrl)) {
				resultCode = 1;
				Logger2.error("netDiskInfo", "TASK_download-" + type + ", onHandle, downloadChild, keyID=" + childFile.getKey() + ", cannot get wp download url.");
				return;
			}

			// start download file
			CcHttp.DownloadProgress downloadProgress = new CcHttp.DownloadProgress();
			downloadProgress.setTotal(childFile.getFileSize());
			// Resumes the current child from the offset saved in the queue.
			downloadProgress.setOffset(downloadQueue.getOffsetSize());

			setProgressListener(new DownloadTask.ProgressCallback() {
				@Override
				public boolean onProgress(long hadDownload, long speed, long time) {
					// Speed is measured from the change in the queue's running total, so it counts
					// bytes added to the whole folder rather than the child's own position.
					long oldTotal = downloadQueue.getCurrentTotalSize();
					downloadQueue.seekTo(hadDownload, time);
					long newTotal = downloadQueue.getCurrentTotalSize();
					fileInfo.updateSpeed(newTotal - oldTotal, time);
					backgroundMgr.scheduleRefresh(fileInfo.getKey());
					return true;
				}
			});
			boolean downSuccess;
			DownloadCallback downloadCallback = new DownloadCallback() {
				@Override
				public boolean shouldContinue(long downloadSize, long totalSize) {
					return FolderDownloadTask.this.shouldContinue(downloadSize, totalSize);
				}
			};

			try {
				downSuccess = CcHttp.resumableDownload(downUrl, itemFilePath, downloadProgress, downloadCallback, cancelFlag);
			} catch (Exception e) {
				downSuccess = false;
				resultCode = 4;
				Logger2.error("netDiskInfo", "TASK_download-" + type + ", onHandle, downloadChild, keyID=" + childFile.getKey() + ", fail to down, error=" + e.getMessage());
			}

			if (downSuccess) {
				completeChild(childFile, item, rootPath);
				downloadQueue.moveNext(false);
				downloadQueue.seekTo(0, 0);

				Logger2.info("netDiskInfo", "TASK_download-" + type + ", onHandle, downloadChild, keyID=" + childFile.getKey() + ", download Success.");
			} else {
				// The offset reached is stored in the queue and saved, so the next run resumes
				// this child.
				downloadQueue.seekTo(downloadProgress.getOffset(), 0);
				service.getDatabaseManager().getMsgSetTable().saveTracker(fileInfo.getKey(), downloadQueue);

				// Code 4 is used only when nothing else has set a code and the task was not
				// stopped.
				if (resultCode == 0 && state == 0) {
					resultCode = 4;
				}
				Logger2.error("netDiskInfo", "TASK_download-" + type + ", onHandle, downloadChild, keyID=" + childFile.getKey() + ", fail to download, taskState=" + state + ", ret=" + resultCode + ", downInfo=" + downloadQueue.describe());
				return;
			}
		}

		// success
		this.success = true;
		resultCode = 0;
	}

	@Override
	protected void commitIfSuccess() {
		NetdiskDirDownDb db = service.getDatabaseManager().getMsgSetTable();
		if (success) {
			// Folders are given their final paths here, after every file. Each folder's final path
			// is copied from its working path, so no directory is renamed.
			String rootPath = resolvePath(true, false);
			HashList<String, TransferTracker.TransferItem> entries = downloadQueue.getEntries();
			for (int i = 0; i < entries.size(); i++) {
				TransferTracker.TransferItem item = entries.getAt(i);
				TransferTask childFile = backgroundMgr.getItem(item.keyId);
				// folders are only marked done once every child has finished
				if (childFile != null && childFile.getKind() != 0) {
					completeChild(childFile, item, rootPath);
				}
			}
			db.deleteByKey(fileInfo.getKey());
		} else if (downloadQueue != null) {
			db.saveTracker(fileInfo.getKey(), downloadQueue);
		}
		super.commitIfSuccess();
	}

	private int takeProgressInterval() {// return result retCode
		NetdiskDirDownDb db = service.getDatabaseManager().getMsgSetTable();
		downloadQueue = new TransferTracker(backgroundMgr, this.fileInfo);
		// A queue saved by an earlier run is resumed as it is, without fetching the listing again.
		if (db.loadTracker(downloadQueue)) {
			return 0;
		}
		downloadQueue = null;

		// A new listing is fetched only when the record's priority is nonzero; otherwise 5 is
		// returned.
		if (fileInfo.getPriority() == 0) {
			return 5;
		}

		HashList resultList = convertWpList(SelectDirAllRequest.selectDirAll(service, offlineMgr, fileInfo), fileInfo.isAutoStart(), fileInfo.getKey());
		if (resultList == null) {
			return 1;
		}

		downloadQueue = new TransferTracker(backgroundMgr, this.fileInfo);
		// all items are temp items, need add to obj-manager.
		ConcurrentObjectList tempList = new ConcurrentObjectList<>();
		for (int i = 0; i < resultList.size(); i++) {
			tempList.add(resultList.getAt(i));
		}
		service.getObjectManager().saveNetdiskFiles(tempList);
		downloadQueue.loadEntries(resultList);

		return 0;
	}

	private String resolveLocalPath(TransferTask item, TransferTracker.TransferItem qItem, String rootPath, boolean useTmp, boolean createLocal) {
		// useTmp selects the working path (remark) or the final path (extra). A folder with no
		// value in the requested field reuses the other field, so its working and final paths end
		// up equal.
		String targetPath = useTmp ? qItem.remark : qItem.extra;
		boolean isFile = (item.getKind() == 0);
		boolean created = false;
		if (TextUtils.isEmpty(targetPath)) {
			if (!isFile) {
				targetPath = useTmp ? qItem.extra : qItem.remark;
			}

			created = !TextUtils.isEmpty(targetPath);
		}
		// With no stored path, a new one is built under the parent's final path, or else its
		// working path. rootPath is used instead when the parent is the root task or is not in the
		// queue. Files get the .ccTMP suffix only on the working path; e.g. a child a.txt under a
		// folder at /d/F is placed in /d/F with the name a.txt.ccTMP passed through
		// uniqueFileName.
		if (TextUtils.isEmpty(targetPath)) {
			String parentDir = rootPath;
			String qParentId = qItem.parentKey;
			if (!qParentId.equals(this.fileInfo.getKey()) && downloadQueue.getItemByKey(qParentId) != null) {
				TransferTracker.TransferItem parentItem = downloadQueue.getItemByKey(qParentId);
				if (!TextUtils.isEmpty(parentItem.extra)) {
					parentDir = parentItem.extra;
				} else {
					if (!TextUtils.isEmpty(parentItem.remark)) {
						parentDir = parentItem.remark;
					}
				}
			}

			String localFileName = toLocalName(item.getFileName());
			localFileName += (useTmp && isFile) ? ".ccTMP" : "";
			localFileName = FileUtils.uniqueFileName(parentDir, localFileName);

			targetPath = new File(parentDir, localFileName).getAbsolutePath();
			created = true;
		}

		// A newly chosen path is stored on the item and the queue is saved at once, so a resumed
		// run reuses the same file.
		if (created) {
			if (useTmp) {
				qItem.remark = targetPath;
			} else {
				qItem.extra = targetPath;
			}
			service.getDatabaseManager().getMsgSetTable().saveTracker(fileInfo.getKey(), downloadQueue);
		}

		File localPathFile = new File(targetPath);
		// Parent directories are always created. createLocal also creates the target itself: an
		// empty file for a zero-size file, or a directory for a folder.
		localPathFile.getParentFile().mkdirs();
		if (createLocal && !localPathFile.exists()) {
			if (isFile && item.getFileSize() == 0) {
				try { localPathFile.createNewFile(); } catch (Exception e) {}
			}

			if (!isFile) {
				localPathFile.mkdirs();
			}
		}
		return targetPath;
	}

	private static String toLocalName(String name) {
		if (name == null) {
			return name;
		}
		String base = new File(name).getName();
		if (".".equals(base) || "..".equals(base)) {
			return "_" + base;
		}
		return base;
	}

	private void completeChild(TransferTask item, TransferTracker.TransferItem qItem, String rootPath) {
		String oldLocalPath = resolveLocalPath(item, qItem, rootPath, true, false);
		String finalLocalPath = resolveLocalPath(item, qItem, rootPath, false, false);
		
		// Only files are renamed. If the rename fails, the working path is kept as the final path;
		// the working path field is then cleared.
		boolean renameSuccess = (item.getKind() != 0 || new File(oldLocalPath).renameTo(new File(finalLocalPath)));
		if (!renameSuccess) {
			qItem.extra = oldLocalPath;
		}
		qItem.remark = "";

		// Only records still in transfer state 0 are reset and marked done with the final path;
		// all others keep their current state.
		if (item.getTransferState() == 0) {
			item.reset(true);
			item.setTransferState(2);
			item.setFullPath(qItem.extra);
			item.saveToStore();
			backgroundMgr.scheduleRefresh(item.getKey());
		}
	}
}
