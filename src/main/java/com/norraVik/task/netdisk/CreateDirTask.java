/*
 * Creates a folder under a netdisk parent on the server and stores the new entry locally.
 * executeTask validates the name and parent kind, calls CreateDirCmd and turns the returned item
 * into a saved TransferTask, leaving opResult and childKey for onFinish, which moves the child
 * into the parent's cache slot and notifies the list manager.
 */
package com.norraVik.task.netdisk;

import android.content.Context;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.objmgr.background.NetdiskFileListBG;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.model.FileItem;
import com.norraVik.offlinefile.netdisk.CreateDirCmd;

/**
 * 离线文件(网盘)创建文件夹任务
 *
 */

public class CreateDirTask extends OfflineTask {

	private String parentKey = "-1";
	private String childKey = "-1";
	private String newName = "";
	/**
	 * Set below to 0 on success, 5 for an empty name or an unsuitable parent, and 1 when no usable
	 * item came back.
	 */
	private int opResult = 0;


	public CreateDirTask(CoService _service, NetdiskFileListBG bgListMgr, OfflineFileMgr offlineFileMgr
		,String _pKeyID, String _newDirName) {
		super("createDir_" + _pKeyID + "_" + _newDirName, _service, bgListMgr, offlineFileMgr);
		parentKey = _pKeyID;
		newName = _newDirName;
		Logger2.info("netDiskInfo", "TASK_createDir, onCreate, pKeyID=" + parentKey + ", newName=" + newName);
	}

	@Override
	public void executeTask(){
		success = false;
		if(TextUtils.isEmpty(newName) == true){
			opResult = 5;
		} else{
			TransferTask pFile = backgroundMgr.getOrCreateItem(parentKey);

			// Only parents of kind 1 or -1 may hold the new folder; any other kind rejects the
			// request with 5.
			if(pFile.getKind() != 1
					&& pFile.getKind() != -1) {
				opResult = 5;
			} else {
				Object[] returns = CreateDirCmd.createDir(service, offlineMgr, pFile, newName);

				int retVal = -1;
				FileItem file = null;
				// A null reply leaves retVal -1 and file null, which buildFileInfo turns into a
				// null record and opResult 1.
				if(returns != null) {
					retVal = (Integer)returns[0];
					file = (FileItem)returns[1];
				}

				TransferTask theFile = buildFileInfo(file, pFile.isAutoStart(), pFile.getKey());
				if(theFile == null){
					opResult = 1;
				} else {
					if(retVal == 99001) {
						opResult = 9;
					}


					Logger2.info("netDiskInfo", "dev WPCreateDirTask(onTaskHandle) : "
							+ " _pFile.getDirId()=" + pFile.getPriority()
							+ " ispdl=" + pFile.isAutoStart());

					theFile.saveToStore();

					success = true;
					opResult = 0;
					childKey = theFile.getKey();
				}
			}
		}
	}


	@Override
	public void onFinish(Context context){
		Logger2.info("netDiskInfo", "TASK_createDir, onNotify"
				+ ", result=" + success + ", opt=" + opResult
				+ ", childKeyID=" + childKey);

		// On failure childKey stays "-1", and the listener still receives the name and opResult.
		if(success == true) {
			backgroundMgr.getCache().moveKey("-1", parentKey, childKey);
		}
		backgroundMgr.sendAddFile(parentKey, newName, childKey, opResult);
	}

}
