/*
 * Sends a one-shot action about a single chat to the server and applies the server's reply to the
 * recent-chat list and the chat manager. sendRequest takes the handler's shared instance, stores
 * the action and target in its fields and sends, so onSend writes whatever was stored last. The
 * reply carries its own action, type, id and index, and onRespond does not read those fields.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.PairCode;

public class ChatSessionProtocol extends ProtocolBase {
	// exchange with server
	private byte action = 0;
	private PairCode target = null;

	public ChatSessionProtocol(CoService service) {
		super(1556, service);
	}

	public static void sendRequest(CoService service, byte action, PairCode target) {
		ChatSessionProtocol ccProtocol = (ChatSessionProtocol) service.getProtocolHandler().getCCProtocol(1556);
		ccProtocol.setParams(action, target);
		ccProtocol.send();
	}

	private void setParams(byte action, PairCode target) {
		this.action = action;
		this.target = target;
	}

	@Override
	public boolean onSend(WriteBuffer writer) {
		writer.writeByte(action);
		// The major part is narrowed to one byte on the wire, so only its low 8 bits survive; the
		// minor part and the index go as full ints.
		int major = target.getMajor();
		int minor = target.getMinor();
		writer.writeByte((byte) major);
		writer.writeInt(minor);
		writer.writeInt(target.getIndex());
		return true;
	}


	@Override
	public void onRespond(ReadBuffer reader) {
		byte action = reader.readByte();
		byte chatType = reader.readByte();
		int chatId = reader.readInt();
		int indexInOfflineList = reader.readInt();
		if(!BaseChatObject.isValidType(chatType))
			return;
		String stamp = BaseChatObject.makeHashKey(chatType, chatId);
		com.norraVik.objmgr.background.RecentListBgManager recentBg = m_service.getObjectManager().getAccountBG();

		switch (action) {
			case 0:
				recentBg.setItemIndex(stamp, indexInOfflineList, false, 3 == m_service.getLoginStateManager().getCurrentStateId());
				recentBg.addLoadedKey(stamp);

				break;

			// Action 1 drops the chat from the message manager if it is there, makes sure the key
			// is loaded in the recent list, and recomputes the unread total.
			case 1:
				if (m_service.getChatMsgManager().hasChatKey(stamp))
					m_service.getChatMsgManager().removeChat(stamp);
				recentBg.ensureLoaded(stamp);
				m_service.getChatMsgManager().notifyTotalNotReadNum();
				break;

			default:
				return;

		}
	}
}
