/*
 * Reads two client settings from the server and saves them locally. requestSettings sends sub-type
 * 2 with an empty body. onRespond reads a sub-type byte and a result byte. For sub-type 2 with
 * result 0x02 it reads two flag bytes, where 0x00 means enabled, and stores them into SettingData
 * before saving it.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objmgr.SettingData;
import com.norraVik.objmgr.background.NonObjDataBackground;

public class ClientSettingProtocol extends MultiSubProtocol
{

	public ClientSettingProtocol(CoService srv)
	{
		super(0x73C, srv);
	}

	public static void requestSettings(CoService service)
	{
		ClientSettingProtocol cp = (ClientSettingProtocol) service.getProtocolHandler().getCCProtocol(0x73C);
		cp.sendWithSub(2);

	}

	@Override
	public boolean packBody(int type, WriteBuffer out)
	{
		// Every sub-type is sent with an empty body.
		return true;
	}

	@Override
	public void onRespond(ReadBuffer in)
	{
		NonObjDataBackground bgdMgr = m_service.getBackgroundDataMgr();

		byte ntype = in.readByte();
		byte result = in.readByte();

		Logger2.trace("mirror_zh", "NSClientGetSetting:onRespond:50:result=" + result);

		boolean isImageBackup = false;
		boolean isEarphoneMode = false;

		switch (ntype)
		{
			case 2:
			{
				// For any other result both flags stay false, and only the log line runs.
				if (result == 0x02)
				{
					isImageBackup = in.readByte() == 0x00;
					isEarphoneMode = in.readByte() == 0x00;
					
					SettingData data = bgdMgr.getDataMgr();
					if(data == null) {
						// Without a SettingData object the flags are read but dropped, and this
						// break also skips the log line below.
						break;
					}
					

					data.setImageBackUp(isImageBackup);
					data.setEarphoneMode(isEarphoneMode);
					
					data.save();
				}
				Logger2.info("settingInfo", "0x73c, respond, commonSetting, result=" + result + ", imageBackup=" + 
						isImageBackup + ", earphoneMode=" + isEarphoneMode);
				break;
			}
			default:
				break;
		}
	}

}
