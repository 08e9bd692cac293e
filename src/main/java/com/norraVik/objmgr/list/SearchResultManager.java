/*
 * Groups search hits into typed sections for an expandable list and keeps them sorted. Replies
 * arrive as MemberListPM messages: sub-command 17 replaces every section, 0 applies incremental
 * adds and removals, and 18 removes keys. Each reply maps a raw type to a section through
 * toCategory, resolves keys through objMgr.onMemberDelete, and ends with sortSections, which makes
 * sure sections 0 and 1 exist, orders them and sorts their items. locateType and locateKey convert
 * to flat positions in which each section adds one header row followed by its items.
 * SearchSection.createIndex builds a snapshot of item keys grouped by getDayKeys for counting and
 * fetching.
 */
package com.norraVik.objmgr.list;

import com.norraVik.adapter.netdisk.TaskExpandableAdapter;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.KeyComparator;
import com.norraVik.misc.ObjectComparator;
import com.norraVik.processPM.MemberListPM;
import com.norraVik.viewData.FileItemData;

public class SearchResultManager {

	private NetdiskFileListFG objMgr = null;
	/**
	 * Keyed by section type; after any reply, sortSections has put types 0 and 1 first.
	 */
	private HashList<Integer, SearchSection> sectionsByType = null;

	private TaskExpandableAdapter adapter = null;

	public SearchResultManager(NetdiskFileListFG objMgr) {
		this.objMgr = objMgr;
		this.sectionsByType = new HashList<Integer, SearchSection>();
	}

	public void setAdapter(TaskExpandableAdapter adapter) {
		this.adapter = adapter;
	}

	public void clear() {
		sectionsByType.clear();
		// The adapter is dropped too, so setAdapter must run again before replies can refresh the
		// view.
		adapter = null;
	}

	public int getSectionCount() {
		return sectionsByType.size();
	}

	public SearchSection getSection(int index) {
		return sectionsByType.getAt(index);
	}

	/**
	 * Locate the section of the given type.
	 * 
	 * @param type
	 *            The type
	 * @return An array of two elements: [0] The section index, or -1 if no
	 *         section matching the given type [1] The flat position of the
	 *         section header
	 */
	public int[] locateType(int type) {
		// result[1] adds a header row plus the items of each earlier section, e.g. sections of 3
		// and 5 items looking up the second type give [1, 4]; a missing type gives -1 and the
		// total flat count.
		int[] result = new int[] { -1, 0 };
		for (int m = 0; m < sectionsByType.size(); m++) {
			if (sectionsByType.keyAt(m) == type) {
				result[0] = m;
				break;
			}
			result[1] += sectionsByType.getAt(m).getItemCount() + 1;
		}
		return result;
	}

	/**
	 * Locate the item by the given key.
	 * 
	 * @param itemKey
	 *            The item key
	 * @return An array of three elements: [0] The section index, or -1 if no
	 *         item matching the given key [1] The item index within the section
	 *         or -1 if no item matching the given key [2] The flat position of
	 *         the item, or the total flat count if no item matching the given
	 *         key
	 */
	public int[] locateKey(String itemKey) {
		// The increment at the top of the loop counts each section header, e.g. a key at index 2
		// of the second section after a 3-item section gives 1 + 3 + 1 + 2 = 7, so [1, 2, 7].
		int[] result = new int[] { -1, -1, 0 };
		for (int m = 0; m < sectionsByType.size(); m++) {
			result[2]++;
			SearchSection section = sectionsByType.getAt(m);
			if (section.containsKey(itemKey)) {
				result[0] = m;
				result[1] = section.items.indexOfKeyValue(itemKey);
				result[2] += result[1];
				break;
			}
			result[2] += sectionsByType.getAt(m).getItemCount();
		}
		return result;
	}

	private SearchSection getOrCreateSection(int type) {
		SearchSection section = sectionsByType.get(type);
		if (section == null) {
			section = new SearchSection(type);
			sectionsByType.append(type, section);
		}
		return section;
	}

