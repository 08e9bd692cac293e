/*
 * Holds one owner's app entries keyed by app id in an ordered HashList. Entries are made on demand
 * by getOrCreateItem, ordered by position with sortItems, and sent as one app list message by
 * sendToService, whose rows follow the current order, so sorting before sending sets the row
 * order. countByType sums counts over the entries, and checkAndRequest falls back to a network
 * request when an app cannot be loaded from the database.
 */
package com.norraVik.objects;

import android.support.annotation.NonNull;

import com.norraVik.core.CoService;
import com.norraVik.database.WebAppDb;
import com.norraVik.misc.HashList;
import com.norraVik.misc.ObjectComparator;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.AppListMessage;
import com.norraVik.protocol.WebAppMaterialProtocol;

import java.util.LinkedList;

public class ItemCollection {
	private int ownerId;
	private int sortType = -1;

	private HashList<Integer, MemberEntry> items = new HashList<Integer, MemberEntry>();

	public ItemCollection(int l_ownerId) {
		ownerId = l_ownerId;
	}

	@NonNull
	public MemberEntry getOrCreateItem(int l_appId) {
		// A missing entry is created for this owner and appended at the end.
		MemberEntry item = items.get(l_appId);
		if (item == null) {
			item = new MemberEntry(ownerId, l_appId);
			items.append(l_appId, item);
		}
		return item;
	}

	/**
	 * The entry of the app, or null when this owner has none. Unlike getOrCreateItem it adds
	 * nothing.
	 */
	public MemberEntry getMember(int l_appId) {
		return items.get(l_appId);
	}

	public int getOwnerId() {
		return ownerId;
	}

	/**
	 * 返回复制的副本。
	 */
	public LinkedList<MemberEntry> getItemList() {
		HashList<Integer, MemberEntry> tempList = items.copy();
		return tempList.values();
	}

	public void sortItems() {
		items.sortByValue(new ObjectComparator<MemberEntry>() {
			@Override
			public int compare(MemberEntry obj1, MemberEntry obj2) {
				// Ascending position; entries still at the unset position -1 come before any set
				// position.
				int pos1 = obj1.getPosition();
				int pos2 = obj2.getPosition();
				if (pos1 > pos2) {
					return 1;
				} else if (pos1 < pos2) {
					return -1;
				} else {
					return 0;
				}
			}
		});
	}

	public boolean checkAndRequest(int l_appId) {
		CCObjectManager objMgr = CoService.getInstance().getObjectManager();
		WebAppDb appDb = CoService.getInstance().getDatabaseManager().getChatTable(l_appId);
		// No table or a failed load sends a material request for the app and returns false; true
		// means the database load succeeded.
		if (appDb == null || !appDb.loadWebApps(objMgr)) {
			WebAppMaterialProtocol.requestWebAppMaterial(CoService.getInstance(), l_appId);
			return false;
		}
		return true;
	}

	public int countByType(int l_type) {
		int count = 0;
		if (items == null) {
			return count;
		}
		for (MemberEntry item : items.values()) {
			// Only entries with extraCount 1 and the given state count, each adding base plus
			// bonus: two such entries with totals 3 and 4 give 7.
			if (item.getExtraCount() == 1 && item.getState() == l_type) {
				count += item.getTotalCount();
			}
		}
		return count;
	}

	public void clearItems() {
		if (items != null) {
			items.clear();
		}
	}

	public int getSortType() {
		return sortType;
	}

	public void setSortType(int l_sortType) {
		sortType = l_sortType;
	}

	public void sendToService() {
		AppListMessage packet = AppListMessage.createWithSubCmd(0);
		final int N = items.size();
		packet.setAppSize(N);
		// The owner id goes once into slot 0, while sortType repeats on every row.
		packet.setEnterpriseId(0, ownerId);
		for (int i = 0; i < N; ++i) {
			MemberEntry entry = items.getAt(i);
			packet.setAppType(i, entry.getProfile().getId());
			packet.setAppShow(i, entry.getExtraCount() == 1);
			packet.setAppOrder(i, entry.getPosition());
			packet.setDynamicId(i, sortType);
			packet.setGid(i, entry.getIndex());
			packet.setAppName(i, entry.getProfile().getDraftText());
			packet.setNotReadNum(i, entry.getTotalCount());
			packet.setSendId(i, entry.getSortKey());
			packet.setSendDefaultHead(i, entry.getImageUrl());
			packet.setSendSelfHead(i, entry.getImagePath());
			packet.setImageIco(i, entry.getProfile().getIconKey());
			packet.setSelfIconUrl(i, entry.getProfile().getIconPath());
			packet.setAppIndexInOffice(i, entry.getProfile().getRank());
		}
		CoService.getInstance().sendProcessMessageImmediate(packet);
	}
}
