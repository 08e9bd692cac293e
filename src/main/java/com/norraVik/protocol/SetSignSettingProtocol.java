/*
 * Sends a user's sign settings under 0x806. On success it copies the same values into the
 * enterprise's sign record.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.EnterpriseSignData;

/**
 * 签到配置
 */
public class SetSignSettingProtocol extends ProtocolBase {

	private int userId = -1;
	private boolean showSign = false;//签到轨迹可查;
	private boolean allowSign = false;//共享员工签到;
	private int refreshInterval = 0;//位置刷新;

	public SetSignSettingProtocol(CoService service) {
		super(0x806, service);
	}

	public static void sendSignSetting(int uid, boolean showSign, boolean allowSign, int refreshInterval) {
		SetSignSettingProtocol protocol = (SetSignSettingProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(0x806);
		protocol.userId = uid;
		protocol.showSign = showSign;
		protocol.allowSign = allowSign;
		// A non-positive interval becomes 500; for example 0 sends 500. The log line prints the
		// caller's original value.
		protocol.refreshInterval = (refreshInterval > 0) ? refreshInterval : 500;
		protocol.send();

		Logger2.verbose("NsSetSignSetting, send:" + showSign + " , " + allowSign + " , " + refreshInterval);
	}

	@Override
	public boolean onSend(WriteBuffer send) {
		send.writeInt(userId);
		// Booleans are sent as bytes, 1 for true and 0 for false.
		send.writeByte((byte) (showSign ? 1 : 0));
		send.writeByte((byte) (allowSign ? 1 : 0));
		send.writeInt(refreshInterval);
		return true;
	}

	@Override
	public boolean onRespond(int subCmd, ReadBuffer read) {
		byte result = read.readByte();

		Logger2.info("sign~", "NsSetSignSetting,respond,result:" + result);

		int enterpriseId = read.readInt();
		EnterpriseSignData signData = m_service.getObjectManager().getBgA().getEnterpriseSign(enterpriseId);
		// Success stores the values held on this instance, so they must still be the ones from the
		// matching request. On failure sendSignData is called and nothing is copied.
		if (result == 0) {
			signData.setForceSync(showSign);
			signData.setShowAll(allowSign);
			signData.setRefreshType(refreshInterval);

		} else {
			signData.sendSignData();
		}
		return true;
	}
}