	private void sortSections() {
		// Sections 0 and 1 are added even when empty, so getSectionCount is at least 2 after any
		// reply has been handled.
		int[] types = new int[] { 0, 1 };
		for (int type : types) {
			if (!sectionsByType.containsKey(type)) {
				sectionsByType.append(type, new SearchSection(type));
			}
		}

		sectionsByType.sortByKey(new KeyComparator<Integer>() {
			@Override
			public int compare(Integer lhs, Integer rhs) {
				return rankOf(lhs) - rankOf(rhs);
			}

			// Types 0 and 1 take the first two places, and all other types tie for last.
			private int rankOf(int type) {
				switch (type) {
				case 0:
					return 0;
				case 1:
					return 1;
				default:
					return 2;
				}
			}
		});

		for (int m = 0; m < sectionsByType.size(); m++) {
			sectionsByType.getAt(m).sortItems();
		}
	}

	/**
	 * Stops at the first section holding the key and reports whether anything was removed.
	 */
	private boolean removeItem(String key) {
		boolean found = false;
		for (int m = 0; m < sectionsByType.size(); m++) {
			SearchSection section = sectionsByType.getAt(m);
			if (section.containsKey(key)) {
				section.removeItem(key);
				found = true;
				break;
			}
		}
		return found;
	}

	// Maps a file type to the type of its section, or -1 if it is not listed.
	public static int toCategory(int type) {
		// For example, type 2 maps to section 1 and type 9 to -1.
		int category;
		switch (type) {
		case 1:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 10:
		case 11:
			category = 0;
			break;
		case 2:
		case 8:
			category = 1;
			break;
		default:
			category = -1;
		}
		return category;
	}

