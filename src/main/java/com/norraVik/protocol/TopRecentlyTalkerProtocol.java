/*
 * Applies the server's list of pinned conversations on command 531; onSend returns false and
 * builds no request. A reply first resets all pinning. It then reads type and id pairs into hash
 * keys in the shared change list and merges the offline data under "1/". Finally it pins each key
 * with a rank and clears the list.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objmgr.background.RecentListBgManager;
import com.norraVik.objects.BaseChatObject;

public class TopRecentlyTalkerProtocol extends ProtocolBase {

	public TopRecentlyTalkerProtocol(CoService service) {
		super(531, service);
	}

	@Override
	public boolean onSend(WriteBuffer body) {
		return false;
	}

	@Override
	public void onRespond(ReadBuffer body) {

		// 去掉置顶前,先复位, 答复时,重新更新!
		RecentListBgManager recentBg = m_service.getObjectManager().getAccountBG();
		recentBg.resetToppings();

		int count = body.readByte();

		ConcurrentObjectList<String> list = recentBg.getChangeNotifier();

		// Cleared first so that leftovers from an earlier reply are not pinned again.
		list.clear();
		Logger2.wtf("debug", "NsTopRecentlyTalker(onRespond) : modifyAllTopTalker, num=" + count);

		// 取出类型 + id, 形成hashkey存入list暂存
		for (int i = 0; i < count; i++) {
			int id = body.readByte();
			int oneIdN = body.readInt();
			String hashKey = BaseChatObject.makeHashKey(id, oneIdN);
			list.add(hashKey);
		}

		m_service.getBackgroundDataMgr().getOfflineDataMgr("1/").mergeIntoNewest(m_service);

		// 已经取出的hashkey值从list全部放入pdl,并设置pdl的置顶标志
		int num = list.size();
		Logger2.verbose("NsTopRecentlyTalker, from the newest, modifyAllTopTalker, num=" + num);
		for (int i = 0; i < num; i++) {
			Logger2.verbose("NsTopRecentlyTalker, i: " + i + " , " + list.get(i));
			// Ranks count down from num, so the first key ranks highest; with three keys the ranks
			// are 3, 2 and 1.
			recentBg.putForTopping(list.get(i), num - i, false);
		}

		list.clear();

		if (num > 0) {
			// The foreground is told to update only when at least one key was pinned.
			m_service.getObjectManager().getAccountBG().notifyFgUpdateAll();
		}
	}

}
