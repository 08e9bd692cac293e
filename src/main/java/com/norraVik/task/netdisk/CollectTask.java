/*
 * Sets or clears the favorite mark on a batch of items in one server request. executeTask parses a
 * numeric file ID out of each key, sends them together, and maps the IDs the server returns onto
 * per-key results. onFinish then moves the returned keys between cache lists and sends either the
 * set or the clear batch notice, depending on flag.
 */
package com.norraVik.task.netdisk;

import android.content.Context;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StringUtils;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.objmgr.background.NetdiskFileListBG;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.netdisk.MultiSetFavoriteRequest;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class CollectTask extends OfflineTask {
	private String[] ids = null;
	private boolean[] results = null;
	private String[] keys = null;
	/**
	 * 1 requests setting the mark and 0 clearing it; onFinish sends no batch notice for any other
	 * value.
	 */
	private int flag = 1;

	/**
	 * Sorts the passed array in place, so after construction both the caller's array and the ids
	 * field are in sorted order.
	 */
	private static String joinSortedIds(String[] ids) {
		String result = "";
		Arrays.sort(ids);
		for (int i = 0; i < ids.length; i++) {
			result += ids[i];
		}
		return result;
	}

	public CollectTask(CoService service, NetdiskFileListBG backgroundMgr, OfflineFileMgr offlineMgr, String[] keyIDs, int isCollect) {
		super("fileCollect_" + joinSortedIds(keyIDs), service, backgroundMgr, offlineMgr);
		this.ids = keyIDs;
		this.flag = isCollect;
		this.results = new boolean[ids.length];
		Logger2.info("netDiskInfo", "TASK_collect, onCreate, ids=" + Arrays.toString(this.ids) + ", m_flag= " + this.flag);
	}

	@Override
	public void executeTask() {
		for (int i = 0; i < results.length; i++) {
			results[i] = false;
		}

		// fileIDs and positions are parallel: positions.get(k) is the index in ids of
		// fileIDs.get(k). e.g. ids {a,b,c} with b unparsable gives positions {0,2}.
		List<Long> fileIDs = new LinkedList<Long>();// extract
		List<Integer> positions = new LinkedList<Integer>();
		int index = 0;
		for (String id : ids) {
			long fileID = TransferTask.parseKeySize(id);
			// Keys that yield -1 are left out of the request and keep a false result.
			if (fileID != -1) {
				fileIDs.add(fileID);
				positions.add(index);
			}
			index++;
		}

		// A null reply leaves keys null and every result false.
		List<Long> result = MultiSetFavoriteRequest.setFavorites(this.service, this.offlineMgr, fileIDs, this.flag == 1);
		if (result != null) {
			this.keys = new String[result.size()];
			for (int i = 0; i < result.size(); i++) {
				long sFileID = result.get(i);
				keys[i] = TransferTask.buildKey(-2, sFileID, 0);

				// Maps each returned file ID back to its position in ids to mark that entry as
				// succeeded.
				int pos = fileIDs.indexOf(sFileID);
				if (pos >= 0 && pos < positions.size()) {
					results[positions.get(pos)] = true;// set retCodes for successFiles
				}
			}
		}
	}

	@Override
	public void onFinish(Context context) {
		int rtcode = 0;
		// The loop stops at the first failure, because one is enough to make the batch code 5.
		for (boolean result : results) {
			if (!result) {
				rtcode = 5;
				break;
			}
		}

		backgroundMgr.getCache().moveKeys("-1", "-2&-204&0", this.keys);
		if (flag == 1) {
			backgroundMgr.sendBatchFlagB(ids, results, rtcode);
		} else if (flag == 0) {
			backgroundMgr.sendBatchFlagC(ids, results, rtcode);
		}

		Logger2.info("netDiskInfo", "TASK_collect, onNotify, ids=" + Arrays.toString(ids) + ", results=" + StringUtils.booleanArrayToString(results));
	}
}
