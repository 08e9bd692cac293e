/*
 * Sends one hash key and a list of user ids on command 2099. On reply, it deletes the matching
 * entry from the offline data store under "2/". The hash key is split into a type and an id, and
 * toWireType translates the type to a wire code; fromWireType reverses this for the reply.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StringUtils;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;

import java.util.List;

public class HkIdListProtocol extends ProtocolBase {
	private String hk = null;
	private List<Integer> idList = null;

	public static void sendHkIdList(CoService service, String hk, List<Integer> idList) {
		HkIdListProtocol p = (HkIdListProtocol) service.getProtocolHandler().getCCProtocol(2099);
		p.setParams(hk, idList);
		p.send();
	}

	public HkIdListProtocol(CoService service) {
		super(2099, service);
	}

	/**
	 * Swaps types 1 and 3 while 0 and 2 map to themselves, so this mapping is its own inverse; any
	 * other type yields -1.
	 */
	private static int toWireType(int sourceType) {
		int tagType = -1;
		switch (sourceType) {
		case 0:
			tagType = 0;
			break;
		case 1:
			tagType = 3;
			break;
		case 2:
			tagType = 2;
			break;
		case 3:
			tagType = 1;
			break;
		}
		return tagType;
	}

	private static int fromWireType(int wireType) {
		int baseType = -1;
		switch (wireType) {
		case 0:
			baseType = 0;
			break;
		case 3:
			baseType = 1;
			break;
		case 2:
			baseType = 2;
			break;
		case 1:
			baseType = 3;
			break;
		}
		return baseType;
	}

	private void setParams(String hk, List<Integer> idList) {
		this.hk = hk;
		this.idList = idList;
	}

	@Override
	public boolean onSend(WriteBuffer body) {
		boolean isNeedSend = true;
		// A null or empty list writes nothing and returns false, which tells the caller there is
		// nothing to send.
		if (idList == null || idList.size() == 0) {
			isNeedSend = false;
		} else {
			// keys[0] is the hash key's type and keys[1] its id; they are written as a wire-type
			// byte, then an int, then a short count and one int per id.
			int[] keys = BaseChatObject.parseHashKey(hk);
			body.writeByte((byte) toWireType(keys[0]));
			body.writeInt(keys[1]);
			body.writeShort(idList.size());
			for (int i = 0; i < idList.size(); i++) {
				body.writeInt((int) idList.get(i));
			}
			Logger2.info("protocol_info", "0x833, send, hk=" + hk + ", " + StringUtils.listToString(idList));
		}

		return isNeedSend;
	}

	@Override
	public void onRespond(ReadBuffer body) {
		int type = fromWireType(body.readByte());
		// An unknown wire code stops processing before the id is read.
		if (type == -1) {
			return;
		}
		int id = body.readInt();
		String hk = BaseChatObject.makeHashKey(type, id);
		Logger2.info("protocol_info", "0x833, respond, " + hk);
		m_service.getBackgroundDataMgr().getOfflineDataMgr("2/").delete(hk);
	}
}
