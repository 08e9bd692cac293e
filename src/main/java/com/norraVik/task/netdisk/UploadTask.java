/*
 * Uploads one local file described by a TransferTask entry to the net disk, retrying up to four
 * times, and writes progress and outcome back to that entry. The constructor marks the entry with
 * transfer state 5 and saves it; doWork checks the file and its parent folder in
 * checkPrecondition, then calls uploadFile while success is false and state stays 0. uploadFile
 * reports progress through a callback that updates at most once a second and sets state 4 if the
 * file disappears. onFinish maps success, state and errorCode to a final transfer state, and on
 * success replaces the entry with resultInfo built from the uploaded file item.
 */
package com.norraVik.task.netdisk;

import android.content.Context;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.TimeUtil;
import com.norraVik.misc.Logger2;
import com.norraVik.net.DownloadCallback;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.objmgr.NotificationMgr;
import com.norraVik.objmgr.background.NetdiskFileListBG;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.model.FileItem;
import com.norraVik.offlinefile.netdisk.GetFileInfoOpt;
import com.norraVik.offlinefile.netdisk.NetDiskCmd;

import java.io.File;

public class UploadTask extends WpTransferTask{

	/**
	 * Set by checkPrecondition and uploadFile, then stored as the entry's phase and passed to
	 * sendSetSize in onFinish; 0 after a successful attempt.
	 */
	private int errorCode = 0;

	private OfflineFileMgr.UploadRequest uploadRequest = null;

	private TransferTask taskInfo = null;
	/**
	 * Built only by a successful attempt in uploadFile and null until then; onFinish saves it and
	 * makes it taskInfo when the transfer state ends as 8.
	 */
	private TransferTask resultInfo = null;

	public UploadTask(CoService coService, NetdiskFileListBG netdiskFileListBG, OfflineFileMgr offlineFileMgr, String keyID) {
		// The manager key uses the non-Wp form, e.g. keyID "42" gives "upload_42", while the
		// transfer entry itself stays under "42".
		super(UploadTask.buildUploadKey(keyID, false), coService, netdiskFileListBG, offlineFileMgr);

		// The entry for keyID gets transfer state 5 and mode 0 and is saved before the refresh, so
		// the list refresh reads these values.
		taskInfo = this.backgroundMgr.getOrCreateItem(keyID);
		taskInfo.setTransferState(5);
		taskInfo.setMode(0);
		taskInfo.saveToStore();

		this.backgroundMgr.scheduleRefresh(keyID);
		Logger2.info("netDiskInfo", "TASK_upload, onCreate, keyID=" + keyID);
	}

	public static String buildUploadKey(String keyID, boolean isWp){
		// buildUploadKey("42", true) returns "netdisk_upload_42"; with false it returns
		// "upload_42".
		return (isWp ? "netdisk_" : "") + "upload_" + keyID;
	}

	@Override
	protected void doWork() {
		// success starts false so onFinish reports a failure when checkPrecondition rejects the
		// upload and no attempt runs.
		this.success = false;

		if(this.checkPrecondition()) {
			// Mode 1 is set only once the checks pass; setState(1) later sets mode 2 and onFinish
			// sets -1.
			taskInfo.setMode(1);
			backgroundMgr.scheduleRefresh(taskInfo.getKey());


			// The loop also ends as soon as state leaves 0, for example when the manager sets a
			// state or the progress callback sets 4 because the file vanished, so a stop does not
			// use up the remaining attempts.
			int times = 0;
			//最多尝试4次
			while (!this.success && this.state == 0 && times < 4) {
				times += 1;
				this.uploadFile();
				Logger2.info("netDiskInfo", "WPUploadTask, onHandle, times=" + times + ", result=" + this.success + ", resultRet=" + this.errorCode);
			}
		}
	}

