/*
 * Base for netdisk transfers that write a file into a temporary cache path and then move it to its
 * final download path. doWork checks space, network and the server entry, then calls the
 * subclass's performDownload up to four times while state stays 0, and on success renames the
 * cache file. Subclasses report progress through shouldContinue, which throttles updates to one
 * per second and stops work on a state change or low space. onFinish maps success, state and
 * resultCode onto the stored record and notifies.
 */
package com.norraVik.task.netdisk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.FileUtils;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.objmgr.NotificationMgr;
import com.norraVik.objmgr.background.NetdiskFileListBG;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.model.FileItem;
import com.norraVik.offlinefile.netdisk.DownLoadOpt;
import com.norraVik.offlinefile.netdisk.GetFileInfoOpt;
import com.norraVik.offlinefile.netdisk.NetDiskCmd;

import java.io.File;

/**
 * 离线文件(网盘)下载任务(抽象父类)
 *
 */

public abstract class DownloadTask extends WpTransferTask{
	/**
	 * Outcome code: 0 success, 1 server lookup or URL failure, 2 low space, 3 server flag check
	 * failed, 4 network unavailable or transfer failed, 5 generic failure.
	 */
	int resultCode = 0;
	String type = "";
	TransferTask fileInfo = null;

	private TimeTracker timer = null;

	int maxTimes = 4;


	DownloadTask(CoService _service, NetdiskFileListBG bgListMgr, OfflineFileMgr offlineFileMgr,
			String _keyID, String _type) {
		super(buildCacheKey(_keyID, false), _service, bgListMgr, offlineFileMgr);
		type = _type;
		timer = new TimeTracker();
		this.setAutoStart(false);


		// The record is marked as transferring; mode 1, which doWork sets while attempts run, is
		// kept, and any other mode drops to 0 and is saved and refreshed.
		fileInfo = bgListMgr.getOrCreateItem(_keyID);
		fileInfo.setTransferState(1);
		if(fileInfo.getMode() != 1) {
			fileInfo.setMode(0);
			fileInfo.saveToStore();
			bgListMgr.scheduleRefresh(_keyID);
		}

		Logger2.info("netDiskInfo", "TASK_download-" + type+ ", onCreate"
				+ ", keyID=" + _keyID);
	}

	/**
	 * With _isWebDisk false the key is "download_<id>", and OfflineTask's constructor adds
	 * "netdisk_", giving for example "netdisk_download_42".
	 */
	public static String buildCacheKey(String _keyID, boolean _isWebDisk){
		return (_isWebDisk ? "netdisk_" : "") + "download_" + _keyID;
	}







	protected abstract void performDownload();


	@Override
	protected void doWork(){
		success = false;
		if(checkPreconditions() == false) {
			if(resultCode == 0){
				resultCode = 5;
			}
		} else {
			fileInfo.setMode(1);
			backgroundMgr.scheduleRefresh(fileInfo.getKey());


			int times = 0;
			// Each attempt clears resultCode; the loop ends on success, on a non-zero state, or
			// after four passes. Example: three network failures (code 4) followed by a success
			// end with success true after the fourth pass.
			while (success == false && state == 0 && times < 4) {
				times++;
				success = false;
				resultCode = 0;
				timer.mark("oneDownTime");

				performDownload();

				Logger2.info("netDiskInfo", "TASK_download-" + type + ", onHandle"
						+ ", times=" + times
						+ ", result=" + success + ", resultRet=" + resultCode
						+ ", timeCost=" + timer.getElapsedMs("oneDownTime") + "ms.");
			}

			if (success == false && resultCode == 0) {
				resultCode = 5;
			}

			timer.getTotalMs("oneDownTime");

			stopTimer();

			commitIfSuccess();
		}
	}

