/*
 * Keeps the groups (RecordListViewData) and friend rows (SettingItem) of an ExpandableListView in
 * step with messages registered through registerHandlers. The callback for id 3 rebuilds groups or
 * changes their membership, and the callback for id 2 updates or removes single friends and
 * groups; after the changes the adapter is notified. setListView and setAdapter should be called
 * before messages arrive. Without a list view, every expand state reads as collapsed and none is
 * restored; without an adapter, the data changes but nothing is redrawn. onMemberDelete turns a
 * hash key into group, member and flat-row positions.
 */
package com.norraVik.objmgr.list;

import android.os.Bundle;
import android.os.Message;
import android.widget.ExpandableListView;

import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.FriendListAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.FriendSpData;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.AttendanceDayItem;
import com.norraVik.viewData.RecordListViewData;
import com.norraVik.viewData.SettingItem;

import java.util.Iterator;

public class FriendListController extends IndexedViewManager<SettingItem, RecordListViewData> {

	/**
	 * Optional, and read only to save and restore group expand states around a full group rebuild.
	 */
	private ExpandableListView listView;
	/**
	 * Optional; when it is null, the message handlers and clearViews change data without any
	 * redraw.
	 */
	private FriendListAdapter adapter;

	public FriendListController() {
		super();
		this.listView = null;
		this.adapter = null;
	}

	@Override
	protected SettingItem createItem(int index) {
		// Delegates to newFriend, so a subclass can change the item type by overriding only that
		// protected method.
		return this.newFriend(index);
	}

	@Override
	protected void onItemLoaded(SettingItem item) {
		// Clears the paused flag through resetFriendState; the id 2 handler sets it back to true
		// after filling an item.
		this.resetFriendState(item);
	}

	@Override
	protected RecordListViewData createView(int index) {
		// Delegates to newGroup for the same reason createItem delegates to newFriend.
		return this.newGroup(index);
	}

	public void setListView(ExpandableListView listView) {
		this.listView = listView;
	}

	/**
	 * 查找好友或分组在列表中的位置：{分组序号, 组内序号, 行号}
	 */
	public int[] onMemberDelete(String hashKey) {

		// Returns null for a null key, for a hash type other than 0 or 100, or when no group
		// matches; each call allocates a new array.
		if (hashKey == null) {
			return null;
		}

		int type = BaseChatObject.parseHashType(hashKey);
		int id = BaseChatObject.parseHashId(hashKey);

		// Type 0 keys are searched as members inside groups, and type 100 keys are compared with
		// group indexes.
		if (type != 0 && type != 100) {
			return null;
		}

		// A slot that is not found stays -1, so a group match returns ret[1] as -1.
		int[] ret = { -1, -1, -1 };

		// Row counting: each group header takes one row, and only an expanded group adds its
		// friends. Example: A is expanded with 3 friends, B is collapsed with 5, and the friend is
		// at position 2 in group C. The row is (3+1)+(0+1)+(2+1) = 8.
		if (type == 0) {
			// ret[2] is a zero-based flat row: in the example below, rows 0 to 3 are A, row 4 is
			// B, row 5 is C's header and rows 6 to 8 are C's friends.
			ret[2] = 0;
			for (int i = 0; i < this.viewMap.size(); ++i) {
				RecordListViewData group = this.viewMap.getAt(i);

				int friendPos = group.getIndexOf(id);
				// The found friend's row is counted even when its own group is not expanded.
				if (friendPos >= 0 && friendPos < group.getItemCount()) {
					ret[0] = i;
					ret[1] = friendPos;
					ret[2] += friendPos + 1;
					return ret;
				} else {
					ret[2] += (group.isExpanded() ? group.getItemCount() : 0) + 1;
				}
			}

		} else {
			// For a group key the result is its header row: with A expanded holding 3 friends and
			// B collapsed, a match on the third group gives {2, -1, 5}.
			ret[2] = 0;
			for (int i = 0; i < this.viewMap.size(); ++i) {
				RecordListViewData group = this.viewMap.getAt(i);
				if (group.getIndex() == id) {
					ret[0] = i;
					return ret;
				} else {
					ret[2] += (group.isExpanded() ? group.getItemCount() : 0) + 1;
				}
			}
		}

		return null;
	}

	public SettingItem getFriend(int flatternIndex) {
		return this.itemCache.get(flatternIndex);
	}

	/**
	 * Scans the groups in order and returns the first whose hasItem accepts uid, so a friend
	 * listed in two groups resolves to the earlier one; returns null if no group lists uid.
	 */
	public RecordListViewData findGroupByUid(int uid) {
		for (int i = 0; i < this.viewMap.size(); ++i) {
			RecordListViewData o = this.viewMap.getAt(i);
			if (o.hasItem(uid)) {
				return o;
			}
		}
		return null;
	}

