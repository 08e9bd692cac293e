/*
 * Groups chat records into PriorityRanking groups held in a HashList in ascending key order,
 * starting with one group keyed 99999999. Positions are flat: each group takes one header row
 * followed by its items, and locateMsg and getFpAtPosition map between fingerprints or positions
 * and that layout. findMsg and findMsgInGroup remove what they find and drop a group once it
 * becomes empty.
 */
package com.norraVik.chatMsg;

import android.text.TextUtils;

import com.norraVik.misc.HashList;
import com.norraVik.viewData.ChatMsgViewData;
import com.norraVik.viewData.PriorityRanking;

/**
 * 聊天记录的分组列表，各组按组Key升序排列
 */
public class GroupedMsgList {
	private HashList<Integer, PriorityRanking> groupMap = null;
	
	public GroupedMsgList() {
		this.groupMap = new HashList<Integer, PriorityRanking>();
		// The seeded key sorts after any smaller key that insertGroup adds later; clearAll
		// restores this same state.
		PriorityRanking pr = new PriorityRanking(99999999);
		this.groupMap.append(99999999, pr);
	}
	
	public boolean containsGroup(int groupKey) {
		return this.groupMap.containsKey(groupKey);
	}
	
	/**
	 * insertGroup runs only for absent keys, so a key never appears twice.
	 */
	public PriorityRanking getOrCreateGroup(int groupKey) {
		PriorityRanking pr = null;
		if(containsGroup(groupKey)) {
			pr = this.groupMap.get(groupKey);
		} else {
			pr = new PriorityRanking(groupKey);
			this.insertGroup(pr);
		}
		return pr;
	}

	/**
	 * 每组额外计入一个组标题
	 */
	public int getTotalWithHeaders() {
		int count = 0;
		PriorityRanking pr = null;
		for(int i = 0; i < this.groupMap.size(); ++i) {
			pr = this.groupMap.getAt(i);
			count += (pr.getCount() + 1);
		}
		return count;
	}
	
	public int getTotalCount() {
		int count = 0;
		PriorityRanking pr = null;
		for(int i = 0; i < this.groupMap.size(); ++i) {
			pr = this.groupMap.getAt(i);
			count += pr.getCount();
		}
		return count;
	}
	
	/**
	 * Walks back from the end while the new key is <= the existing key, keeping keys ascending.
	 * Keys [5, 99999999] plus 7 give [5, 7, 99999999]. On an empty map the group is appended.
	 */
	private void insertGroup(PriorityRanking priorityRank) {
		int groupKeyNum = this.groupMap.size() - 1;
		if(groupKeyNum >= 0) {
			int type = priorityRank.getType();
			while(groupKeyNum >= 0 && type <= this.groupMap.getAt(groupKeyNum).getType()) {
				--groupKeyNum;
			}
			this.groupMap.insert(type, groupKeyNum + 1, priorityRank);
		} else {
			this.groupMap.append(priorityRank.getType(), priorityRank);
		}
	}
	
	public void removeGroup(int groupKey) {
		this.groupMap.remove(groupKey);
	}
	
	/**
	 * A negative groupKey searches every group; otherwise only that group is used, and null comes
	 * back when it does not exist.
	 */
	public ChatMsgViewData findMsgInGroup(int groupKey, String fingerprint) {
		ChatMsgViewData dataVD = null;
		if(groupKey < 0) {
			dataVD = this.findMsg(fingerprint);
		} else {
			PriorityRanking pr = this.groupMap.get(groupKey);
			if(pr == null) {
				dataVD = null;
			} else {
				dataVD = pr.removeByKey(fingerprint);
				if(pr.getCount() == 0) {
					this.groupMap.remove(groupKey);
				}
			}
		}
		return dataVD;
	}

