/*
 * Checks whether a newer app version is available, downloads its APK to a fixed path, verifies it
 * by MD5, and reports the outcome. UpdateInfo holds the caller's flags (force, user-initiated, 3G
 * check) and the remote data that initWithXml fills in. reset() loads that data, keeps or deletes
 * an existing APK, and tries each download URL once. onFinish() relies on the state reset() left
 * behind (initFromXml, the file on disk) to choose which FileProgressMessage and notification to
 * send. isKeepOn is shared by the download loop, the progress callback and onFinish(), and
 * stopKeepOnDownload() clears it to end a download early.
 */
package com.norraVik.task;

import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.core.FileManager;
import com.norraVik.misc.DigestUtil;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StringUtils;
import com.norraVik.misc.VersionUtils;
import com.norraVik.net.CcHttp;
import com.norraVik.net.DownloadCallback;
import com.norraVik.net.NetConfig;
import com.norraVik.objmgr.NotificationMgr;
import com.norraVik.objmgr.UpdateConfig;
import com.norraVik.processPM.FileProgressMessage;
import com.norraVik.task.taskMgr.BaseTask;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class CcUpdateTask extends BaseTask {
	private CoService coService = null;
	private UpdateInfo updateInfo = null;
	private boolean isKeepOn = true; // bool of keep-on Download
	
	/**
	 * The caller sets the flags before the task runs. Remote version, MD5 and URLs stay null until
	 * initWithXml runs.
	 */
	public static class UpdateInfo {
		private String localVer = null; // 本地版本
		private String filePath = null; // apk存放的路径
		private boolean forceUpdate = false;// 是否强制更新
		private boolean isUserOpt = false; // 是否是人为操作
		private boolean is3GConsider = true;// 检查下载更新时, 是否为判断是否能在3G下载 ? 默认为判断
		
		private boolean initFromXml = false; // 是否正确从xml文件中获取到了列表
		private String remoteVer = null;// 服务器上最新版本
		private String apkMd5 = null; // apk文件的md5码
		private List<String> apkUrls = null; // apk下载地址列表
		
		public UpdateInfo(CoService service) {
			this.localVer = VersionUtils.getVersionName(service);
			// The APK path is the same on every run, so an earlier download can be found and
			// reused.
			this.filePath = service.getFileManager().getPath("UPDATE_CC") + "yx_android.apk";
		}

		/**
		 * 从xml文件中读取下载信息
		 */
		private void initWithXml(CoService ccUpdateService) {
			// The flag is cleared first, so a repeated call reflects only the current config.
			this.initFromXml = false;
			UpdateConfig config = UpdateConfig.load();
			this.remoteVer = config.getVersionName();
			// Loading counts as successful only when the config provides a non-empty remote
			// version name.
			this.initFromXml = !TextUtils.isEmpty(this.remoteVer);

			String serviceApkUrl = ccUpdateService.getMsgKeyHolder().apkUrl;
			Logger2.trace("ccUpdateInfo", "CCUpdateInfo(initWithXml): FORCE UPDATE " + serviceApkUrl);
			if (this.initFromXml) {
				this.apkMd5 = config.getMd5();
				this.apkUrls = config.getDownloadUrls();
				// The service-provided URL is appended last, so it is tried after the config's
				// URLs.
				if(!TextUtils.isEmpty(serviceApkUrl)){
					this.apkUrls.add(serviceApkUrl);
				}
			} else {
				// Without a config, a forced update still proceeds, using a built-in URL and an
				// empty MD5. With an empty MD5 the download is accepted unchecked, but isApkValid
				// rejects any existing file.
				if (this.forceUpdate) {
					this.initFromXml = true;
					this.apkMd5 = "";
					this.apkUrls = new LinkedList<String>();
					this.apkUrls.add("http://im.update.example:30816/android/app_android.apk"); // 加入第一个有效url
					if(!TextUtils.isEmpty(serviceApkUrl)){
						this.apkUrls.add(serviceApkUrl);
					}
				}
			}
		}

		public void setForceUpdate(boolean c1) {
			this.forceUpdate = c1;
		}

		public void setUserOpt(boolean d1) {
			this.isUserOpt = d1;
		}

		public void set3GConsider(boolean e1) {
			this.is3GConsider = e1;
		}

		/**
		 * 是否需要进行更新
		 */
		private boolean isNeedUpdate() {
			// Unless the update is forced, compareVersions(remote, local) must return exactly 1.
			// Any other result, such as 0, means no update.
			if ((this.forceUpdate == false) && (VersionUtils.compareVersions(this.remoteVer, this.localVer) != 1)) {
				return false;
			}

			if (this.apkUrls == null || this.apkUrls.size() == 0) {
				return false;
			}

			return true;
		}

		/**
		 * 获取网络状况是否支持下载
		 */
		private boolean isNetOKForUpdate() {
			// Any exception while reading the network state counts as "not OK".
			try {
				CoService service = CoService.getInstance();
				int netType = service.getNetWorkStateMgr().getState();
				return isNetOK(netType);
			} catch (Exception e1) {
				Logger2.error("debugTest", "CCUpdateTask,isNetworkOKForUpdate, error ");
				return false;
			}
		}

		private boolean isNetOK(int netType) {
			boolean result = false;
			// Types 0 and 2 are always allowed. Type 1 is allowed only when the 3G check is off or
			// the update is forced. Any other value, e.g. -1, is refused.
			switch (netType) {
			case 2:
			case 0:
				result = true;
				break;
			case 1:
				if (this.is3GConsider == false || this.forceUpdate == true) {
					result = true;
				}
				break;
			}
			return result;
		}
	}

	public CcUpdateTask(CoService service, UpdateInfo updateInfo) {
		super("update");
		this.coService = service;
		this.updateInfo = updateInfo;
		// Clears notification 7 when the task is created.
		NotificationMgr.cancelNotifyWithExtra(this.coService, 7, null);
		Logger2.info("ccUpdateInfo", "CCTask, init, forceUpdate=" + this.updateInfo.forceUpdate + ", isUserOpt=" + this.updateInfo.isUserOpt + ", 3GConsider=" + this.updateInfo.is3GConsider + ", localVer=" + this.updateInfo.localVer);

	}

	@Override
	public void reset() {
		String filePath = this.updateInfo.filePath;
		//获取updateInfo信息(如版本号)
		this.updateInfo.initWithXml(this.coService);
		// Without version data any stale APK is removed and nothing is downloaded.
		if (!this.updateInfo.initFromXml) {
			// 删除下载的文件
			FileManager.deleteFile(filePath);
			Logger2.error("ccUpdateInfo", "CCTask, onHandle, cannot init with CCUpdate_XML.");
			return;
		}
		Logger2.info("ccUpdateInfo", "CCTask, onHandle, UpdateInfo=[localVer=" + this.updateInfo.localVer + ", remoteVer=" + this.updateInfo.remoteVer + ", apkMD5=" + this.updateInfo.apkMd5 + ", apkUrls=" + StringUtils.listToString(this.updateInfo.apkUrls) + ", isNeedUpdate=" + this.updateInfo.isNeedUpdate() + ", isNetOKForUpdate=" + this.updateInfo.isNetOKForUpdate() + "].");
		
		// An existing file is deleted if no update is needed. If its MD5 matches it is kept and no
		// download happens. Otherwise it is deleted and downloaded again.
		if (FileManager.isFileNonEmpty(filePath)) {
			if (!updateInfo.isNeedUpdate()) {
				FileManager.deleteFile(filePath);
				Logger2.info("ccUpdateInfo", "CCTask, onHandle, dont need update, delete apk.");
				return;
			}

			boolean isApkValid = isApkValid(this.coService, filePath, this.updateInfo.apkMd5);
			if (isApkValid) {
				Logger2.info("ccUpdateInfo", "CCTask, onHandle, newest APK file exists.");
				return;
			} else {
				FileManager.deleteFile(filePath);
				Logger2.info("ccUpdateInfo", "CCTask, onHandle, broken APK file found locally, deleted.");
			}
		}

		if ((this.updateInfo.isNeedUpdate() == false) || (this.updateInfo.isNetOKForUpdate() == false)) {
			return;
		}

		//开始下载
		List<String> urls = this.updateInfo.apkUrls;
		int times = 0;
		boolean isApkDown = false;
		boolean isOnceDownDone;
		// Each URL gets at most one attempt, e.g. 3 URLs means indexes 0, 1, 2. The loop also
		// stops on success, cancel, stopKeepOnDownload, or a network change that disallows
		// downloading.
		while (!isApkDown && !isCancelled() && times < urls.size() * 1 && this.isKeepOn && this.updateInfo.isNetOKForUpdate()) {
			isOnceDownDone = downloadApk(urls.get(times % urls.size()));
			// When an MD5 is known the file must match it. With an empty MD5, any completed
			// transfer counts as success.
			if (isOnceDownDone && !TextUtils.isEmpty(this.updateInfo.apkMd5)) {
				isApkDown = isApkValid(coService, filePath, this.updateInfo.apkMd5);
			} else {
				isApkDown = isOnceDownDone;
			}
			// A failed file is removed, so the next URL starts from scratch and onFinish() sees no
			// file.
			if (!isApkDown) {
				FileManager.deleteFile(filePath);
			}
			times+=1;
			Logger2.info("ccUpdateInfo", "CCTask, onHandle, download result, times=" + times + ", down=" + isOnceDownDone + ", md5Check=" + isApkDown);
		}
		NotificationMgr.cancelNotifyWithExtra(this.coService, 7, null);
	}

	private boolean downloadApk(String url) {
		Notification notification = null;
		// The progress notification is shown only when the update is neither forced nor subject to
		// the 3G check.
		boolean isNeedShowNotification = (this.updateInfo.forceUpdate || this.updateInfo.is3GConsider) ? false : true;
		if (isNeedShowNotification) {
			// 显示正在下载的炫图表
			notification = NotificationMgr.showDownloadingNotify(this.coService);
		}

		final Notification notification2 = notification;
		class MyDownloadCallback implements DownloadCallback {
			private int lastPercent = 0;
			private long lastTime = System.currentTimeMillis();

			@Override
			public boolean shouldContinue(long downloadSize, long totalSize) {
				boolean shouldContinue = false;

				// Integer percentage, e.g. 512 of 2048 bytes gives 25.
				int percent = (int) (100 * downloadSize / totalSize);
				// 更新notification显示的下载进度
				if (CcUpdateTask.this.isKeepOn && this.lastPercent != percent && shouldRefresh()) {
					this.lastPercent = percent;
					if (notification2 != null) {
						notification2.contentView.setProgressBar(R.id.notification_progressbar, 100, percent, false);
						notification2.contentView.setTextViewText(R.id.notification_text, String.valueOf(percent) + "%");
						NotificationMgr.showNotify(notification2, false);
					} else {
						if (CcUpdateTask.this.updateInfo.forceUpdate) {
							CcUpdateTask.this.sendProgressOpt(percent);
						}
					}

				}

				// Returning false asks the transfer to stop. That happens after
				// stopKeepOnDownload() or when the network no longer allows the download.
				if (CcUpdateTask.this.isKeepOn && CcUpdateTask.this.updateInfo.isNetOKForUpdate()) {
					shouldContinue = true;
				}
				return shouldContinue;
			}

			// 距上次刷新进度满一秒时返回true
			private boolean shouldRefresh() {
				long time = System.currentTimeMillis();
				boolean result = false;
				// lastTime starts when the callback is created, so the first refresh comes at
				// least one second into the download.
				if (time - this.lastTime >= 1000L) {
					this.lastTime = time;
					result = true;
				}
				return result;
			}
		}
		DownloadCallback callback = new MyDownloadCallback();
		NetConfig config = NetConfig.Builder.create().setCallback(callback).setTaskController(this.cancelFlag).build();
		return CcHttp.httpPost(url, this.updateInfo.filePath, config);
	}

	@Override
	public void onFinish(Context context) {
		String filePath = this.updateInfo.filePath;
		// A forced update only reports sub-command 6 with the path if the file exists, or 7 if it
		// does not, and skips all other handling.
		if (this.updateInfo.forceUpdate) { 
			Logger2.info("ccUpdateInfo", "CCTask, onNotify, forceUpdateOpt, success=" + FileManager.isFileNonEmpty(filePath));
			if (FileManager.isFileNonEmpty(filePath)) {
				FileProgressMessage msg = FileProgressMessage.createWithSubCmd(6);
				msg.setFilePath(filePath);
				((CoService) context).postProcessMessage(msg);
			} else {
				((CoService) context).postProcessMessage(FileProgressMessage.createWithSubCmd(7));
			}
			return;
		}
		

		if (this.isKeepOn && this.updateInfo.initFromXml) { 
			if (this.updateInfo.isNeedUpdate()) {
				// Here an existing file means a verified or accepted download, so the user is
				// offered the install.
				if (FileManager.isFileNonEmpty(filePath)) {
					//apk文件已经存在
					Logger2.info("ccUpdateInfo", "CCTask, onNotify, downedFileOpt. file exist. filePath=" + filePath);
					sendFileExistOpt(filePath);
					NotificationMgr.showApkUpdateNotify(coService, filePath);
				} else {
					CoService service = CoService.getInstance();
					int netType = service.getNetWorkStateMgr().getState();
					// A network state of -1 skips both reports and only logs.
					if (this.updateInfo.isNeedUpdate() && netType != -1) {
						Logger2.info("ccUpdateInfo", "CCTask, onNotify, 3GUserDownFileOpt, isNetOKForDown=" + this.updateInfo.isNetOKForUpdate());
						// If the network was fine but no file exists, the download failed, and
						// only a user-initiated check is told to stop. If the network disallowed
						// the download, the user is told and offered a download notification.
						if (this.updateInfo.isNetOKForUpdate()) {
							if (this.updateInfo.isUserOpt) {
								sendStopDownloadOpt();
								NotificationMgr.showDownloadFailNotify(coService);
							}
						} else {
							sendNoNetworkOpt();
							NotificationMgr.showDownloadUpdateNotify(coService);
						}
					} else {
						Logger2.info("ccUpdateInfo", "CCTask, onNotify, otherOpt.");
					}
				}
			}
		} else {
		    //其它情况
			Logger2.info("ccUpdateInfo", "CCTask, onNotify, unknownStopOpt, isKeepOn=" + this.isKeepOn + ", isInitXml=" + this.updateInfo.initFromXml);
			// Reached after stopKeepOnDownload() or a failed config load, and only a
			// user-initiated check gets the stop message.
			if (this.updateInfo.isUserOpt) {
				sendStopDownloadOpt();
				NotificationMgr.showDownloadFailNotify(coService);
			}
		}
	}

	/**
	 * 发送暂停下载的process消息
	 */
	private void sendStopDownloadOpt() {
		FileProgressMessage msg = FileProgressMessage.createWithSubCmd(2);
		this.coService.postProcessMessage(msg);
	}

	/**
	 * 发送无网络的processMessage
	 */
	private void sendNoNetworkOpt() {
		FileProgressMessage msg = FileProgressMessage.createWithSubCmd(1);
		this.coService.postProcessMessage(msg);
	}

	/**
	 * 发送文件存在的processMessage
	 */
	private void sendFileExistOpt(String filePath) {
		FileProgressMessage msg = FileProgressMessage.createWithSubCmd(0);
		msg.setFilePath(filePath);
		this.coService.postProcessMessage(msg);
	}

	/**
	 * 发送下载进度消息
	 */
	private void sendProgressOpt(int percent) {
		FileProgressMessage msg = FileProgressMessage.createWithSubCmd(8);
		msg.setProgress(percent);
		this.coService.postProcessMessage(msg);
	}

	private boolean isApkValid(Context context, String filePath, String md5) {
		// An empty MD5 makes every file invalid, which is why reset() deletes an existing APK when
		// no MD5 is known.
		if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(md5)) {
			return false;
		}
		File file = new File(filePath);
		if (!file.exists() || file.isDirectory()) {
			return false;
		}
		String fileMd5 = DigestUtil.md5File(file);
		// Exact string comparison, so case must match what DigestUtil.md5File returns.
		return md5.equals(fileMd5);
	}

	/**
	 * Clears the flag read by the download loop and the progress callback. The current transfer
	 * ends at its next progress check, and no further URLs are tried.
	 */
	public void stopKeepOnDownload() {
		this.isKeepOn = false;
		NotificationMgr.cancelNotifyWithExtra(this.coService, 7, null);
		Logger2.info("ccUpdateInfo", "CCTask, stopKeepOnDownload.");
	}
}
