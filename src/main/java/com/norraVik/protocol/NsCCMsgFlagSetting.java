/*
 * Uploads the message notification settings. The two static senders choose a sub-id and send the
 * shared instance. onSend reads the voice and vibrate flags from the service's SettingData at send
 * time, so those fields must be updated before either sender is called. Replies are ignored.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objmgr.SettingData;

public class NsCCMsgFlagSetting extends CCBaseSubProtocol {
	// msg==================================================================
	public static final int CMD = 1666; // 请求信息标记设置
	// ==========================================================================

	// sub-id
	public static final int SETTING_ALL_VALUE = 0; // 全部都要设置
	public static final int SETTING_SELECTED_VALUE = 1; // 部分设置 暂时不用

	// 只更新声音和震动以及结束标志
	public static final int SETTING_MSG_FLAG = 2;

	// //==========================================================================

	// 临时参数区：发送时需要设置的参数

	private byte subType;

	// 向服务器发送消息--------------------------------------------------------------
	public NsCCMsgFlagSetting(CoService _service) {
		super(CMD, _service);
	}

	public static void sendNsCCMsgFlagSettingAllModify(CoService service) {
		NsCCMsgFlagSetting protocol = (NsCCMsgFlagSetting) service
				.getCCProtocolHandler().getCCProtocol(CMD);

		protocol.send(SETTING_ALL_VALUE);
	}

	public static void sendNsCCMsgFlagSettingVoiceAndSharkModify(
			CoService service) {
		NsCCMsgFlagSetting protocol = (NsCCMsgFlagSetting) service
				.getCCProtocolHandler().getCCProtocol(CMD);

		protocol.send(SETTING_MSG_FLAG);
	}

	public void setSubType(byte _subType) {
		this.subType = _subType;
	}

	@Override
	public boolean onSend(int _subCMD, SendBuffer _sendbuf) {
		// SETTING_ALL_VALUE writes six bytes and SETTING_MSG_FLAG writes three.
		// SETTING_SELECTED_VALUE has no case here, so nothing is written for it.
		switch (_subCMD) {
		case SETTING_ALL_VALUE: {
			SettingData _data = m_service.getSettingData();

			// Each flag is one byte, 1 for true and 0 for false, and voice always comes before
			// vibrate on the wire.
			_sendbuf.setbyte((byte) (_data.m_msgVoice ? 1 : 0));
			_sendbuf.setbyte((byte) (_data.m_msgVibrate ? 1 : 0));
			// 其余四项固定为1
			_sendbuf.setbyte((byte) 1);
			_sendbuf.setbyte((byte) 1);
			_sendbuf.setbyte((byte) 1);
			_sendbuf.setbyte((byte) 1);

			break;
		}
		case SETTING_MSG_FLAG: {
			SettingData _data = m_service.getSettingData();

			_sendbuf.setbyte((byte) (_data.m_msgVoice ? 1 : 0));
			_sendbuf.setbyte((byte) (_data.m_msgVibrate ? 1 : 0));
			// The third byte is fixed at 1. It is the finish flag named in the comment on
			// SETTING_MSG_FLAG.
			_sendbuf.setbyte((byte) 1);

			break;
		}
		}
		return true;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf) {
	}
}