	@Override
	public void onFinish(Context context) {
		if (success == true) {
			fileInfo.setPartIndex(TimeUtil.getElapsedSeconds());
			fileInfo.setTransferState(2);
			fileInfo.setPendingAction(false);

			String[] names = FileUtils.splitExtension(fileInfo.getFullPath());
			if(FileUtils.isImageFileIncludingGif(names[1]) == true || FileUtils.isVideoFile(names[1]) == true){
				//更新图片到图库
				service.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fileInfo.getFullPath())));
				service.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			}
		} else if (state == 1 || resultCode == 2) {
			fileInfo.setTransferState(4);
		} else {
			if(state == 5){
				fileInfo.setTransferState(10);
			} else if(state == 2){
				fileInfo.reset(true);
			} else {
				fileInfo.setTransferState(3);
			}
		}

		if (resultCode == 4) {
			fileInfo.setPartIndex(TimeUtil.getElapsedSeconds());
		}

		fileInfo.setMode(-1);

		fileInfo.setPhase(resultCode);
		fileInfo.saveToStore();

		if(fileInfo.getTransferState() == 2
				|| fileInfo.getTransferState() == 3){
			NotificationMgr.showFileDownloadNotify(service, fileInfo, success);
		}

		Logger2.info("netDiskInfo", "TASK_download-" + type + ", onTaskNotify"
				+ ", keyID=" + fileInfo.getKey()
				+ ", state=" + fileInfo.getTransferState() + ", result=" + success + ", resultRet=" + resultCode
				+ ", taskState=" + state);

		backgroundMgr.scheduleRefresh(fileInfo.getKey());
		backgroundMgr.sendSetOrder(fileInfo.getKey(), resultCode);
	}


	@Override
	public void setState(int _state) {
		// A non-zero state while attempts run moves the record's mode from 1 to 2; resetting to 0,
		// or a record not in mode 1, leaves the mode alone.
		if(_state != 0){		// 限制此设置的场景
			if(fileInfo.getMode() == 1){
				fileInfo.setMode(2);
			}
		}
		super.setState(_state);
	}


	// 检测空间是否足够
	boolean hasEnoughSpace(){
		// elapsedTime holds the bytes already written, so only the rest must fit, with 20971520
		// bytes (20 MiB) held back. Example: 100 MB file with 30 MB done needs at least 90 MB
		// available.
		long remainCount = fileInfo.getFileSize() - fileInfo.getElapsedTime();
		remainCount = remainCount >= 0 ? remainCount : 0;
		long freeSpace = service.getFileManager().getAvailableSize() - 20971520L;
		return remainCount <= freeSpace;
	}


	String resolvePath(boolean isCache, boolean needCreate){
		String filePath = null;
		if(isCache) {
			filePath = fileInfo.getCachePath();
		} else {
			filePath = fileInfo.getFullPath();
		}


		boolean needSave = false;

		boolean isFile = fileInfo.getKind() == 0;
		if(TextUtils.isEmpty(filePath) == true) {
			if(isFile == false) {			// 文件夹不区分缓存路径
				if(isCache){
					filePath = fileInfo.getFullPath();
				} else {
					filePath = fileInfo.getCachePath();
				}
				if(TextUtils.isEmpty(filePath) == false){
					needSave = true;
				}
			}
		}


		// With no stored path a unique name is built in the U_DOWNLOAD folder; cache paths of
		// files get a .ccTMP suffix, so report.pdf is passed to uniqueFileName as
		// report.pdf.ccTMP.
		if(TextUtils.isEmpty(filePath) == true) {
			String parentPath, fileName;

			parentPath = service.getFileManager().getPath("U_DOWNLOAD");
			fileName = FileUtils.uniqueFileName(parentPath
					, fileInfo.getFileName() + ((isCache && isFile == true) ? ".ccTMP" : ""));
			filePath = new File(parentPath, fileName).getAbsolutePath();
			needSave = true;
		}


		if(needSave == true){
			if(isCache) {
				fileInfo.setCachePath(filePath);
			} else {
				fileInfo.setFullPath(filePath);
			}
			fileInfo.saveToStore();
		}

		File file = new File(filePath);
		// Only empty files and folders are created here; a non-empty file is left for the copy or
		// download to write. createNewFile errors are swallowed, so callers check existence
		// afterwards.
		if(needCreate == true && file.exists() == false) {
			if(isFile == true && fileInfo.getFileSize() == 0){
				try {
					file.createNewFile();
				} catch (Exception e) {}
			}
			if(isFile == false){
				file.mkdirs();
			}
		}

		return filePath;
	}


	/**
	 * Asks for the URL; FileDownloadTask treats an empty result as code 1.
	 */
	String getFileUrl(TransferTask _file) {
		NetDiskCmd.FileInfo theFile = new NetDiskCmd.FileInfo(_file);
		return DownLoadOpt.downloadFile(service, offlineMgr, theFile);
	}


	void startTimer(){
		timer.mark("download");
	}
	/**
	 * Returns -1 until at least 1000 ms have passed since the last mark, then re-marks and returns
	 * the interval, limiting progress reports to about one per second.
	 */
	private long takeProgressInterval(){
		long timeCost = timer.getElapsedMs("download");
		if(timeCost < 1000){
			return -1;
		} else {
			timer.mark("download");
			return timeCost;
		}
	}
	private void stopTimer(){
		timer.getTotalMs("download");
	}



	/**
	 * Returns true only when space suffices, the login state is 2 or 3, and the server entry
	 * exists with a flag other than 1 or 3; each failure leaves its own resultCode.
	 */
	boolean checkPreconditions(){
		if (hasEnoughSpace() == false) {
			resultCode = 2;
			Logger2.info("netDiskInfo", "TASK_download-" + type + ", onHandle"
					+ ", keyID=" + fileInfo.getKey() + ", not enough space.");
		} else {

			int netState = service.getLoginStateManager().getCurrentStateId();
			if(netState != 3 && netState != 2){
				resultCode = 4;
				Logger2.info("netDiskInfo", "TASK_download-" + type + ", onHandle"
						+ ", keyID=" + fileInfo.getKey() + ", net is not available.");
				return false;
			}


			// 从服务器端获取表项, 判断是否存在, 以及是否需要下载
			NetDiskCmd.FileInfo netDriver = new NetDiskCmd.FileInfo(fileInfo);
			FileItem file = GetFileInfoOpt.getFileInfo(service, offlineMgr, netDriver);
			if (file == null) {
				resultCode = 1;
				Logger2.info("netDiskInfo", "TASK_download-" + type + ", onHandle"
						+ ", keyID=" + fileInfo.getKey() + ", fail to getFileInfo.");
			} else {
				buildFileInfo(file, fileInfo.getStatusKey());

				// Flag 3 sets state 2, which makes onFinish reset the record; flag 1 sets state 1,
				// which onFinish maps to transfer state 4.
				if(fileInfo.getTickCount() == 3){
					state = 2;
					resultCode = 3;
					Logger2.info("netDiskInfo", "TASK_download-" + type + ", onHandle"
							+ ", keyID=" + fileInfo.getKey() + ", trashFlagCheckFail, flag=" + fileInfo.getTickCount());
				} else if(fileInfo.getTickCount() == 1){
					state = 1;
					resultCode = 3;
					Logger2.info("netDiskInfo", "TASK_download-" + type + ", onHandle"
							+ ", keyID=" + fileInfo.getKey() + ", trashFlagCheckFail, flag=" + fileInfo.getTickCount());
				} else{
					return true;
				}
			}
		}

		return false;
	}



	/* result and resultRet 为本地结果
		check 本地结果, 若成功, 则处理缓存和目标的关系
	 */
	void commitIfSuccess(){
		if (success == true) {
			renameTempFile();
			resultCode = 0;
		}
	}


	/**
	 * Clearing fullPath makes resolvePath build a fresh unique final name; for folders it falls
	 * back to the cache path, which is read before being cleared at the end.
	 */
	private void renameTempFile(){
		fileInfo.setElapsedTime(0);
		fileInfo.updateProgressPercent(0, 0);
		fileInfo.updateSpeed(0, 0);
		fileInfo.setFullPath(null);

		boolean nameOK;

		String tmpDir = resolvePath(true, false);
		String fullDir = resolvePath(false, false);


		nameOK = true;
		// Only files are moved; if the rename fails, the record points at the temporary file so
		// the written data stays reachable.
		if(fileInfo.getKind() == 0){
			File tmpFile = new File(tmpDir);
			File targetFile = new File(fullDir);
			nameOK = tmpFile.renameTo(targetFile);
		}
		if (nameOK == false) {
			fileInfo.setFullPath(tmpDir);
		}
		fileInfo.setCachePath(null);
	}



	private ProgressCallback progressListener = null;

	void setProgressListener(ProgressCallback _callback){
		progressListener = _callback;
	}

	/**
	 * Calls within a second of the last report continue silently. Otherwise it stops when the
	 * state is non-zero, the listener declines, or space runs out, which sets state 4 and code 2
	 * directly, bypassing setState.
	 */
	boolean shouldContinue(long _curCount, long _maxCount) {
		if(state == 0){
			long timeCost = takeProgressInterval();
			if(timeCost <= 0){
				return true;
			}
			boolean should = true;
			if(progressListener != null){
				should = progressListener.onProgress(_curCount, _maxCount, timeCost);
			}
			if(should == true){
				if(hasEnoughSpace() == false){
					state = 4;
					resultCode = 2;
				}

				if(state == 0){
					return true;
				} else {
					return false;
				}

			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	interface ProgressCallback{
		boolean onProgress(long _curCount, long _maxCount, long _timeCost);
	}


	private static class TimeTracker{
		private HashList<String, Long> timestamps = null;
		TimeTracker(){
			timestamps = new HashList<String, Long>();
		}

		void mark(String _key){
			if(TextUtils.isEmpty(_key) == false){
				timestamps.append(_key, System.currentTimeMillis());
			}
		}
		long getElapsedMs(String _key){
			if(TextUtils.isEmpty(_key) == false && timestamps.containsKey(_key)){
				return System.currentTimeMillis() - timestamps.get(_key);
			}
			return 0;
		}
		long getTotalMs(String _key){
			if(TextUtils.isEmpty(_key) == false && timestamps.containsKey(_key)){
				return System.currentTimeMillis() - timestamps.remove(_key);
			}
			return 0;
		}
	}
}
