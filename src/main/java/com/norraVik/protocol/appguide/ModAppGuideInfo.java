/*
 * Applies guide changes that the server pushes under code 2064; onSend writes nothing and returns
 * false. Each record sets an app's state and registers the app. Op 0 then creates or updates a
 * guide from JSON and saves it, and op 1 deletes the guide. The affected app ids, collected
 * without duplicates, are pushed out in one call, and an image download task is queued after that.
 */
package com.norraVik.protocol.appguide;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StringUtils;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objmgr.background.AppGuideManager;
import com.norraVik.objects.other.AppGuideObject;
import com.norraVik.objects.other.AppGuideTracker;
import com.norraVik.protocol.ProtocolBase;
import com.norraVik.task.AppGuideImageDownTask;

import java.util.LinkedList;
import java.util.List;

/**
* 服务器通知客户端修改应用引导信息
 ***/
public class ModAppGuideInfo extends ProtocolBase {

	public ModAppGuideInfo(CoService coService) {
		super(2064, coService);
	}

	@Override
	public boolean onSend(WriteBuffer body) {
		return false;
	}

	@Override
	public void onRespond(ReadBuffer body) {
		int num = body.readInt();
		AppGuideManager appGuideMgr = m_service.getObjectManager().getBgE();
		List<Integer> appIDs = new LinkedList<Integer>();

		// Record layout: int app id, int state, byte op, int guide id, UTF-8 info. All five fields
		// are read even when op is neither 0 nor 1; such a record changes only the app state.
		for(int i = 0; i < num; i ++){
			int appID = body.readInt();
			int state = body.readInt();
			byte op = body.readByte();
			int guideID = body.readInt();
			String info = body.readUtf8String();

			Logger2.info("测试", "NsModAppGuideInfo, onRespond, appID=" + appID + ", time=" + state + ", opt=" + op + ", id=" + guideID
					+ ", info=" + info.replaceAll("\n", " "));

			AppGuideTracker appObject = appGuideMgr.getAppObject(appID);
			appObject.setState(state);
			appObject.register();

			if (!appIDs.contains(appID)) {
				appIDs.add(appID);
			}

			if(op == 0){

				AppGuideObject guideObj = appGuideMgr.getGuideObject(guideID);

				int oldAppID = guideObj.getAppID();
				// When a guide moves to another app, its previous owner is also listed, unless it
				// is -1, so that app's guides are refreshed too. Example: guide owned by app 3
				// moved to app 5 adds ids 5 and 3.
				if (oldAppID != -1 && oldAppID != appID && !appIDs.contains(oldAppID)) {
					appIDs.add(oldAppID);
				}

				guideObj.setAppID(appID);
				guideObj.parseJSON(info);
				guideObj.save();

			}else if(op == 1){

				appGuideMgr.deleteGuide(guideID);
			}
		}

		Logger2.info("测试", "NsModAppGuideInfo, onRespond, num=" + num + ", ids=" + StringUtils.listToString(appIDs));

		// Only apps touched by this batch are sent.
		appGuideMgr.sendAppObjects(appIDs);

		// 请求图片
		m_service.getHttpDownloadTaskMgr().addTask(new AppGuideImageDownTask(m_service));
	}
}
