/*
 * Deletes a batch of items on the server and records a per-key outcome plus an overall success
 * flag. The file, album or folder delete call is chosen by each item's kind. When a delete call
 * reports failure, the item is re-read from the server and may still count as deleted, depending
 * on its refreshed state. onFinish then marks deleted items locally, notifies their parents and
 * sends the batch result, so it relies on executeTask having filled results.
 */
package com.norraVik.task.netdisk;

import android.content.Context;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.objmgr.background.NetdiskFileListBG;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.model.FileItem;
import com.norraVik.offlinefile.netdisk.DeleteAlbumOpt;
import com.norraVik.offlinefile.netdisk.DeleteDirCmd;
import com.norraVik.offlinefile.netdisk.DeleteFileCmd;
import com.norraVik.offlinefile.netdisk.GetFileInfoOpt;
import com.norraVik.offlinefile.netdisk.NetDiskCmd;

import java.util.Arrays;

public class DeleteTask extends OfflineTask {
	private String[] ids = null;
	private boolean[] results = null;

	/**
	 * Sorts the passed array in place, so ids is stored in sorted order and the task name does not
	 * depend on input order.
	 */
	private static String joinSortedIds(String[] ids) {
		String result = "";
		Arrays.sort(ids);
		for (int i = 0; i < ids.length; i++) {
			result += ids[i];
		}
		return result;
	}

	public DeleteTask(CoService service, NetdiskFileListBG backgroundMgr, OfflineFileMgr offlineMgr, String[] keyIDs) {
		super("fileDelete_" + joinSortedIds(keyIDs), service, backgroundMgr, offlineMgr);
		this.ids = keyIDs;
		this.results = new boolean[ids.length];
		Logger2.info("netDiskInfo", "TASK_delete, onCreate, ids=" + Arrays.toString(keyIDs));
	}

	@Override
	public void executeTask() {
		// Starts true and is ANDed with each item's result, so one failure makes the whole batch
		// unsuccessful.
		success = true;

		for (int i = 0; i < ids.length; i++) {
			String keyID = ids[i];
			TransferTask fileItem = backgroundMgr.getOrCreateItem(keyID);

			if (fileItem.getTickCount() != 0) {
			}

			boolean needLoad;
			// Kind 0 uses the file delete, kind 2 uses the album delete keyed by the item's result
			// code, and every other kind uses the folder delete.
			if (fileItem.getKind() == 0) {
				NetDiskCmd.FileInfo fileInfo = new NetDiskCmd.FileInfo(fileItem);
				needLoad = !DeleteFileCmd.deleteFile(service, offlineMgr, fileInfo);
			} else if (fileItem.getKind() == 2) {
				needLoad = !DeleteAlbumOpt.deleteAlbum(service, offlineMgr, fileItem.getResultCode());
			} else {
				NetDiskCmd.FileInfo fileInfo = new NetDiskCmd.FileInfo(fileItem);
				needLoad = !DeleteDirCmd.deleteDir(this.service, this.offlineMgr, fileInfo);
			}

			if (needLoad) {
				NetDiskCmd.FileInfo fileInfo = new NetDiskCmd.FileInfo(fileItem);
				FileItem fileInfo2 = GetFileInfoOpt.getFileInfo(this.service, this.offlineMgr, fileInfo);
				if (fileInfo2 != null) {
					buildFileInfo(fileInfo2, fileItem.getStatusKey());
					fileItem.saveToStore();
					// A failed call still counts as deleted if the refreshed record has a nonzero
					// tick count; e.g. a tick count of 1 gives needLoad false and a true result.
					// If the lookup returns null, the item stays failed.
					needLoad = fileItem.getTickCount() == 0;
				}
			}

			results[i] = !needLoad;
			success = success && results[i];
		}
	}

	@Override
	public void onFinish(Context context) {
		String ids = "";
		String keys = "";

		// One timestamp is shared by every item deleted in this batch.
		int now = TimeUtil.getElapsedSeconds();
		for (int i = 0; i < this.ids.length; i++) {
			String keyID = this.ids[i];
			boolean result = this.results[i];
			ids += "," + "{" + keyID + "," + result + "}";

			if (result) {
				TransferTask fileItem = backgroundMgr.getOrCreateItem(keyID);
				fileItem.setTickCount(0);

				fileItem.setSpeedLevel(now);// delete time.
				fileItem.saveToStore();

				String pKeyID = fileItem.getStatusKey();
				// Items whose parent key is "-1" get no parent notice and are not listed among the
				// refreshed parents.
				if (!"-1".equals(pKeyID)) {
					backgroundMgr.sendKeyIds(pKeyID, new String[] { keyID });
					keys += "," + pKeyID;
				}
			}
		}
		Logger2.info("netDiskInfo", "TASK_delete, onNotify, result=" + success + ", info=[" + ids + "], refreshPKeys=[" + keys + "]");

		backgroundMgr.scheduleRefreshAll(this.ids);
		backgroundMgr.sendBatchStatePair(this.ids, this.results, success);
	}
}
