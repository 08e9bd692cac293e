/*
 * Caches one enterprise's sign-id lists and posts them to the service as ChatGroupCmd messages.
 * Lists live in three tables: online and offline lists keyed by sign type, and per-user lists
 * keyed by user hash id, then by sign type. The two getters create missing lists on demand, so
 * callers fill them in place; the send methods only read them and return false when a list was
 * never created. The forceSync, showAll and refreshType setters must run before sendSignData for
 * their values to go out.
 */
package com.norraVik.objects;

import android.support.annotation.NonNull;

import com.norraVik.core.CoService;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.ChatGroupCmd;

import java.util.Hashtable;

public class EnterpriseSignData {

	private int enterpriseId = -1;

	/**
	 * Keyed by sign type; the flag of getSignListByFlag picks this table or the online one.
	 */
	private Hashtable<Integer, ConcurrentObjectList<Integer>> offlineSigns = null;
	private Hashtable<Integer, ConcurrentObjectList<Integer>> onlineSigns = null;
	/**
	 * Outer key is the user hash id, inner key the sign type.
	 */
	private Hashtable<String, Hashtable<Integer, ConcurrentObjectList<Integer>>> signsByUser = null;

	private boolean forceSync = false;
	private boolean showAll = false;
	/**
	 * Stays -1 until setRefreshType is called; sendSignData sends it as the order.
	 */
	private int refreshType = -1;

	public EnterpriseSignData(int l_enterpriseId) {
		enterpriseId = l_enterpriseId;
		signsByUser = new Hashtable<String, Hashtable<Integer, ConcurrentObjectList<Integer>>>();
		offlineSigns = new Hashtable<Integer, ConcurrentObjectList<Integer>>();
		onlineSigns = new Hashtable<Integer, ConcurrentObjectList<Integer>>();
	}

	public void sendSignData() {
		// Command 10 carries only the enterprise id and the three settings, no sign lists.
		ChatGroupCmd msg = ChatGroupCmd.create(10);
		msg.setType(enterpriseId);
		msg.setMuted(forceSync);
		msg.setVisible(showAll);
		msg.setOrder(refreshType);
		CoService.getInstance().postProcessMessage(msg);
	}

	@NonNull
	public ConcurrentObjectList<Integer> getSignList(String l_userHashId, int l_signType) {
		// Both levels are created when missing, so the result is never null and later adds land in
		// the table.
		Hashtable<Integer, ConcurrentObjectList<Integer>> userSigns = signsByUser.get(l_userHashId);
		if (userSigns == null) {
			userSigns = new Hashtable<Integer, ConcurrentObjectList<Integer>>();
			signsByUser.put(l_userHashId, userSigns);
		}

		ConcurrentObjectList<Integer> signList = userSigns.get(l_signType);
		if (signList == null) {
			signList = new ConcurrentObjectList<Integer>();
			userSigns.put(l_signType, signList);
		}

		return signList;
	}

	@NonNull
	public ConcurrentObjectList<Integer> getSignListByFlag(int l_signType, boolean type) {
		ConcurrentObjectList<Integer> signData = null;
		// True selects the online table, false the offline one.
		if (type) {
			signData = onlineSigns.get(l_signType);
			if (signData == null) {
				signData = new ConcurrentObjectList<Integer>();
				onlineSigns.put(l_signType, signData);
			}

		} else {
			signData = offlineSigns.get(l_signType);
			if (signData == null) {
				signData = new ConcurrentObjectList<Integer>();
				offlineSigns.put(l_signType, signData);
			}
		}
		return signData;
	}

	public boolean refreshUserSign(String l_userHashId, int l_signType) {

		// Unlike getSignList this creates nothing; a missing user or sign type is logged and
		// returns false with no message posted.
		Hashtable<Integer, ConcurrentObjectList<Integer>> userSigns = signsByUser.get(l_userHashId);
		if (userSigns == null) {
			Logger2.info("sign~", "EnterpriseSignData(notifyFGRefreshUserSignInfo) :no date data list ");
			return false;
		}

		ConcurrentObjectList<Integer> signList = userSigns.get(l_signType);
		if (signList == null) {
			Logger2.info("sign~", "EnterpriseSignData(notifyFGRefreshUserSignInfo) : no sign data list");
			return false;
		}

		// Slot 0 holds the list size, then one pair per id: a list [7, 9] gives value 2 and pairs
		// (0,0)=7 and (0,1)=9.
		ChatGroupCmd msg = ChatGroupCmd.create(1);
		msg.setType(enterpriseId);
		msg.setCount(l_signType);
		msg.setMode(BaseChatObject.parseHashId(l_userHashId));

		int count = signList.size();
		Logger2.info("sign~", "EnterpriseSignData(notifyFGRefreshUserSignInfo) : direct refresh: " + count);
		msg.setValueAt(0, count);
		for (int i = 0; i < count; i++) {
			msg.setPairValue(0, i, signList.get(i));
		}
		CoService.getInstance().postProcessMessage(msg);
		return true;
	}

	public boolean sendAllSign(int l_signType) {

		ConcurrentObjectList<Integer> offlineData = offlineSigns.get(l_signType);
		ConcurrentObjectList<Integer> onlineData = onlineSigns.get(l_signType);

		// Both lists must exist for this sign type, even if empty; otherwise nothing is sent.
		if (offlineData == null || onlineData == null) {
			return false;
		}

		ChatGroupCmd msg = ChatGroupCmd.create(0);
		msg.setCount(l_signType);
		msg.setType(enterpriseId);

		// Slot 0 carries the offline ids and slot 1 the online ids, each as a count followed by
		// pairs.
		int count = offlineData.size();
		msg.setValueAt(0, count);
		for (int i = 0; i < count; i++) {
			msg.setPairValue(0, i, offlineData.get(i));
		}

		count = onlineData.size();
		msg.setValueAt(1, count);
		for (int i = 0; i < count; i++) {
			msg.setPairValue(1, i, onlineData.get(i));
		}
		CoService.getInstance().postProcessMessage(msg);

		return true;
	}

	public void setForceSync(boolean l_forceSync) {
		forceSync = l_forceSync;
	}

	public void setShowAll(boolean l_showAll) {
		showAll = l_showAll;
	}

	public void setRefreshType(int l_refreshType) {
		refreshType = l_refreshType;
	}

}
