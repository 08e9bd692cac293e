/*
 * Keeps one friend group as an id-keyed, ordered list of FriendEntry objects fetched from the
 * object manager. Sort mode 4 keeps arrival order; any other mode keeps the list ordered by
 * compareNames on each entry's draft snapshot, through sorted insertion in addFriend or one sort
 * after a bulk load. maxVersion only ever grows.
 */
package com.norraVik.objects;

import android.support.annotation.NonNull;

import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ObjectComparator;

import java.util.LinkedList;
import java.util.List;

public class FriendList extends BaseChatObject {
	private int sortMode = 0;
	private int maxVersion = 0;

	private HashList<Integer, FriendEntry> friends = new HashList<Integer, FriendEntry>();

	public FriendList(CoService l_service, int id) {
		super(l_service, 100, id);
	}

	public void setSortMode(int l_sortMode) {
		sortMode = l_sortMode;
		// A non-zero mode is registered with the object manager under this list's id; mode 0
		// registers nothing.
		if (sortMode != 0) {
			service.getObjectManager().mapFriendSp(l_sortMode, this.getId());
		}
	}

	public void updateMaxVersion(int l_sampleVersion) {
		if (l_sampleVersion > maxVersion) {
			maxVersion = l_sampleVersion;
		}
	}

	public int getMaxVersion() {
		return maxVersion;
	}

	public int getSortMode() {
		return sortMode;
	}

	public boolean isDefaultSort() {
		return sortMode == 0;
	}

	public void addFriend(int l_id) {
		FriendEntry friend = service.getObjectManager().getUser(l_id);
		if (sortMode == 4) {
			friends.append(l_id, friend);
		} else {
			// Linear scan to the first entry not less than the new name, which places the new
			// friend before equal names: with [A, C], adding B gives position 1.
			int pos = 0;
			int size = friends.size();
			while (pos < size && FriendEntry.compareNames(friends.getAt(pos).getDraftSnapshot(), friend.getDraftSnapshot()) < 0) {
				++pos;
			}
			friends.insert(l_id, pos, friend);
		}
	}

	public FriendEntry getFriend(int l_index) {
		return friends.getAt(l_index);
	}

	public int getFriendIdAt(int l_index) {
		return friends.keyAt(l_index);
	}

	public boolean containsFriend(int l_id) {
		return friends.containsKey(l_id);
	}

	public int indexOfFriend(int l_id) {
		return friends.indexOfKey(l_id);
	}

	public void removeFriend(int l_id) {
		friends.remove(l_id);
	}

	public int getFriendCount() {
		return friends.size();
	}

	public LinkedList<Integer> getFriendIds() {
		return friends.keys();
	}

	public void loadFriends(@NonNull List<Integer> l_keys) {
		for (int k : l_keys) {
			friends.append(k, service.getObjectManager().getUser(k));
		}
		// Appending everything and sorting once avoids a scan per insert; the sort time is logged.
		if (sortMode != 4) {
			long startTime = System.currentTimeMillis();
			friends.sortByValue(new ObjectComparator<FriendEntry>() {
				@Override
				public int compare(FriendEntry obj1, FriendEntry obj2) {
					return FriendEntry.compareNames(obj1.getDraftSnapshot(), obj2.getDraftSnapshot());
				}
			});

			long endTime = System.currentTimeMillis();
			long time = endTime - startTime;
			Logger2.trace("FriendSp :", "sortFriendMember startTime =" + startTime + " endTime = " + endTime + ",time = " + time + ",size=" + friends.size());
		}
	}

	public void sortFriends() {
		// Sorts by name whatever the sort mode, including mode 4.
		friends.sortByValue(new ObjectComparator<FriendEntry>() {
			@Override
			public int compare(FriendEntry obj1, FriendEntry obj2) {
				return FriendEntry.compareNames(obj1.getDraftSnapshot(), obj2.getDraftSnapshot());
			}
		});
	}
}