	/**
	 * Removes the first match in key order, dropping its group if emptied; the loop then stops, so
	 * the shifted indexes are never used.
	 */
	public ChatMsgViewData findMsg(String fingerprint) {
		PriorityRanking pr = null;
		ChatMsgViewData dataVD = null;
		for(int i = 0; i < this.groupMap.size(); ++i) {
			pr = this.groupMap.getAt(i);
			dataVD = pr.removeByKey(fingerprint);
			if(dataVD != null) {
				if(pr.getCount() == 0) {
					this.groupMap.remove(pr.getType());
				}
				break;
			}
		}
		return dataVD;
	}
	
	/**
	 * Same search without removing anything.
	 */
	public ChatMsgViewData findMsgAcrossGroups(String fingerprint) {
		ChatMsgViewData dataVD = null;
		PriorityRanking pr = null;
		for(int i = 0; i < this.groupMap.size(); ++i) {
			pr = this.groupMap.getAt(i);
			dataVD = pr.getItemByKey(fingerprint);
			if(dataVD != null) {
				break;
			}
		}
		return dataVD;
	}
	
	public void clearAll() {
		this.groupMap.clear();
		PriorityRanking pr = new PriorityRanking(99999999);
		this.groupMap.append(99999999, pr);
	}

	public PriorityRanking getGroup(int index) {
		return this.groupMap.getAt(index);
	}

	public int getGroupCount() {
		return this.groupMap.size();
	}

	public boolean isSingleGroup() {
		return this.groupMap.size() == 1;
	}
	
	/**
	 * Rejects exactly the three listed keys, including the seeded 99999999.
	 */
	public static boolean isValidGroupKey(int groupKey) {
		return (groupKey != 19690101
				&& groupKey != 99999999
				&& groupKey != 99999998);
	}

	/**
	 * @return Object[] { [[int]覆盖所有组与组标题的索引], [ChatMsgViewData], [PriorityRanking] }
	 */
	public Object[] locateMsg(String fingerprint) {
		Object[] info = new Object[]{ -1, null, null };
		if(TextUtils.isEmpty(fingerprint)) {
			return info;
		}
		
		// Counting from 1 with headers: for groups 5 {a, b} and 99999999 {c}, "a" gives 1 + 1 = 2,
		// and "c" gives 1 + 2 (first group) + 1 + 1 = 5.
		int totalIndex = 0;
		for(int i = 0; i < this.groupMap.size(); i++) {
			totalIndex++;
			PriorityRanking pr = this.groupMap.getAt(i);
			int subIndex = pr.indexOfKey(fingerprint);
			if(subIndex != -1) {
				totalIndex += subIndex + 1;
				info = new Object[] { totalIndex, pr.getItemAt(subIndex), pr };
				break;
			} else {
				totalIndex += pr.getCount();
			}
		}
		return info;
	}
	
	public int getFpAtPosition(int position) {
		if(position == -1 || this.groupMap.size() == 0) {
			return -1;
		}
		
		// Reads position from 0, header first: with the groups above, position 3 skips header 5
		// and two items, leaving 0, which returns the top priority of group 99999999. Past the end
		// it gives -1.
		for(int i = 0; i < this.groupMap.size(); ++i) {
			PriorityRanking pr = this.groupMap.getAt(i);
			if(position == 0) {
				return pr.getTopPriority();
			}

			int _index = position - 1;
			int count = pr.getCount();
			
			if(count > _index) {
				return pr.getItemAt(_index).getTime();
			
			} else {
				position = _index - count;
			}
		}
		return -1;
	}

	public void removeFromGroups(int msgType) {
		for(int i = 0; i < this.groupMap.size(); ++i) {
			PriorityRanking pr = this.groupMap.getAt(i);
			pr.removeByType(msgType);
		}
	}

	/**
	 * Calls refreshAll on every group but keeps them in the map.
	 */
	public void releaseGroups() {
		for(int i = 0; i < this.groupMap.size(); ++i) {
			PriorityRanking pr = this.groupMap.getAt(i);
			pr.refreshAll();
		}
	}
}
