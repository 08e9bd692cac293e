/*
 * Cancels the public share of each given item. Each key is resolved to its cached record, and the
 * share link stored in its target ID is deleted on the server. Per-key outcomes are kept in
 * results; onFinish reports them and moves the successful keys between cache lists. executeTask
 * must run before onFinish, because onFinish reads the results it fills.
 */
package com.norraVik.task.netdisk;

import android.content.Context;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StringUtils;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.objmgr.background.NetdiskFileListBG;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.netdisk.DeleteShareCmd;
import com.norraVik.offlinefile.netdisk.GetFileInfoOpt;
import com.norraVik.offlinefile.netdisk.NetDiskCmd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 取消分享
 */
public class CancelShareTask extends OfflineTask {
	/**
	 * Keys to unshare. results has the same length, and index i holds the outcome for keyIds[i].
	 */
	private String[] keyIds = null;
	private boolean[] results = null;

	public CancelShareTask(CoService service, NetdiskFileListBG backgroundMgr, OfflineFileMgr offlineMgr, String[] keyIDs) {
		super("fileCancelShare_" + keyIDs, service, backgroundMgr, offlineMgr);
		this.keyIds = keyIDs;
		this.results = new boolean[keyIds.length];
		Logger2.info("netDiskInfo", "TASK_fileShare, onCreate, keyID=" + Arrays.toString(this.keyIds));
	}

	@Override
	public void executeTask() {
		// Cleared first so a rerun of the task does not carry over outcomes from an earlier pass.
		for (int i = 0; i < results.length; i++) {
			results[i] = false;
		}

		for (int i = 0; i < keyIds.length; i++) {
			String keyID = keyIds[i];
			TransferTask fileItem = backgroundMgr.getOrCreateItem(keyID);
			String shareUrl = fileItem.getTargetId();

			Logger2.info("netDiskInfo", "TASK_cancelShareFile , keyID=" + Arrays.toString(this.keyIds) + ",_shareUrl =" + shareUrl);

			// An item with no stored share link has nothing to cancel and is counted as a success
			// below.
			if (!TextUtils.isEmpty(shareUrl)) {
				// delete
				NetDiskCmd.FileInfo fileInfo = new NetDiskCmd.FileInfo(fileItem);
				boolean success = DeleteShareCmd.deleteShare(this.service, this.offlineMgr, shareUrl);
				if (success) {
					fileItem.setPaused(false);
					fileItem.setSourceId(null);
				} else if (buildFileInfo(GetFileInfoOpt.getFileInfo(service, offlineMgr, fileInfo), fileItem.getStatusKey()) != null) {
					fileItem.saveToStore();
				}
				results[i] = success;// set result
				continue;
			}

			results[i] = true;
		}
	}

	@Override
	public void onFinish(Context context) {
		int retCode = 0;

		// Any single failure makes the batch code 5; e.g. results {true,false} gives 5, while
		// {true,true} keeps 0.
		for (boolean result : results) {
			if (!result) {
				retCode = 5;
			}
		}

		backgroundMgr.sendBatchFlagA(this.keyIds, results, retCode);

		// Only keys whose cancel succeeded are collected and moved between cache lists; failed
		// ones stay where they were.
		List<String> keysForCheck = new ArrayList<String>();
		for (int i = 0; i < this.keyIds.length; i++) {
			if (this.results[i]) {
				keysForCheck.add(keyIds[i]);
			}
		}
		String[] checkIDs = new String[keysForCheck.size()];
		for (int i = 0; i < keysForCheck.size(); i++) {
			checkIDs[i] = keysForCheck.get(i);
		}
		backgroundMgr.getCache().moveKeys("-2&-203&0", "-1", checkIDs);

		Logger2.info("netDiskInfo", "TASK_cancelShareFile, onNotify, ids=" + StringUtils.arrayToString(keyIds) + ", results=" + StringUtils.booleanArrayToString(results));
	}
}
