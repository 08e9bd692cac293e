/*
 * Keeps the list state behind a file-browsing and file-search view: checked item keys, the current
 * parent key, the child items of one directory and a positional list of search results. Requests
 * go out through the activity as MemberListPM messages with sub-commands 23, 0 or 1. The matching
 * on...Received methods take the replies, resolve each returned key to a FileItemData through
 * objMgr.onMemberDelete, and notify the adapter stored by the last setParentKey call. isRootLevel
 * decides which list getCount and getItem read: searchItems at root level, fileItems otherwise.
 * reset drops both the adapter and the listeners.
 */
package com.norraVik.objmgr.list;

import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.netdisk.SearchFileAdapter;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.processPM.MemberListPM;
import com.norraVik.viewData.FileItemData;

public class NetdiskFileListManager {

	/**
	 * Called by setParentKey with the new key first and the previous key second, and only when the
	 * key differs from the stored one.
	 */
	interface OnParentKeyChangeListener {
		public abstract void onParentKeyChanged(String newKey, String currentKey);
	}

	private NetdiskFileListFG objMgr = null;
	/**
	 * Keyed by the row position in the search reply, so getItem(position) at root level maps
	 * straight to the position-th returned key.
	 */
	private HashList<Integer, FileItemData> searchItems = null;
	private ConcurrentObjectList<FileItemData> fileItems = null;
	private ConcurrentObjectList<String> checkedKeys = null;

	private SearchFileAdapter adapter = null;

	/**
	 * "-1" is the root marker checked by isRootLevel and sent by requestFileList; reset restores
	 * it.
	 */
	private String parentKey = "-1";
	private HashList<String, OnParentKeyChangeListener> parentKeyListeners = null;

	private String searchKey = null;

	public NetdiskFileListManager(NetdiskFileListFG objMgr) {
		this.objMgr = objMgr;
		this.searchItems = new HashList<Integer, FileItemData>();
		this.fileItems = new ConcurrentObjectList<FileItemData>();
		this.checkedKeys = new ConcurrentObjectList<String>();
		this.parentKeyListeners = new HashList<String, OnParentKeyChangeListener>();
	}

	public void checkKey(String itemKey) {
		checkedKeys.add(itemKey);
	}

	public void uncheckKey(String itemKey) {
		checkedKeys.remove(itemKey);
	}

	public void clearChecked() {
		checkedKeys.clear();
	}

	public ConcurrentObjectList<String> getCheckedKeys() {
		return checkedKeys;
	}

	public boolean isChecked(String itemKey) {
		return checkedKeys.contains(itemKey);
	}

	/**
	 * The adapter is stored even when the key is unchanged, so later replies notify the adapter
	 * passed most recently.
	 */
	public void setParentKey(String key, SearchFileAdapter adapter) {
		this.adapter = adapter;

		// An equal key leaves the listeners untouched; only a real change is reported, with oldKey
		// captured before the field is overwritten.
		if (!parentKey.equals(key)) {
			String oldKey = parentKey;
			parentKey = key;
			for (int m = 0; m < parentKeyListeners.size(); m++) {
				parentKeyListeners.getAt(m).onParentKeyChanged(key,
						oldKey);
			}
		}

	}

