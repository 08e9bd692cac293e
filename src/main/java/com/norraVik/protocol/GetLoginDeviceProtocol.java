/*
 * Fetches the list of devices where the account is logged in and caches it in the settings
 * background. The request has no body. On result 0x00 the cache is cleared, and each entry's key,
 * name, description and login time are read into a cached record. Listeners are notified once at
 * the end.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.LinkInfo;
import com.norraVik.objmgr.background.SettingBG;

public class GetLoginDeviceProtocol extends ProtocolBase
{

	public GetLoginDeviceProtocol(CoService srv)
	{
		super(0x771, srv);
	}

	public static void sendRequest(CCProtocolHandler ph)
	{
		GetLoginDeviceProtocol prtc = (GetLoginDeviceProtocol) ph.getCCProtocol(0x771);
		prtc.send();
	}

	@Override
	public boolean onSend(WriteBuffer out)
	{
		return true;
	}

	@Override
	public void onRespond(ReadBuffer in)
	{
		byte mResult = in.readByte();
		int mCount = in.readShort();

		Logger2.info("NsGetLoginDevice, result:" + mResult + ",count:" + mCount);

		if (mResult != 0x00)
		{
			// A nonzero result returns before clearing, so the previous cache stays as it was.
			return;
		}

		SettingBG bg = m_service.getObjectManager().getBgU();
		bg.clearCache();

		for (int _i = 0; _i < mCount; _i++)
		{
			String mHashKey = in.readUtf8String();
			String mName = in.readUtf8String();
			String mDesc = in.readUtf8String();
			int mLoginTime = in.readInt();

			Logger2.info("_i:" + _i + ",Name:" + mName + ",time:" + TimeUtil.formatTime(mLoginTime, "yyyy-MM-dd HH:mm"));

			// Each record is looked up by hash key and login time; the device name is stored
			// through setUrl and the description through setDesc.
			LinkInfo info = bg.getCachedUser(mHashKey, mLoginTime);
			info.setUrl(mName);
			info.setDesc(mDesc);
		}

		bg.notifyCachedUsers();

	}
}