	protected SettingItem newFriend(int uid) {
		return new SettingItem(uid);
	}

	protected void resetFriendState(SettingItem o) {
		o.setPaused(false);
	}

	protected RecordListViewData newGroup(int gid) {
		return new RecordListViewData(gid);
	}

	public boolean hasFriend(int uid) {
		// True only when some group currently lists uid; an entry in itemCache alone does not
		// count.
		return this.findGroupByUid(uid) != null;
	}

	/**
	 * Keys each expanded flag by group index, not by position, so a group keeps its state if the
	 * rebuild reorders it. For example, groups 7 (expanded) and 3 at positions 0 and 1 give {7:
	 * true, 3: false}.
	 */
	private HashList<Integer, Boolean> saveExpandState() {
		HashList<Integer, Boolean> ret = new HashList<Integer, Boolean>();
		boolean status = false;
		for (int i = 0; i < this.getViewCount(); ++i) {
			status = (this.listView != null ? this.listView.isGroupExpanded(i) : false);
			ret.append(this.peekView(i).getIndex(), status);
		}
		return ret;
	}

	/**
	 * Does nothing without a list view; a group missing from the saved map, such as one new in the
	 * rebuild, is collapsed.
	 */
	private void restoreExpandState(HashList<Integer, Boolean> expandState) {
		if (this.listView != null) {
			boolean status = false;
			Boolean b = null;
			for (int i = 0; i < this.getViewCount(); ++i) {
				b = expandState.get(this.peekView(i).getIndex());
				status = b == null ? false : b;
				if (status) {
					this.listView.expandGroup(i);
				} else {
					this.listView.collapseGroup(i);
				}
			}
		}
	}

