/*
 * Sends the push-card colour setting and handles client-setting replies. The only outgoing sub-id
 * is PUSH_CARD_COLOR, which writes the colour as a low-half int. A FONT_SETTING reply installs a
 * font package as the shared TextSegPacker.USER_FONT when it is valid. A PUSH_CARD_COLOR reply
 * with result 0 stores the returned colour on the current user and tells the activity to refresh
 * its message settings.
 */
package com.norraVik.protocol;

import com.norraVik.chatMsg.SegPacker.TextSegPacker;
import com.norraVik.core.CoService;
import com.norraVik.misc.CCFont;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.User;

public class NsClinetSetting extends CCBaseSubProtocol {

	// msg==================================================================
	public static final int CMD = 1605; // 客户端请求设置
	// ==========================================================================

	// sub-id
	public static final int FONT_SETTING = 3;
	public static final int PUSH_CARD_COLOR = 5;
	// ==========================================================================

	int pushardColor = -1;

	public static void sendNsSetPushCardColor(CoService _service,
			int pushCardColor) {
		NsClinetSetting _po = (NsClinetSetting) _service
				.getCCProtocolHandler().getCCProtocol(CMD);
		_po.setPushCardColor(pushCardColor);
		_po.send(PUSH_CARD_COLOR);

	}

	// 向服务器发送消息--------------------------------------------------------------
	public NsClinetSetting(CoService _service) {
		super(CMD, _service);
	}

	public void setPushCardColor(int _pushCardColor) {
		this.pushardColor = _pushCardColor;
	}

	@Override
	public boolean onSend(int _subCMD, SendBuffer _sendbuf) {
		switch (_subCMD) {
		case PUSH_CARD_COLOR:
			_sendbuf.setlowhalfInt(pushardColor);
			break;
		}
		return true;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf) {
		int subid = _readbuf.getbyte();
		switch (subid) {
		case FONT_SETTING: { // 设置用户字体包
			int _length = _readbuf.getlowhalfInt();
			// The font package is read as a length prefix followed by that many raw bytes.
			byte[] _arr = _readbuf.getbytes(_length);
			CCFont _font = new CCFont(_arr);
			CCFont.print(_arr);
			_font.print();
			// An invalid package leaves the previously installed font in place.
			if (_font.isValid()) {
				TextSegPacker.USER_FONT = _font;
				CCLog.d("成功设置新字体包");
			}
			break;
		}
		case PUSH_CARD_COLOR:

			byte result = _readbuf.getbyte();
			// Only result 0 is followed by a colour. Any other result reads nothing more and
			// changes nothing.
			if (result == 0) {
				int cardColor = _readbuf.getlowhalfInt();
				// The current user is found by the logged-in user ID taken from the LS parser.
				User user = m_service.getCCObjectManager().getUser(
						m_service.getLSParser().m_userID);
				user.setMsgPushCardColor(cardColor);

				m_service.getSettingData().sendMsgToActivityUpdateMsgSetting(m_service);

			}

			break;
		}
	}

}
