package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.ChatObject;

/**
 * 消息已读确认 0x426<br>
 * 请求: type byte（本地类型 + 1），id int，max(clientTime, serverTime) int，serverTime int<br>
 * 推送: 同样的四个字段，表示该会话在别处已读到 serverTime。
 */
public class MsgConfirmProtocol extends ProtocolBase {
	private byte paramType = 0;
	private int paramId = 0;
	private int paramClientTime = 0;
	private int paramServerTime = 0;

	public MsgConfirmProtocol(CoService service) {
		super(0x426, service);
	}

	public static void sendConfirm(CoService service, String hashKey, int clientTime, int serverTime) {
		MsgConfirmProtocol protocol = (MsgConfirmProtocol) service.getProtocolHandler().getCCProtocol(0x426);
		int[] typeAndId = BaseChatObject.parseHashKey(hashKey);
		protocol.paramType = (byte) (typeAndId[0] + 1);
		protocol.paramId = typeAndId[1];
		protocol.paramClientTime = clientTime;
		protocol.paramServerTime = serverTime;
		protocol.send();
	}

	@Override
	protected boolean onSend(WriteBuffer buf) {
		buf.writeByte(paramType);
		buf.writeInt(paramId);
		buf.writeInt(paramClientTime > paramServerTime ? paramClientTime : paramServerTime);
		buf.writeInt(paramServerTime);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer buf) {
		byte type = buf.readByte();
		int id = buf.readInt();
		buf.readInt();
		int serverTime = buf.readInt();

		BaseChatObject obj = m_service.getObjectManager().getObjectByType(type - 1, id);
		// Only chats carry a read mark; other objects are left as they are.
		if (obj instanceof ChatObject) {
			((ChatObject) obj).markReadUpTo(null, serverTime);
			m_service.sendObjectUpdate(obj);
		}
	}
}
