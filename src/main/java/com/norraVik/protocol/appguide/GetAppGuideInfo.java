/*
 * Tells the server which guide apps this client tracks, as id and state pairs, and applies the
 * guide data it sends back. onSend reads the app list from AppGuideManager. onRespond writes the
 * reply into that same manager, saves and pushes the changed objects, then queues a guide image
 * download. Finally it checks the version strings in AppGuidePrefs against each app's minimum
 * version, dropping stale ones and reporting newer ones through UpdateGuideMaxVersion.
 */
package com.norraVik.protocol.appguide;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objmgr.background.AppGuideManager;
import com.norraVik.objects.other.AppGuideObject;
import com.norraVik.objects.other.AppGuideTracker;
import com.norraVik.prefs.AppGuidePrefs;
import com.norraVik.protocol.ProtocolBase;
import com.norraVik.task.AppGuideImageDownTask;

import java.util.LinkedList;
import java.util.List;

/**
 * 客户端请求应用引导信息
 ***/
public class GetAppGuideInfo extends ProtocolBase {

	/**
	 * Gets the instance registered for code 2057 from the protocol handler; the cast requires that
	 * registration to be this class.
	 */
	public static void requestAppGuideInfo(CoService coService) {
		((GetAppGuideInfo) coService.getProtocolHandler().getCCProtocol(2057)).send();
	}

	public GetAppGuideInfo(CoService coService) {
		super(2057, coService);
	}

	@Override
	public boolean onSend(WriteBuffer body) {
		AppGuideManager appGuideMgr = m_service.getObjectManager().getBgE();
		List<AppGuideTracker> appList = appGuideMgr.getAppObjects();
		int reqNum = 0;
		// A null list is treated as zero apps, so the body still carries a well-formed count with
		// no entries after it.
		if (appList == null){
			reqNum = 0;
		}else{
			reqNum = appList.size();
		}

		body.writeInt(reqNum);
		String TAG = "debugTest", test_info = "";

		test_info += "size=" + reqNum + " [";

		// Body layout is the count, then two ints per app: app id, then state. Two apps give five
		// ints in all.
		for(int i = 0; i < reqNum; i++){
			body.writeInt(appList.get(i).getAppId());
			body.writeInt(appList.get(i).getState());
			test_info += ",{" + appList.get(i).getAppId() + "," + appList.get(i).getState() + "}";
		}

		Logger2.info(TAG, "NsGetAppGuideInfo, onSend, " + test_info + "]");

		return true;
	}

	@Override
	public void onRespond(ReadBuffer body) {
		AppGuideManager appGuideMgr = m_service.getObjectManager().getBgE();
		List<Integer> appObjectIDs = new LinkedList<Integer>();
		List<Integer> guideObjectIDs = new LinkedList<Integer>();

		// Reply layout per app: int id, UTF-8 min version, UTF-8 max version, int state, short
		// guide count, then for each guide an int id and a JSON string.
		int reqNum = body.readInt();
		Logger2.info("debugTest", "NsGetAppGuideInfo, onRespond, reqNum=" + reqNum);

		for(int i = 0; i < reqNum; i ++){
			int appID = body.readInt();

			AppGuideTracker appObject = appGuideMgr.getAppObject(appID);

			String minVerStr = body.readUtf8String();
			appObject.setMinVersion(minVerStr);
			// The max version string is read for every app so the buffer stays aligned, but it is
			// stored only for app 0.
			String maxVerStr = body.readUtf8String();
			if (appID == 0) {
				appObject.setMaxVersion(maxVerStr);
			}

			appObject.setState(body.readInt());

			appObjectIDs.add(appID);

			int size = body.readShort();
			for(int j = 0; j < size; j ++){

				int guideID = body.readInt();
				String json = body.readUtf8String();

				AppGuideObject guideObject = appGuideMgr.getGuideObject(guideID);
				guideObject.setAppID(appID);
				guideObject.parseJSON(json);
				guideObjectIDs.add(guideID);
			}
		}

		// The app and guide ids collected in reply order are handed to saveChanges together, after
		// every record has been applied.
		appGuideMgr.saveChanges(appObjectIDs, guideObjectIDs);
		appGuideMgr.sendAllAppObjects();

		// 请求所有节点图片
		m_service.getHttpDownloadTaskMgr().addTask(new AppGuideImageDownTask(m_service));

		// The list is read again after saving, so the version check covers the manager's current
		// set of apps.
		List<AppGuideTracker> appObjects = appGuideMgr.getAppObjects();
		AppGuidePrefs prefs = AppGuidePrefs.getInstance(m_service);

		// 与本地记录的版本号比较，删除期间已经请求过的版本号
		for (AppGuideTracker appObject : appObjects) {
			int appID = appObject.getAppId();

			String verStr = prefs.getVersion(appID);
			if (verStr != null) {
				long verInt = AppGuideObject.parseVersionString(verStr);
				// A stored version at or below the server minimum is dropped; a newer one is
				// reported with force false. Example: stored 5 against minimum 7 is removed, while
				// stored 9 against 7 sends a request.
				if (verInt <= appObject.getMinVersion()) {
					prefs.removeVersion(appObject.getAppId());
				} else {
					UpdateGuideMaxVersion.requestUpdateMaxVersion(m_service, appID, verStr, false);
				}

				// The separate update version of app 0 is checked only when app 0 also has a
				// per-app version stored; a newer one is sent with force true.
				if (appID == 0) {
					verStr = prefs.getUpdateVersion();
					if (verStr != null) {
						verInt = AppGuideObject.parseVersionString(verStr);
						if (verInt <= appObject.getMinVersion()) {
							prefs.removeUpdateVersion();
						} else {
							Logger2.wtf("debugTest", "NsGetAppGuideInfo(onRespond) : " + verStr);
							UpdateGuideMaxVersion.requestUpdateMaxVersion(m_service, appID, verStr, true);
						}
					}
				}
			}
		}
	}
}
