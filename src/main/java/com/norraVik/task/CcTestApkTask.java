/*
 * Downloads a test APK to a fixed file in the update directory and then reports that file's path
 * to the service. reset() deletes any existing non-empty copy before downloading. On a failed
 * download it deletes the file again and sends a fixed text command. onFinish() posts sub-command
 * 4 with the path whatever the download outcome was.
 */
package com.norraVik.task;

import android.content.Context;

import com.norraVik.core.CoService;
import com.norraVik.core.FileManager;
import com.norraVik.misc.Logger2;
import com.norraVik.net.CcHttp;
import com.norraVik.net.NetConfig;
import com.norraVik.processPM.MapMessage;
import com.norraVik.task.taskMgr.BaseTask;

public class CcTestApkTask extends BaseTask {
	private String apkPath = null;

	public CcTestApkTask() {
		super("CCUpdateTestAPKTask");
		CoService service = CoService.getInstance();
		this.apkPath = service.getFileManager().getPath("UPDATE_CC") + "dyy_test.apk";
	}

	@Override
	public void reset() {
		if (FileManager.isFileNonEmpty(this.apkPath)) {
			FileManager.deleteFile(this.apkPath);
			Logger2.info("ccUpdateInfo", "CCTask, onHandle, broken APK file found locally, deleted.");
		}

		// cancelFlag in the config lets cancelling the task stop the transfer.
		NetConfig config = NetConfig.Builder.create().setTaskController(this.cancelFlag).build();
		boolean downSuccess = CcHttp.httpPost("http://dl.update.example/android/debug/app_test.apk", this.apkPath, config);
		if (!downSuccess) {
			FileManager.deleteFile(this.apkPath);
			String content = "\u6d4b\u8bd5\u5305\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5";
			CoService.getInstance().sendStringCommand(content);
		}
	}

	@Override
	public void onFinish(Context context) {
		// The receiver must be the CoService itself, because the context is cast to it before
		// posting.
		MapMessage msg = MapMessage.createWithSubCmd(4);
		msg.setFirstText(this.apkPath);
		((CoService) context).postProcessMessage(msg);
	}
}
