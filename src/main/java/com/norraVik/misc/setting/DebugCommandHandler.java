/*
 * Registers a handler for message code 28 on CoService that rebuilds a MapMessage from each
 * message's bundle and acts on its sub-command. The commands clear offline file data, apply config
 * values sent by ConfigSync, report a finished log upload, queue a test-package download, or
 * request another user's log.
 */
package com.norraVik.misc.setting;

import android.os.Bundle;
import android.os.Message;

import com.norraVik.core.CoService;
import com.norraVik.core.NotifyDispatcher;
import com.norraVik.misc.CallHelper;
import com.norraVik.processPM.MapMessage;
import com.norraVik.protocol.UploadLogProtocol;
import com.norraVik.task.CcTestApkTask;

/**
 * 处理设置界面发往 CoService 的命令
 */
public class DebugCommandHandler {

	public static void registerHandler(final CoService coService) {
		coService.registerMsgHandler(28, new NotifyDispatcher.NotifyCallback() {
			@Override
			public void onMessage(Message msg) {
				Bundle data = msg.getData();
				MapMessage mapMessage = MapMessage.fromBundle(data);
				// Sub-commands other than 1 to 5 match no case and are ignored.
				switch (mapMessage.getSubCMD()) {
					case 1: {
						// 清除server上的数据
						coService.getOfflineFileMgr().resetAll();
						break;
					}

					case 2:
						// 运行在 CoService 进程中
						ConfigSync.applyRemoteValues(mapMessage.getMap());
						break;

					case 3:
						CallHelper.notifyLogUploaded(0 ,0);
						CoService.getInstance().sendStringCommand("日志上传成功");
						break;

					case 4:
						coService.getHttpDownloadTaskMgr().addTask(new CcTestApkTask());
						CoService.getInstance().sendStringCommand("开始下载测试包 ,请勿重复点击");
						break;

					case 5:
						String targetID = mapMessage.getThirdText();
						String [] textArr = mapMessage.getTextArray();
						// Needs at least two text entries, joined as begin,end: {"1", "9"} becomes
						// "1,9". Fewer entries throw.
						String beginAndEnd = textArr[0] + "," +textArr[1];

						if(coService.getNetWorkStateMgr().isConnected()) { // 检测网络是否畅通
							UploadLogProtocol.sendLog(targetID ,beginAndEnd);
							CallHelper.notifyLogRequest(String.format("用户" +
													coService.getMsgKeyHolder().userId + "申请获取用户" + targetID + "日志")
									);
						} else {
							CoService.getInstance().sendStringCommand("网络连接出错，请检查网络或稍后再试");
						}
						break;
				}
			}
		});
	}
}
