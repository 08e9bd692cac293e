/*
 * Reports one app's version string to the server under code 2065 and applies the version the
 * server returns. requestUpdateMaxVersion puts the app id, version and force flag on the
 * registered instance before sending, and onSend writes those fields. On result 0 the returned
 * string becomes the app's max version when the flag is 1, and its min version otherwise. Prefs
 * entries at or below the min version are then removed, and the app object is pushed out.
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

// 更新版本号
public class UpdateGuideMaxVersion extends ProtocolBase {

	/**
	 * Request parameters for the next send, set by requestUpdateMaxVersion just before send.
	 */
	private int appId = 0;
	private String versionString = null;
	private boolean forceUpdate = false;

	public UpdateGuideMaxVersion(CoService coService) {
		super(2065, coService);
	}

	public static void requestUpdateMaxVersion(CoService coService, int appID, String verStr, boolean forceUpdate) {
		UpdateGuideMaxVersion protocol = (UpdateGuideMaxVersion)coService
				.getProtocolHandler().getCCProtocol(2065);
		protocol.setAppId(appID);
		protocol.setVersionString(verStr);
		protocol.forceUpdate = forceUpdate;
		protocol.send();
	}

	private void setAppId(int appID) {
		this.appId = appID;
	}

	private void setVersionString(String verStr) {
		this.versionString = verStr;
	}

	@Override
	public boolean onSend(WriteBuffer body) {
		body.writeInt(appId);
		body.writeUtf8String(versionString);
		// The force flag goes on the wire as a single byte, 1 or 0.
		byte force = (byte)(forceUpdate ? 1 : 0);
		body.writeByte(force);

		Logger2.info("测试", "NsUpdateGuideMaxVersion, onSend, appID=" + appId + ", verStr=" + versionString + " , " + forceUpdate);

		return true;
	}

	@Override
	public void onRespond(ReadBuffer body) {

		// Reply layout: byte result, int app id, UTF-8 version, byte flag. Every field is read
		// before the result is checked.
		byte result = body.readByte();
		int appID = body.readInt();
		String maxVerStr = body.readUtf8String();
		byte resultFlag = body.readByte();

		Logger2.info("测试", "NsUpdateGuideMaxVersion, onRespond, result=" + result
				+ ", appID=" + appID + ", maxVer=" + maxVerStr + " , " + resultFlag);

		if(result == 0) {

			AppGuideManager appGuideMgr = m_service.getObjectManager().getBgE();
			AppGuideTracker obj = appGuideMgr.getAppObject(appID);
			// With flag 1 only the prefs update version is rechecked. Any other flag stores the
			// string as the min version and rechecks the per-app version instead.
			if (resultFlag == 1) {
				obj.setMaxVersion(maxVerStr);
				obj.register();

				// 去除已经比较过的
				{
					AppGuidePrefs prefs = AppGuidePrefs.getInstance(m_service);
					String updateVer = prefs.getUpdateVersion();

					// The update version is compared with the app's min version, not with the max
					// version just stored.
					if (updateVer != null && AppGuideObject.parseVersionString(updateVer) <= obj.getMinVersion()) {
						prefs.removeUpdateVersion();
					}
				}

			} else {
				obj.setMinVersion(maxVerStr);
				obj.register();

				// 去除已经比较过版本
				{
					AppGuidePrefs prefs = AppGuidePrefs.getInstance(m_service);

					String appVer = prefs.getVersion(appID);
					if (appVer != null && AppGuideObject.parseVersionString(appVer) <= obj.getMinVersion()) {
						prefs.removeVersion(appID);
					}
				}
			}

			appGuideMgr.sendAppObject(appID);

		}
	}

}