	@Override
	public void onFinish(Context context) {
		if (this.success) {
			taskInfo.setPartIndex(TimeUtil.getElapsedSeconds());
			taskInfo.setTransferState(8);
			taskInfo.setPendingAction(false);
		} else {
			// Failure mapping: state 1 gives transfer state 6 and state 5 gives 11; state 2
			// deletes the entry and state 3 leaves it untouched, both returning early with no
			// notification or refresh; any other state, including 0 after four failed attempts or
			// 4, gives 7.
			if (state == 1) {
				taskInfo.setTransferState(6);
			} else if(state == 5){
				taskInfo.setTransferState(11);
			} else if (state == 2) {
				this.backgroundMgr.deleteItem(this.taskInfo.getKey());
				return;
			} else if (state == 3) {
				//ignore
				return;
			} else {
				taskInfo.setTransferState(7);
			}
		}
		// errorCode is stored as the phase on every path reaching here, including success, where
		// uploadFile left it at 0.
		taskInfo.setPhase(errorCode);
		taskInfo.saveToStore();
		//搞定
		if (taskInfo.getTransferState() == 8) {
			// Transfer state 8 only comes from the success branch, where uploadFile has set
			// resultInfo; the result takes the upload entry's parent key, the upload entry is
			// deleted, and the cache's moveKey is called with "-1", the parent key and the result
			// key.
			resultInfo.setStatusKey(taskInfo.getStatusKey());

			this.backgroundMgr.deleteItem(this.taskInfo.getKey());

			resultInfo.setPartIndex(TimeUtil.getElapsedSeconds());
			resultInfo.setTransferState(8);
			resultInfo.saveToStore();

			this.backgroundMgr.getCache().moveKey("-1", resultInfo.getStatusKey(), resultInfo.getKey());
			// From here on taskInfo is the result entry, so the notification, mode and refresh
			// below apply to it.
			taskInfo = resultInfo;
		} else if (taskInfo.getTransferState() == 0) {
		}

		// Only final failure (7) and success (8) notify; transfer states 6 and 11 stay silent.
		if(taskInfo.getTransferState() == 7 || taskInfo.getTransferState() == 8) {
			NotificationMgr.showFileUploadNotify(this.service, taskInfo, this.success);
		}

		taskInfo.setMode(-1);
		backgroundMgr.scheduleRefresh(taskInfo.getKey());
		backgroundMgr.sendSetSize(taskInfo.getKey(), errorCode);
	}

	/**
	 * checking precondition
	 * @return true if the upload can start
	 */
	private boolean checkPrecondition() {
		String filePath = taskInfo.getFullPath();
		// An empty or null path fails with errorCode 5 before any file access.
		if (TextUtils.isEmpty(filePath)) {
			errorCode = 5;
			Logger2.info("netDiskInfo", "TASK_upload, onHandle, keyID=" + taskInfo.getKey() + ", no filepath error.");
			return false;
		}

		File file = new File(filePath);
		// A path that is missing or names a directory goes to the else branch with errorCode 6.
		if(file.exists() && file.isFile()) {
			String pKeyId = taskInfo.getStatusKey();
			TransferTask parentTask = backgroundMgr.getOrCreateItem(pKeyId);

			// The parent key is rejected with errorCode 7 when it is "-1", when isValidKey accepts
			// it and it is neither of the two fixed keys "-2&-200&0" and "-3&-205&0", or when
			// isInvalidSize rejects the parent entry's last byte count.
			if ("-1".equals(pKeyId) || (TransferTask.isValidKey(pKeyId) && !"-2&-200&0".equals(pKeyId) && !"-3&-205&0".equals(pKeyId)) || TransferTask.isInvalidSize(parentTask.getLastBytes())) {
				errorCode = 7;
				Logger2.info("netDiskInfo", "TASK_upload, onHandle, keyID=" + taskInfo.getKey() + ", invalid parent keyID. getParentKeyId=" + pKeyId);
				return false;
			}

			// For parents other than the two fixed keys whose parseKeyFlag is not 1, the parent's
			// info is fetched through GetFileInfoOpt and, when an item comes back, merged with
			// buildFileInfo before the tick count is checked.
			if (!"-2&-200&0".equals(pKeyId) && !"-3&-205&0".equals(pKeyId)) {
				if (TransferTask.parseKeyFlag(pKeyId) != 1) {
					parentTask = backgroundMgr.getOrCreateItem(pKeyId);

					NetDiskCmd.FileInfo fileInfo = new NetDiskCmd.FileInfo(parentTask);
					FileItem fileItem = GetFileInfoOpt.getFileInfo(this.service, this.offlineMgr, fileInfo);
					if (fileItem != null) {
						this.buildFileInfo(fileItem, parentTask.getStatusKey());
					}
					// A non-zero tick count on the parent after that refresh is logged as the
					// parent folder having been deleted and fails with errorCode 7.
					if (parentTask.getTickCount() != 0) {
						errorCode = 7;
						Logger2.info("netDiskInfo", "TASK_upload, onHandle, keyID=" + taskInfo.getKey() + ", parent folder has been deleted. pKeyID=" + pKeyId + ", pFileName=" + parentTask.getFileName());
						return false;
					}
				}
			}

		}else{
			errorCode = 6;
			Logger2.info("netDiskInfo", "TASK_upload, onHandle, keyID=" + taskInfo.getKey() + ", file is not exist. path=" + file.getAbsolutePath());
			return false;
		}

		return true;
	}