	public void setAdapter(FriendListAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Both callbacks capture this controller, so they use viewMap, listView and adapter as they
	 * stand when each message arrives.
	 */
	public void registerHandlers(BaseActivity activity) {

		// 注册分组响应回执
		activity.addMessageHandler(3, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				Bundle data = msg.getData();
				FriendSpData spData = FriendSpData.fromBundle(data);

				int spIndex = -1;

				Logger2.info("spManager", "FriendListFG, subCMD= " + spData.getSubCMD());
				switch (spData.getSubCMD()) {
					case 4: {
						// Taken before viewMap.clear() below, because it reads the indexes of the
						// groups that exist now.
						HashList<Integer, Boolean> expandState = saveExpandState();

						int size = spData.getSize();
						Logger2.info("debugTest", "FriendListFG, refresh all friendSp, size = " + size);

						// A size of zero or less leaves the existing groups and expand states as
						// they are instead of emptying the list.
						if (size > 0) {
							viewMap.clear();

							for (int i = 0; i < size; ++i) {
								spIndex = spData.getSpId(i);
								// Each group is recreated by refreshView and then given its title,
								// paused set to true, spType as its selected index, and its member
								// ids.
								FriendListController.this.refreshView(spIndex);
								FriendListController.this.getView(spIndex).setTitle(spData.getMemberName(i));
								FriendListController.this.getView(spIndex).setPaused(true);
								FriendListController.this.getView(spIndex).setSelectedIndex(spData.getSpType(i));
								FriendListController.this.setViewMembers(spIndex, spData.getMemberIds(i));

								Logger2.wtf("debugTest", "FriendListFG:" + i + " : " + spIndex + ", " + //
										spData.getMemberName(i) + ", " + spData.getSpType(i) + ", " + //
										(spData.getMemberIds(i) == null ? 0 : spData.getMemberIds(i).size()));
							}

							// Runs after every group exists, because it maps each saved index to
							// the group's new position.
							restoreExpandState(expandState);
						}
						break;
					}
					case 0: {
						spIndex = spData.getAddSpId();
						int position = spData.getAddIndex();
						// Inserts group spIndex at the position given by getAddIndex.
						FriendListController.this.addViewItem(position, spIndex);

						Logger2.debug("debugTest", "FriendListFG, insert friendSp");
						break;
					}
					case 2: {
						spIndex = spData.getDeleteSpId();
						FriendListController.this.removeView(spIndex);

						Logger2.debug("debugTest", "FriendListFG, delete friendSp");
						break;
					}
					case 10: {

						spIndex = spData.getAddSpId();
						int friId = spData.getFriId();
						int pos = spData.getFriNewPosition();

						// A friend aimed at a group not in viewMap is dropped; the group is not
						// created.
						if (FriendListController.this.viewMap.containsKey(spIndex)) {
							FriendListController.this.bindViewItem(spIndex, pos, friId);
						}

						Logger2.debug("debugTest", "FriendListFG, insert friend to friendSp");
						break;
					}
					case 9: {

						int fId = spData.getDeleteFnId();
						FriendListController.this.findItemInViews(fId);

						Logger2.debug("debugTest", "FriendListFG, remove friend from friendSp");
						break;
					}
					case 6: {
						String hashKey = spData.getHashKey();
						// Only the id part of the hash key is used; its type is not checked here.
						int spId = BaseChatObject.parseHashId(hashKey);
						int[] ids = spData.getMemberIdsInOneSp();

						if (ids != null) {
							for (int i = 0; i < ids.length; ++i) {
								// Binds the ids in array order to positions 0 to n-1 of group
								// spId.
								FriendListController.this.bindViewItem(spId, i, ids[i]);
							}
						} else {
							// A null id array returns before the adapter notification below, so
							// nothing is redrawn.
							return;
						}

						break;
					}
				}

				// Reached after every sub-command, unknown ones included, except through the early
				// return in case 6.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});

		// 注册好友及分组信息更新
		activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				Bundle data = msg.getData();
				ItemListMessage m = ItemListMessage.fromBundle(data);

				switch (m.getSubCMD()) {
					case 3: {
						int size = m.getCount();
						for (int i = 0; i < size; ++i) {
							// For each entry, getMeasuredWidth gives the item type (0 or 100, as
							// in onMemberDelete) and getMeasuredHeight gives the id; other types
							// are skipped.
							int typeItem = m.getMeasuredWidth(i);
							switch (typeItem) {
								case 0: {

									int id = m.getMeasuredHeight(i);
									SettingItem dItem = FriendListController.this.getItem(id);
									dItem.setDisplayName(m.getTitle(i));
									dItem.setNickname(m.getNickname(i));
									dItem.setThumbPath(m.getThumbnail(i));
									dItem.setDescription(m.getDescription(i));

									dItem.setFileName(m.getAuthor(i));
									dItem.setGroupIndex(m.getStyle(i));
									dItem.setTitle3(m.getCategory(i));
									dItem.setServiceAccount(m.isPinned(i));
									dItem.setServiceAccountFlag(m.getLimit(i));
									dItem.setExpanded(m.getPriority(i) == 1);
									dItem.setTag(m.getTag(i));

									// Day items are synced only when isEnabled(). Each day in the
									// message is removed from dayData and written through
									// getOrCreateDayItem, so the keys left in dayData are the days
									// the message omitted, and those are deleted from the item.
									// For example, stored days {1, 5, 9} and a message with 5 and
									// 12 leave {5, 12}.
									HashList<Integer, AttendanceDayItem> dayData = dItem.getDayItemMap().copy();
									if (m.isEnabled()) {
										int count = m.getRowCount(i);
										for (int j = 0; j < count; ++j) {
											int day = m.getCellValue(i, j);
											dayData.remove(Integer.valueOf(day));
											dItem.getOrCreateDayItem(day).setTitle(m.getCellNote(i, j));
										}

										// 其余日期项逐一清除
										Iterator<Integer> it = dayData.keys().iterator();
										while (it.hasNext()) {
											int code = it.next();
											dItem.getDayItemMap().remove(code);
										}
									}

									dItem.setPaused(true);

									// Redraws one item by key instead of calling
									// notifyDataSetChanged; group titles below are redrawn the
									// same way.
									if (FriendListController.this.adapter != null) {
										FriendListController.this.adapter.sendMessage(dItem.getKey());
									}

									break;
								}

								case 100: {

									int id = m.getMeasuredHeight(i);
									RecordListViewData dRecord = FriendListController.this.getView(id);
									dRecord.setTitle(m.getTitle(i));
									dRecord.setPaused(true);

									if (FriendListController.this.adapter != null) {
										FriendListController.this.adapter.sendMessage(dRecord.getKey());
									}

									break;
								}
								default: {
									break;
								}
							}
						}
						break;
					}
					case 4: {
						// Type 0 ids go to findItemInViews and type 100 ids to removeView, with a
						// single full adapter notification after the loop.
						int size = m.getCount();
						for (int i = 0; i < size; ++i) {
							int typeItem = m.getMeasuredWidth(i);
							switch (typeItem) {
								case 0: {
									int id = m.getMeasuredHeight(i);
									FriendListController.this.findItemInViews(id);
									break;
								}

								case 100: {
									int id = m.getMeasuredHeight(i);
									FriendListController.this.removeView(id);
									break;
								}
								default: {
									break;
								}
							}
						}

						if (FriendListController.this.adapter != null) {
							FriendListController.this.adapter.notifyDataSetChanged();
						}
						break;
					}
				}
			}
		});

	}

	@Override
	public void clearViews() {
		// Notifies the adapter after the base class has cleared, so the list redraws from the
		// emptied data.
		super.clearViews();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

}
