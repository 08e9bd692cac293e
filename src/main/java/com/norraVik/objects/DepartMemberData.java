/*
 * Keeps one department's members as MemberEntry records keyed by member id, each carrying a
 * display name, a sort value and a flag. refreshNames fills the names from the object manager.
 * getSortedEntries reorders that same entry list, either flag-first by GBK name or by sort value.
 */
package com.norraVik.objects;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.ObjectComparator;
import com.norraVik.objmgr.CCObjectManager;

public class DepartMemberData {
	public class MemberEntry {
		private int id = 0;
		private int sortValue = 0;
		private boolean flagged = false;
		private String name = "";

		MemberEntry(int id) {
			this.id = id;
		}

		int getId() {
			return this.id;
		}

		String getName() {
			return this.name;
		}

		void setName(String n) {
			this.name = n;
		}

		public boolean isFlagged() {
			return this.flagged;
		}

		void setFlagged(boolean flagged) {
			this.flagged = flagged;
		}

		int getSortValue() {
			return this.sortValue;
		}

		void setSortValue(int value) {
			this.sortValue = value;
		}
	}

	// 部门ID
	private int departId = 0;
	// 部门所在的企业ID
	private int companyId = -1;
	private int position = 0;

	// 部门成员的ID列表
	private ConcurrentObjectList<Integer> memberIds = null;
	// 部门成员的信息
	private HashList<Integer, MemberEntry> entries = null;

	public DepartMemberData(int companyId, int departId) {
		this.departId = departId;
		this.companyId = companyId;

		entries = new HashList<Integer, MemberEntry>();
		memberIds = new ConcurrentObjectList<Integer>();
	}

	public void addEntry(int memberId, String name, int sortValue, boolean flagged) {
		MemberEntry me = new MemberEntry(memberId);
		me.setFlagged(flagged);
		// An empty or null name leaves the entry's default empty string.
		if (!TextUtils.isEmpty(name)) {
			me.setName(name);
		}
		me.setSortValue(sortValue);
		this.entries.append(memberId, me);
	}

	public int getMemberCount() {
		return memberIds.size();
	}

	public int getMemberAt(int index) {
		return memberIds.get(index);
	}

	public void removeMember(int memberId) {
		memberIds.add(memberId);
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * The current user's name comes from their account's draft text. Other members use their
	 * company-specific entry name and fall back to the user's draft text when that is empty. Every
	 * entry's name is overwritten.
	 */
	public void refreshNames() {
		CoService mbService = CoService.getInstance();
		int iterator = entries.size();
		String name = "";
		int selfUserId = mbService.getMsgKeyHolder().userId;
		CCObjectManager objManager = mbService.getObjectManager();
		for (int i = 0; i < iterator; i++) {
			MemberEntry entry = entries.getAt(i);
			int id = entry.getId();
			if (id == selfUserId) {
				name = objManager.getAccount(id).getDraftText();
			} else {
				FriendEntry user = objManager.getUser(id);				
				name =  user.getEntryName(this.companyId);
				if (TextUtils.isEmpty(name)) {
					name = user.getDraftText();
				}
				
			}
			entry.setName(name);
		}
	}

	/**
	 * Sorts the shared entries list in place and returns it, so earlier holders of the list see
	 * the new order too. With byDepart, flagged entries come first and each group is ordered by
	 * GBK name. Otherwise entries go by ascending sort value, e.g. values 5, 2, 9 become 2, 5, 9.
	 */
	public HashList<Integer, MemberEntry> getSortedEntries(boolean byDepart) {
		if (byDepart) {
			this.entries.sortByValue(new ObjectComparator<MemberEntry>() {
				@Override
				public int compare(MemberEntry o1, MemberEntry o2) {
					return o1.isFlagged() 
							? ( o2.isFlagged() ? FriendEntry.compareByGbk(o1.getName(), o2.getName()) : -1) 
							: ( o2.isFlagged() ? 1 : FriendEntry.compareByGbk(o1.getName(), o2.getName()));
				}
			});
		} else {
			this.entries.sortByValue(new ObjectComparator<MemberEntry>() {
				@Override
				public int compare(MemberEntry o1, MemberEntry o2) {
					return o1.getSortValue() - o2.getSortValue();
				}
			});
		}

		return this.entries;
	}
	
}
