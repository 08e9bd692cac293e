package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;

/**
 * 密钥交换协议 0x199<br>
 * 请求: publicKey gbk_string，RSA 公钥 "n,e"（十进制）<br>
 * 回包: encryptedKey gbk_string，用该公钥加密的会话密钥（base64），存入 loginSession.encryptedKey。
 * 收到这个回包之后 CCProtocolHandler 打开收发两个方向的流加密。
 */
public class TokenProtocol extends ProtocolBase {
	/**
	 * Static guard against a second send while one is pending, cleared through setSending; until
	 * it is cleared, later calls skip the send and only wait.
	 */
	private static boolean sending = false;
	private String publicKey = null;

	public TokenProtocol(CoService service) {
		super(0x199, service);
	}

	/**
	 * Blocks for up to 40 s; returns true on timeout and false once the reply was handled.
	 */
	public static boolean sendTokenAndWait(CCProtocolHandler ccProtocolHandler, String value) {
		TokenProtocol protocol = (TokenProtocol) ccProtocolHandler.getCCProtocol(0x199);

		if (!sending) {
			protocol.publicKey = value;
			protocol.send();
			sending = true;
		}

		return protocol.WaitForReply(40 * 1000);
	}

	public static void setSending(boolean sending) {
		TokenProtocol.sending = sending;
	}

	@Override
	protected boolean onSend(WriteBuffer buf) {
		buf.writeGbkString(publicKey);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer buf) {
		m_service.getMsgKeyHolder().encryptedKey = buf.readGbkString();
		Logger2.debug("loginInfo", "0x199, respond, key length=" + m_service.getMsgKeyHolder().encryptedKey.length());
	}
}