	private void uploadFile() {
		// Each attempt starts with success and errorCode cleared so a code from the previous
		// attempt does not carry over.
		this.success = false;
		this.errorCode = 0;

		uploadRequest = new OfflineFileMgr.UploadRequest();
		// The attempt resumes from the saved elapsed position; the callback moves that position
		// forward, and a failed attempt puts it back to this start offset.
		uploadRequest.setStartOffset(taskInfo.getElapsedTime());
		uploadRequest.setDataSize(taskInfo.getFileSize());
		uploadRequest.setStoreType(0);
		uploadRequest.setChunkSize(taskInfo.getStatus());
		uploadRequest.setPublic(true);
		uploadRequest.setVideo(taskInfo.isAutoStart());
		uploadRequest.setRetryCount(taskInfo.getOrder());

		DownloadCallback callback = new DownloadCallback(){
			private long lastTime = System.currentTimeMillis();//上次更新进度的时间
			private File targetFile = new File(taskInfo.getFullPath());

			@Override
			public boolean shouldContinue(long currentPos, long totalSize) {
				// Returning false asks the upload to stop; any non-zero state, such as one set
				// through setState, halts it.
				if(state != 0) return false;

				//如果间隔时间大于等于1000毫秒则改变进度条
				long currentTime = System.currentTimeMillis();
				// Progress is pushed at most once per second; e.g. with lastTime 10000 and
				// currentTime 10600 the call returns true and updates nothing.
				if (currentTime - lastTime < 1000) {
					return true;
				}

				long deltaTime = currentTime - lastTime;
				// Bytes since the last update, measured against the position stored in the entry;
				// e.g. currentPos 3,000,000 against a stored 2,000,000 after 1000 ms gives
				// updateSpeed 1,000,000 bytes over 1000 ms.
				long deltaLength = currentPos - taskInfo.getElapsedTime();

				lastTime = currentTime;
				taskInfo.setElapsedTime(currentPos);

				taskInfo.updateSpeed(deltaLength, deltaTime);
				taskInfo.updateProgressPercent(currentPos, totalSize);
				backgroundMgr.scheduleRefresh(taskInfo.getKey());

				// A file deleted during the upload sets state 4 and errorCode 6, which stops this
				// attempt and, since state is no longer 0, the retry loop in doWork.
				if(!targetFile.exists()) {
					state = 4;
					errorCode = 6;
				}

				if(state != 0) return false;
				return true;
			}
		};

		Logger2.info("netDiskInfo", "TASK_upload, handle, [" + uploadRequest.getStartOffset() + "/" + uploadRequest.getDataSize()+ "], filePath=" + taskInfo.getFullPath());
		// The result array is read by index: 0 is the success flag, 2 the file item, which may be
		// null, and 3 the return code.
		Object[] uploadData = this.offlineMgr.uploadFile(taskInfo.getFullPath(), uploadRequest, callback, this.cancelFlag);
		boolean result = (Boolean) uploadData[0];
		FileItem fileItem = (FileItem) uploadData[2];
		int retCode = (Integer) uploadData[3];

		if (result) {
			taskInfo.setElapsedTime(taskInfo.getFileSize());
			this.success = true;
			errorCode = 0;

			// resultInfo is built from the returned item under the same parent key and copies the
			// display name, path, size and auto-start flag from the upload entry.
			resultInfo = this.buildFileInfo(fileItem, taskInfo.getStatusKey());
			resultInfo.setDisplayName(taskInfo.getDisplayName());
			resultInfo.setFullPath(taskInfo.getFullPath());
			resultInfo.setElapsedTime(taskInfo.getFileSize());
			resultInfo.setAutoStart(taskInfo.isAutoStart());
		} else {
			if (fileItem != null) {
				taskInfo.setFileName(fileItem.getName());
			}
			// With state 2 onFinish deletes the entry, so progress is neither restored nor saved
			// here.
			if (state != 2) {
				taskInfo.setElapsedTime(uploadRequest.getStartOffset());
				taskInfo.saveToStore();

				// Return code -1110 ends the retries by setting state 4, with errorCode 8.
				if (retCode == -1110) {
					state = 4;
					errorCode = 8;
				}
			}

			// A failure still without a code gets 5 if state is neither 0 nor 5, otherwise 4; e.g.
			// a plain failed attempt with state 0 yields 4.
			if (errorCode == 0) {
				if (state != 0 && state != 5) {
					errorCode = 5;
				} else {
					errorCode = 4;
				}
			}
		}
	}

	@Override
	public void setState(int state) {
		super.setState(state);
		// State 1 shows as mode 2 in the list right away, before onFinish maps it to transfer
		// state 6.
		if(state == 1){
			this.taskInfo.setMode(2);
			this.backgroundMgr.scheduleRefresh(taskInfo.getKey());
		}
		super.setState(state);
	}
}