	public String getParentKey() {
		return parentKey;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public void clearAll() {
		searchItems.clear();
		fileItems.clear();
		checkedKeys.clear();
	}

	/**
	 * The search key is recorded before sending, so getSearchKey returns the latest request even
	 * before its results arrive.
	 */
	public void requestSearch(BaseActivity activity, String pk, String sk,
			boolean isAllLoaded) {
		this.searchKey = sk;
		MemberListPM ml = MemberListPM.ofSubCmd(23);
		// The parent key travels in the title field, the search key in the header, and the
		// all-loaded flag as header visibility.
		ml.setTitle(pk); // Set ParentKey
		ml.setHeader(sk); // Set SearchKey
		ml.setHeaderVisible(isAllLoaded);
		activity.sendMessage(ml);
		Logger2.info("netDiskInfo",
				"NetdiskSearchFileListFG_notifyBGSearchFileList, _parentKeyID="
						+ pk + ", searchKey=" + sk);
	}

	public void requestItemsInfo(BaseActivity activity, String[] itemKeys,
			boolean isAllLoaded) {
		MemberListPM ml = MemberListPM.ofSubCmd(0);
		ml.setStrings(itemKeys);
		ml.setAllLoaded(isAllLoaded);
		activity.sendMessage(ml);
	}

	/**
	 * The source name says where listing continues: "-1" when showRoot is set or the directory has
	 * no children, else the key of the last child held, e.g. a directory with 3 children sends the
	 * key of child index 2.
	 */
	public void requestFileList(BaseActivity activity, String dirKey,
			boolean showRoot) {
		MemberListPM ml = MemberListPM.ofSubCmd(1);
		ml.setTitle(dirKey); // Set parentKey

		if (showRoot) {
			ml.setSourceName("-1");
		} else {
			// The result is dereferenced without a null check, so when showRoot is false dirKey
			// must resolve through objMgr.
			FileItemData item = findItem(dirKey);
			if (item.getChildCount() == 0) {
				ml.setSourceName("-1");
			} else {
				ml.setSourceName(item.getDayItem(
						item.getChildCount() - 1).getKey());
			}
		}

		// Marks the request as all-loaded only when the network state is 3.
		ml.setAllLoaded(activity.getMainApp().getNetworkState().getState() == 3);
		activity.sendMessage(ml);
	}

	/**
	 * Replaces fileItems wholesale with the items for the reply's keys, in reply order; replies
	 * with any other sub-command are ignored.
	 */
	public void onFileListReceived(MemberListPM ml) {
		if (ml == null || ml.getSubCMD() != 1) {
			return;
		}

		fileItems.clear();
		for (int m = 0; m < ml.getCount(); m++) {
			String pairKey = ml.getStringAt(m); // As the KEY of the child item
			FileItemData item = objMgr.onMemberDelete(pairKey);
			fileItems.add(item);
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Rebuilds {@link #fileItems} from the children of the current parent
	 * directory and notifies the adapter, unless at the root level.
	 */
	public void refreshFileList() {
		fileItems.clear();

		// At root level fileItems stays empty and the adapter is not notified, since getCount then
		// reads searchItems.
		if (!isRootLevel()) {
			// From the tree structure
			FileItemData dirItem = objMgr.getDirInfo(parentKey);
			if (dirItem != null) {
				for (int m = 0; m < dirItem.getChildCount(); m++) {
					fileItems.add(dirItem.getDayItem(m));
				}
			}

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Any one of the three tests puts the view at root level, which switches getCount and getItem
	 * over to searchItems.
	 */
	private boolean isRootLevel() {
		return "-1".equals(parentKey)
				|| TransferTask.isValidKey(parentKey)
				|| TransferTask.parseKeyFlag(parentKey) == 1;
	}

	public void onItemsInfoReceived(MemberListPM ml) {
		if (ml == null || ml.getSubCMD() != 0) {
			return;
		}

		// Each resolved item loads from the packet row with the same index m; keys objMgr cannot
		// resolve are skipped.
		for (int m = 0; m < ml.getCount(); m++) {
			String itemKey = ml.getStringAt(m);
			FileItemData item = findItem(itemKey);
			if (item != null) {
				item.loadFromPacket(m, ml);
			}
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * First, clear the cache held by the adapter and then store the search
	 * results.
	 */
	public void onSearchResultReceived(MemberListPM ml) {
		if (ml == null || ml.getSubCMD() != 23) {
			return;
		}

		// First, clear any outdated cache.
		if (adapter != null) {
			adapter.clearCache();
		}

		// The adapter is not notified here; only its cache is cleared above.
		searchItems.clear();
		for (int m = 0; m < ml.getCount(); m++) {
			String strPairKey = ml.getStringAt(m);
			FileItemData item = objMgr.onMemberDelete(strPairKey);
			searchItems.append(m, item);
		}
	}

	public int getCount() {
		return isRootLevel() ? searchItems.size() : fileItems.size();
	}

	public void removeSearchItem(String key) {
		// fileItems is only scanned when searchItems is non-empty; each list loses at most its
		// first match.
		if (searchItems != null && searchItems.size() > 0) {
			for (int i = 0; i < searchItems.size(); i++) {
				if (searchItems.getAt(i).getKey().equals(key)) {
					searchItems.removeAt(i);
					break;
				}
			}

			for (int i = 0; i < fileItems.size(); i++) {
				if (fileItems.get(i).getKey().equals(key)) {
					fileItems.removeAt(i);
					break;
				}
			}
		}
	}

	/**
	 * Find the item whose key is as specified from {@link #objMgr}.
	 */
	public FileItemData findItem(String itemKey) {
		return objMgr.onMemberDelete(itemKey);
	}

	/**
	 * Get the item at the given position.
	 * 
	 * @param position
	 *            The position, either the index of {@link #searchItems} (which
	 *            is the result list) or the index of {@link #fileItems}
	 * @return The item
	 */
	public FileItemData getItem(int position) {
		// position must lie within getCount, which makes the same root-level choice.
		return isRootLevel() ? searchItems.getAt(position) : fileItems
				.get(position);
	}

	/**
	 * Unlike clearAll, this also resets parentKey to "-1" without telling listeners, then removes
	 * all listeners and the adapter.
	 */
	public void reset() {
		searchItems.clear();
		fileItems.clear();
		parentKey = "-1";
		parentKeyListeners.clear();
		checkedKeys.clear();

		adapter = null;
	}

}
