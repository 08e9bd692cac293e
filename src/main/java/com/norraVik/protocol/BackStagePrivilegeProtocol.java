/*
 * Requests command 1909 with a single int type and applies the reply to one chat settings entry.
 * On a zero result, the reply gives an id and a JSON array of ints, and each known int sets one
 * flag on the ChatSettings that VideoFloatManager holds for that id. After that, the session table
 * is saved, the background user list is notified, and, when the manager reports all idle, chats
 * keyed by makeHashKey(0, 7) are refreshed.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objmgr.VideoFloatManager;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.ChatSettings;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

public class BackStagePrivilegeProtocol extends ProtocolBase {
	/**
	 * Starts at 2 and keeps the last value set, because the instance is shared between calls.
	 */
	private int type = 2;

	public BackStagePrivilegeProtocol(CoService service) {
		super(1909, service);
	}

	/**
	 * 请求后台权限信息
	 *
	 * @param service
	 * @param type
	 */
	public static void requestPrivilege(CoService service, int type) {
		BackStagePrivilegeProtocol p = (BackStagePrivilegeProtocol) service
				.getProtocolHandler().getCCProtocol(1909);
		p.setType(type);
		p.send();
	}

	private void setType(int type) {
		this.type = type;
	}

	@Override
	public boolean onSend(WriteBuffer buffer) {
		buffer.writeInt(this.type);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer buffer) {
		byte result = buffer.readByte();
		// A non-zero result is ignored, and nothing more of the reply is read.
		if (0 == result) {
			int id = buffer.readInt();
			String sets = buffer.readUtf8String();
			Logger2.info("debugTest", "NsBackStagePrivilege(onRespond) : "
					+ id + " , " + sets);
			VideoFloatManager dm = m_service.getVideoFloatManager();
			ChatSettings cs = dm.getItem(id);
			if (cs != null) {
				// Flags are cleared first, so the array replaces the whole previous set; a value
				// missing from the array leaves its flag off.
				cs.resetFlags();
				try {
					JSONArray list = new JSONArray(sets);
					int len = list.length();
					int value;
					for (int i = 0; i < len; ++i) {
						value = list.getInt(i);
						// For example, the array [1,5] turns on vibrate and muted; 2 and any value
						// not listed change nothing.
						switch (value) {
						case 1: {
							cs.setVibrate(true);
						}
							break;

						case 3: {
							cs.setShowPreview(true);
							break;
						}

						case 4: {
							cs.setHidden(true);
							break;
						}

						case 5: {
							cs.setMuted(true);
							break;
						}

						case 6: {
							cs.setPinned(true);
							break;
						}

						}
					}
				} catch (JSONException e) {
					// On malformed JSON, flags set before the error stay on, and saving and
					// notifying still happen.
					e.printStackTrace();
				}
				m_service.getDatabaseManager().getSessionTable().saveUser(
						m_service.getObjectManager(),
						m_service.getMsgKeyHolder().userId);
				m_service.getObjectManager().getBgU().notifyStagePrivilege(id);
				if (dm.isAllIdle()) {
					LinkedList<String> skp = new LinkedList<String>();
					skp.add(BaseChatObject.makeHashKey(0, 7));
					m_service.getChatMsgManager().refreshByKeys(skp);
				}
			}
		}
	}
}
