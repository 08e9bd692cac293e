/*
 * Pins or unpins recent conversations through protocol 1563. Sub-command 0 pins one key, 1 unpins
 * it, and 2 sends a whole list; the key or list is stored on the handler's registered instance so
 * that packBody can encode it. Before a single-key send, the wanted state is written to the
 * offline store under "1/", and the matching reply deletes that entry. A list reply resets all
 * toppings and empties that store.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.background.RecentListBgManager;

/**
 * 设置最近联系人置顶
 * 
 */
public class TopRecentTalkerProtocol extends MultiSubProtocol {
	private String talkerKey; // 联系人Key
	private ConcurrentObjectList<String> talkerList; // 联系人列表
	
	public TopRecentTalkerProtocol(CoService service) {
		super(1563, service);
		this.talkerKey = null;
		this.talkerList = null;
	}
	
	public static void sendTopTalker(CoService service, String talkerKey, boolean top) {
		TopRecentTalkerProtocol protocol = (TopRecentTalkerProtocol)service.getProtocolHandler().getCCProtocol(1563);
		protocol.talkerKey = talkerKey;
		Logger2.verbose("NsChangeTopRecentlyTalker," + "sendNsChangeTopRecentlyTalker," + talkerKey + " , " + top);
		service.getBackgroundDataMgr().getOfflineDataMgr("1/").put(talkerKey, top);
		protocol.sendWithSub(top ? 0 : 1);
	}
	
	public static void sendTopTalkers(CoService service, ConcurrentObjectList<String> talkers) {
		// A null list sends nothing.
		if (talkers != null) {
			TopRecentTalkerProtocol protocol = (TopRecentTalkerProtocol)service.getProtocolHandler().getCCProtocol(1563);
			protocol.talkerList = talkers;
			protocol.sendWithSub(2);
		}
	}

	@Override
	public boolean packBody(int subCmd, WriteBuffer wb) {
		switch(subCmd) {
		case 0:
		case 1:
			// Each key is parsed into a type and an id; a key that does not parse stops the send
			// by returning false.
			int[] talkerKeys = BaseChatObject.parseHashKey(this.talkerKey);
			if (talkerKeys == null) {
				Logger2.wtf("debugTest","NsChangeTopRecentlyTalker(onSend) : hashKey error,"+subCmd);
				return false;
			}
			// The pair type 4 with id 6 is sent with type 0 instead; all other pairs go unchanged.
			if(talkerKeys[0] == 4 && talkerKeys[1] == 6){
				talkerKeys[0] = 0;
			}
			wb.writeByte((byte)talkerKeys[0]);
			wb.writeInt(talkerKeys[1]);
			break;
			
		case 2:
			int count = talkerList.size();
			// The count is a single byte, so only its low 8 bits are sent; a key that fails to
			// parse partway through returns false after the earlier entries are written.
			wb.writeByte((byte)count);
			for (int i=0; i<count; i++) {
				int[] mTalkerKeys = BaseChatObject.parseHashKey(this.talkerList.get(i));
				if(mTalkerKeys == null){
					Logger2.wtf("debugTest","NsChangeTopRecentlyTalker(onSend) : hashKey error,"+subCmd);
					return false;
				}
				if(mTalkerKeys[0] == 4 && mTalkerKeys[1] == 6){
					mTalkerKeys[0] = 0;
				}
				wb.writeByte((byte)mTalkerKeys[0]);
				wb.writeInt(mTalkerKeys[1]);
			}
			break;
		}

		return true;
	}

	@Override
	public void onRespond(ReadBuffer rb) {
		int subCmd = rb.readByte();
		Logger2.verbose("NsChangeTopRecentlyTalker, onRespond, subId:"+subCmd);
		String talkerKey = null;
		RecentListBgManager accountBG = m_service.getObjectManager().getAccountBG();

		switch(subCmd) {
		case 0:
		case 1:
			byte entryType = rb.readByte();
			int entryUid = rb.readInt();
			talkerKey = BaseChatObject.makeHashKey(entryType, entryUid);
			// A pin reply (0) stores -1 and an unpin reply (1) stores 0.
			accountBG.putForTopping(talkerKey, subCmd == 0 ? -1 : 0, true);
			
			Logger2.verbose("NsChangeTopRecentlyTalker, onRespond, delete from SP: " + talkerKey);
			m_service.getBackgroundDataMgr().getOfflineDataMgr("1/").delete(talkerKey);
			break;
			
		case 2:
			accountBG.resetToppings();
			Logger2.wtf("debugTest","NsChangeTopRecentlyTalker(onRespond) : 重置离线置顶数据");
			m_service.getBackgroundDataMgr().getOfflineDataMgr("1/").delete();
			int talkerNum = rb.readByte();
			Logger2.verbose("NsChangeTopRecentlyTalker, modifyAllTopTalker, num="+talkerNum);
			for(int i=0; i<talkerNum; i++){
				byte talkerType = rb.readByte();
				int talkerId = rb.readInt();
				talkerKey = BaseChatObject.makeHashKey(talkerType, talkerId);
				Logger2.verbose("NsChangeTopRecentlyTalker, "+i+": "+talkerKey);
				// Earlier entries get larger values: with 3 entries they receive 3, 2 and 1.
				accountBG.putForTopping(talkerKey, talkerNum - i, true);
			}
			accountBG.notifyFgUpdateAll();
			break;
		}

	}
}
