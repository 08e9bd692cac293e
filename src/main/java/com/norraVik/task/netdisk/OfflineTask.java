/*
 * Base for netdisk tasks: holds the service, the file-list manager and the offline-file manager,
 * and turns server items and type groups into stored TransferTask records. reset runs executeTask
 * directly for tasks with autoStart off, and otherwise only while the login state is 2 or 3. The
 * conversion helpers look up records through the list manager by type and creation time, copy
 * server fields across, and skip items whose marker value is -1.
 */
package com.norraVik.task.netdisk;

import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.objmgr.background.NetdiskFileListBG;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.model.FileItem;
import com.norraVik.offlinefile.model.TypeGroup;
import com.norraVik.task.taskMgr.BaseTask;

import java.util.List;

public abstract class OfflineTask extends BaseTask {

	CoService service = null;
	NetdiskFileListBG backgroundMgr = null;
	OfflineFileMgr offlineMgr = null;
	private boolean autoStart = true;

	boolean success = false;



	OfflineTask(String _key, CoService _service, NetdiskFileListBG bgListMgr, OfflineFileMgr offlineFileMgr) {
		// Every task key gets the "netdisk_" prefix, so "createDir_5_Photos" becomes
		// "netdisk_createDir_5_Photos".
		super("netdisk_" + _key);
		service = _service;
		backgroundMgr = bgListMgr;
		this.offlineMgr = offlineFileMgr;
	}

	void setAutoStart(boolean _yes){
		autoStart = _yes;
	}


	protected abstract void executeTask();
	@Override
	public void reset() {
		int netState = service.getLoginStateManager().getCurrentStateId();
		// Tasks that cleared autoStart, such as downloads, always run and check the network
		// themselves; the others do nothing while the login state is not 2 or 3.
		if (autoStart == false || netState == 3 || netState == 2) {
			executeTask();
		}
	}

	boolean checkOfflineReady(){
		return offlineMgr.webdiskLogin(false, 0);
	}



	/**
	 * Returns null for a null item or one whose create time is -1. Key "-1" gives type -2, the
	 * group key "-3&-205&0" takes the type from the item's sort flag and forces status -1, and any
	 * other key goes through TransferTask.keyToType. autoStart is overwritten only when
	 * _changeFlag is set, and file size is copied only for kind 0.
	 */
	private TransferTask buildFileInfo(FileItem _file, boolean _changeFlag, boolean _isPdl, String _ownerID_or_parentKey) {

		TransferTask theFile = null;
		if (_file != null) {
			long cloudFileDangerMask = _file.getCreateTime();
			if(cloudFileDangerMask == -1L){
				return null;
			}
			boolean isWpGrp = "-3&-205&0".equals(_ownerID_or_parentKey);
			int fileType = "-1".equals(_ownerID_or_parentKey) ? -2 : TransferTask.keyToType(_ownerID_or_parentKey);
			if(isWpGrp == true) {
				fileType = _file.getSortFlag();
			}
			theFile = backgroundMgr.getOrCreateItem(fileType, cloudFileDangerMask, isWpGrp);

			if(_changeFlag){
				theFile.setAutoStart(_isPdl);
			}
			theFile.setSaveDir(_file.getPath());
			theFile.setFileName(_file.getName());
			theFile.setKind(_file.getOwnerId());
			if(theFile.getKind() == 0) {
				theFile.setFileSize(_file.getFileSize());
			}
			theFile.setRetryCount(_file.getDuration());
			theFile.setStatus(isWpGrp ? -1 : _file.getFileType());
			theFile.setPriority(_file.getParentId());
			theFile.setTickCount(_file.getStatus());
			theFile.setSpeedLevel(_file.getMediaType());
			theFile.setStatusKey(_ownerID_or_parentKey);
		}
		return theFile;
	}
	/**
	 * This overload overwrites the record's autoStart with _isPdl; the parent-ID overload leaves
	 * it as stored.
	 */
	TransferTask buildFileInfo(FileItem _file, boolean _isPdl, String _ownerID) {
		return buildFileInfo(_file, true, _isPdl, _ownerID);
	}
	TransferTask buildFileInfo(FileItem _file, String _parentID) {
		return buildFileInfo(_file, false, false, _parentID);
	}





	/**
	 * Returns null for a null list; items that buildFileInfo rejects are left out, and the log
	 * compares the input count with the kept count.
	 */
	private HashList<String, TransferTask> convertWpList(List<FileItem> _list, boolean _changeFlag, boolean _isPdl, String _ownerID){

		HashList<String, TransferTask> files = new HashList<String, TransferTask>();
		if (_list == null) {
			Logger2.error("netDiskInfo", "baseTask, transformWPData, fail. list = null.");
			files = null;
		} else {
			StringBuilder builder = new StringBuilder();
			for(FileItem perFile : _list){
				TransferTask netDriver = buildFileInfo(perFile, _changeFlag, _isPdl, _ownerID);
				if(netDriver != null){
					files.append(netDriver.getKey(), netDriver);
					builder.append("," + netDriver.getKey());
				}
			}

			Logger2.info("netDiskInfo", "baseTask, transformWPData, itemSize=" + _list.size()
					+ ", netFileSize=" + files.size()
					+ ", ids=[" + builder.toString() + "]");
		}
		return files;
	}
	HashList<String, TransferTask> convertWpList(List<FileItem> _list, String _parentID){
		return convertWpList(_list, false, false, _parentID);
	}
	HashList<String, TransferTask> convertWpList(List<FileItem> _list, boolean _isPdl, String _parentID){
		return convertWpList(_list, true, _isPdl, _parentID);
	}






	/**
	 * Groups with total size -1 are skipped; the others map onto a record of type -2, with the
	 * used size copied only when the kind is 0.
	 */
	private TransferTask buildGroupFileInfo(TypeGroup _group){

		TransferTask newDepo = null;
		long cloudFileDangerMask = _group.getTotalSize();
		if(cloudFileDangerMask != -1L) {
			newDepo = backgroundMgr.getOrCreateItem(-2, cloudFileDangerMask, false);
			newDepo.setSaveDir(_group.getIconUrl());
			newDepo.setFileName(_group.getName());
			newDepo.setKind(_group.getSortOrder());
			newDepo.setStatus(_group.getGroupId());
			if(newDepo.getKind() == 0) {
				newDepo.setFileSize(_group.getUsedSize());
			}
			newDepo.setRetryCount(_group.getFileCount());
			newDepo.setPriority(_group.getCount());
			newDepo.setTickCount(_group.getTypeFlag());
			newDepo.setSpeedLevel(_group.getLayoutMode());
			newDepo.setResultCode(_group.getOrderFlag());
		}
		return newDepo;
	}

	HashList<String, TransferTask> convertGroupList(List<TypeGroup> _list) {
		HashList<String, TransferTask> files = new HashList<String, TransferTask>();
		if (_list == null) {
			Logger2.error("netDiskInfo", "baseTask, transformGrpData, fail. list = null.");
			files = null;
		} else {
			StringBuilder builder = new StringBuilder();
			for(int i = 0; i < _list.size(); i++) {
				TypeGroup perAct = _list.get(i);
				TransferTask netDriver = buildGroupFileInfo(perAct);
				if(netDriver != null){
					files.append(netDriver.getKey(), netDriver);
					builder.append("," + netDriver.getKey());
				}
			}

			Logger2.info("netDiskInfo", "baseTask, transformGrpData, itemSize=" + _list.size()
					+ ", netFileSize=" + files.size()
					+ ", ids=[" + builder.toString() + "]");
		}
		return files;
	}

}