	public void onSearchResult(MemberListPM ml) {
		if (ml == null || ml.getSubCMD() != 17) {
			return;
		}

		// Rows whose type has no section are skipped, so they vanish from the result.
		sectionsByType.clear();
		for (int m = 0; m < ml.getCount(); m++) {
			String itemKey = ml.getStringAt(m);
			int type = ml.getUidAt(m);
			int category = toCategory(type);
			if (category == -1) {
				continue;
			}

			FileItemData item = objMgr.onMemberDelete(itemKey);
			// The resolved item is dereferenced directly, so objMgr must resolve every key with a
			// listed type.
			item.loadFromPacket(m, ml);

			SearchSection section = getOrCreateSection(category);
			section.addItem(item);
		}
		sortSections();

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void onIncrementalUpdate(MemberListPM ml) {
		if (ml == null || ml.getSubCMD() != 0) {
			return;
		}

		boolean dataChanged = false;
		for (int m = 0; m < ml.getCount(); m++) {
			String itemKey = ml.getStringAt(m);
			int intType = ml.getUidAt(m);
			int category = toCategory(intType);
			// A zero score or a type with no section turns the row into a removal.
			if (category == -1 || ml.getScoreAt(m) == 0) {
				if (removeItem(itemKey)) {
					dataChanged = true;
				}
				continue;
			}

			FileItemData item = objMgr.onMemberDelete(itemKey);
			item.loadFromPacket(m, ml);

			if (sectionsByType.containsKey(category)) {
				SearchSection section = sectionsByType.get(category);
				// An item already in the right section has just reloaded from the packet, so only
				// per-key and per-section adapter updates go out, without a full refresh.
				if (section.containsKey(itemKey)) {
					if (adapter != null) {
						adapter.sendTaskKeyUpdate(itemKey);
						adapter.sendStateUpdate(category);
					}
					continue;
				}
			}

			dataChanged = true;
			// Removing first clears the key from whatever section held it, which moves the item
			// when its category changed.
			removeItem(itemKey);
			SearchSection section = getOrCreateSection(category);
			section.addItem(item);
		}
		// Sorting runs even when nothing changed; the full refresh below still depends on
		// dataChanged.
		sortSections();

		if (dataChanged && adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void onItemsRemoved(MemberListPM ml) {
		if (ml == null || ml.getSubCMD() != 18) {
			return;
		}

		boolean dataChanged = false;
		for (int m = 0; m < ml.getCount(); m++) {
			String itemKey = ml.getStringAt(m);
			// Unlike removeItem, every section is checked, not just the first that holds the key.
			for (int n = 0; n < sectionsByType.size(); n++) {
				if (sectionsByType.getAt(n).containsKey(itemKey)) {
					dataChanged = true;
					sectionsByType.getAt(n).removeItem(itemKey);
				}
			}
		}
		sortSections();

		if (dataChanged && adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public static class SearchSection {

		private int type = -1;
		private HashList<String, FileItemData> items = null;

		SearchSection(int type) {
			this.type = type;
			this.items = new HashList<String, FileItemData>();
		}

		/**
		 * Type 0 sorts ascending by getDisplayTitle, type 1 descending, and both break ties
		 * ascending by getDayTextMap; items in other types keep their insertion order.
		 */
		private void sortItems() {
			if (type == 0) {
				items.sortByValue(new ObjectComparator<FileItemData>() {
					@Override
					public int compare(FileItemData lhs, FileItemData rhs) {
						int cResult = lhs.getDisplayTitle()
								- rhs.getDisplayTitle();
						if (cResult == 0) {
							cResult = lhs.getDayTextMap() - rhs.getDayTextMap();
						}
						return cResult;
					}
				});
			} else if (type == 1) {
				items.sortByValue(new ObjectComparator<FileItemData>() {
					@Override
					public int compare(FileItemData lhs, FileItemData rhs) {
						int cResult = rhs.getDisplayTitle()
								- lhs.getDisplayTitle();
						if (cResult == 0) {
							cResult = lhs.getDayTextMap() - rhs.getDayTextMap();
						}
						return cResult;
					}
				});
			}
		}

		public int getType() {
			return type;
		}

		public int getItemCount() {
			return items.size();
		}

		public FileItemData getItem(int index) {
			return items.getAt(index);
		}

		private void addItem(FileItemData item) {
			items.append(item.getKey(), item);
		}

		private void removeItem(String key) {
			items.remove(key);
		}

		boolean containsKey(String key) {
			return items.containsKey(key);
		}

		/**
		 * Counts items whose getDayKeys is 1 or 5.
		 */
		public int countSpecialItems() {
			int cCount = 0;
			for (int m = 0; m < items.size(); m++) {
				int dayKeys = items.getAt(m).getDayKeys();
				if (dayKeys == 1 || dayKeys == 5) {
					cCount++;
				}
			}
			return cCount;
		}

		public int countMarkedItems() {
			int cCount = 0;
			for (int m = 0; m < items.size(); m++) {
				// Counts items whose image type is 2.
				if (items.getAt(m).getImageType() == 2) {
					cCount++;
				}
			}
			return cCount;
		}

		public SectionIndex createIndex() {
			return new SectionIndex(this);
		}

		public static class SectionIndex {

			private HashList<Integer, ConcurrentObjectList<String>> indexByCategory = null;

			/**
			 * Built once from the current items, so later changes to the section do not show up;
			 * keys keep their section order.
			 */
			private SectionIndex(SearchSection section) {
				this.indexByCategory = new HashList<Integer, ConcurrentObjectList<String>>();
				for (int m = 0; m < section.items.size(); m++) {
					String strKey = section.items.keyAt(m);
					int category = section.items.getAt(m).getDayKeys();

					ConcurrentObjectList<String> keyList = indexByCategory
							.get(category);
					if (keyList == null) {
						keyList = new ConcurrentObjectList<String>();
						indexByCategory.append(category, keyList);
					}
					keyList.add(strKey);
				}
			}

			private int countOfType(int type) {
				return indexByCategory.containsKey(type) ? indexByCategory.get(
						type).size() : 0;
			}

			/**
			 * A null array gives 0, and a repeated type counts twice, e.g. (1, 1) doubles the
			 * count for type 1.
			 */
			public int countOfTypes(int... types) {
				if (types == null) {
					return 0;
				}

				int cCount = 0;
				for (int type : types) {
					cCount += countOfType(type);
				}
				return cCount;
			}

			public String[] getKeysOfTypes(int... types) {
				if (types == null) {
					return new String[0];
				}

				// The array is sized by the same count, then filled in argument order and section
				// order; absent types add nothing.
				int count = countOfTypes(types);
				String[] keys = new String[count];
				int cIndex = 0;
				for (int type : types) {
					ConcurrentObjectList<String> keyList = indexByCategory
							.get(type);
					if (keyList == null) {
						continue;
					}

					for (int m = 0; m < keyList.size(); m++) {
						keys[cIndex++] = keyList.get(m);
					}
				}
				return keys;
			}
		}
	}
}
