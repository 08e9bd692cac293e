/*
 * Maintains lists of normal groups bucketed by enterprise, plus a separate structure of the same
 * shape for search results, and refreshes the views through BaseViewManager.checkItem.
 * normalGroups and searchGroups map an enterprise id to an ItemListData whose entries are
 * ListItemData group rows, and each row keeps its enterprise id in its order field. Nothing is
 * filled until registerHandlers installs message handlers 4, 9, 2 and 23 on an activity. Handler 4
 * rebuilds the normal list, 9 rebuilds the search list, 2 updates rows or enterprise titles in
 * place, and 23 inserts or removes a single group. Lookups such as findGroupItem scan every
 * enterprise bucket linearly.
 */
package com.norraVik.objmgr.list;

import android.os.Message;
import android.text.TextUtils;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ObjectComparator;
import com.norraVik.misc.StringUtils;
import com.norraVik.processPM.GroupApplyPM;
import com.norraVik.processPM.GroupInfoRequest;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.SearchRequest;
import com.norraVik.viewData.GroupItem;
import com.norraVik.viewData.ItemListData;
import com.norraVik.viewData.ListItemData;

import java.util.LinkedList;

public class NormalGroupManager extends BaseViewManager {
	// 普通群
	private HashList<Integer, ItemListData> normalGroups = new HashList<Integer, ItemListData>();
	// 搜索结果
	private HashList<Integer, ItemListData> searchGroups = new HashList<Integer, ItemListData>();

	/**
	 * groupType 1 selects normalGroups and any other value searchGroups; item counts are summed,
	 * e.g. buckets of 3 and 4 give 7.
	 */
	public int countMembers(int groupType) {
		HashList<Integer, ItemListData> groups = groupType == 1 ? normalGroups
				: searchGroups;
		int cCnt = 0;
		for (int m = 0; m < groups.size(); m++) {
			cCnt += groups.getAt(m).getItemCount();
		}
		return cCnt;
	}

	/**
	 * Only normalGroups is searched, and the first bucket holding the id wins.
	 */
	public ListItemData findGroupItem(int id) {
		for (int m = 0; m < normalGroups.size(); m++) {
			if (normalGroups.getAt(m).hasItem(id)) {
				return normalGroups.getAt(m).getItem(id);
			}
		}
		return null;
	}

	/**
	 * Removes the first match and drops its bucket once empty, so removals leave no empty
	 * enterprise buckets.
	 */
	private void removeGroupItem(int id) {
		ItemListData group;
		for (int m = 0; m < normalGroups.size(); m++) {
			if (normalGroups.getAt(m).hasItem(id)) {
				group = normalGroups.getAt(m);
				group.removeItem(id);
				if (group.getItemCount() == 0) {
					normalGroups.remove(group.getIndex());
				}
				return;
			}
		}
	}

	/**
	 * Returns the existing bucket or appends a new empty one, so callers can always put items into
	 * the result.
	 */
	private ItemListData getOrCreateNormalGroup(int gid) {
		ItemListData group;
		if (normalGroups.containsKey(gid)) {
			group = normalGroups.get(gid);
		} else {
			group = new ItemListData(gid);
			normalGroups.append(group.getIndex(), group);
		}
		return group;
	}

	private ItemListData getOrCreateSearchGroup(int gid) {
		ItemListData group;
		if (searchGroups.containsKey(gid)) {
			group = searchGroups.get(gid);
		} else {
			group = new ItemListData(gid);
			searchGroups.append(group.getIndex(), group);
		}
		return group;
	}

	/**
	 * The count of already-added groups is set before the ids, and each id fills the slot of its
	 * list position; disconnectedItems must be non-null.
	 */
	public void requestGroupUpdate(BaseActivity activity, String groupName,
			String log, int verify, int time,
			LinkedList<GroupItem> disconnectedItems, int eid) {
		GroupApplyPM ga = GroupApplyPM.ofSubCmd(1);
		ga.setName(groupName);
		ga.setVerifyMode(verify);
		ga.setAnnouncement(log);
		ga.setGroupProperty(time);
		ga.setAddAlreadyGroupSize(disconnectedItems.size());
		ga.setEnterpriseId(0, eid);
		for (int m = 0; m < disconnectedItems.size(); m++) {
			ga.setAddAlreadyGroupId(m, disconnectedItems.get(m).getIndex());
		}
		activity.sendMessage(ga);
	}

	private void sortGroups(BaseActivity activity) {
		// The bucket whose index is 2 sorts after all others; the rest are ordered by pinyin
		// comparison of their titles.
		normalGroups.sortByValue(new ObjectComparator<ItemListData>() {
			@Override
			public int compare(ItemListData lhs, ItemListData rhs) {
				if (lhs.getIndex() == 2) {
					return 1;
				} else if (rhs.getIndex() == 2) {
					return -1;
				}
				return StringUtils.comparePinyin(lhs.getTitle(), rhs.getTitle());
			}
		});
	}

	@Override
	public void reset() {
		// Only normalGroups is cleared here, and views are refreshed before the base reset runs;
		// searchGroups keeps its content.
		normalGroups.clear();

		checkItem("notify_normal");

		super.reset();
	}

	public void registerHandlers(final BaseActivity activity) {
		// 刷新
		activity.addMessageHandler(4,
				new ListenerDispatcher.ListenerCallback() {
					@Override
					public void onMessage(Message msg) {
						GroupInfoRequest gir = GroupInfoRequest.fromBundle(msg
								.getData());
						switch (gir.getSubCMD()) {
						case 12: {
							int eid;
							int sgid;
							int spgid;
							String ename = null;
							ListItemData item;
							ItemListData group;

							// cursor runs across all enterprises because group fields are indexed
							// flat: with sub-group sizes 2 and 3, enterprise 0 reads slots 0–1 and
							// enterprise 1 reads slots 2–4.
							int cursor = 0;
							// A full rebuild: every enterprise bucket is recreated from this
							// message.
							normalGroups.clear();

							int sgsize = gir.getNorGroupSpSize();

							for (int m = 0; m < sgsize; m++) {
								spgid = gir.getSubGroupSize(m);
								eid = gir.getEnterpriseId(m);
								ename = gir.getEnterpriseName(m);
								group = getOrCreateNormalGroup(eid);
								// An empty enterprise name leaves the title unset instead of
								// overwriting it with blank.
								if (!TextUtils.isEmpty(ename)) {
									group.setTitle(ename);
								}

								for (int n = 0; n < spgid; n++) {
									sgid = gir.getGroupId(cursor);
									ename = gir.getGroupName(cursor);
									item = new ListItemData(sgid);
									item.setLevel(gir.getGroupUserRank(cursor));
									item.setTitle(ename);
									// The enterprise id stored as order is what handler 2 later
									// compares against the packet before it accepts an update.
									item.setOrder(eid);
									item.setSelected(gir.isFlagOn1(cursor));
									item.setExpanded(gir.isFlagOn2(cursor));

									// Rows from an initial load stay hidden until handler 2
									// updates them and sets them visible.
									if (gir.isInitNorGroup()) {
										item.setVisible(false);
									}

									group.putItem(item.getIndex(), item);
									cursor++;
								}
							}

							sortGroups(activity);
							// refresh
							checkItem("notify_normal");

							Logger2.debug("NorGroupFG receive CoGroupSpPM size = "
									+ cursor + " groupsize="
									+ normalGroups.size() + "  keylist="
									+ normalGroups.keys());
						}
							break;
						}
					}
				});

		activity.addMessageHandler(9,
				new ListenerDispatcher.ListenerCallback() {
					@Override
					public void onMessage(Message msg) {
						SearchRequest sr = SearchRequest.fromBundle(msg
								.getData());
						switch (sr.getSubCMD()) {
						case 0:
							switch (sr.getSearchType()) {
							case 1:
								// Search results replace earlier ones; only search type 1 is
								// handled.
								searchGroups.clear();
								int eid;
								int gid;
								ItemListData group;
								ListItemData item;
								int size = sr.getResultCount();

								for (int m = 0; m < size; m++) {
									gid = sr.getGroupIdAt(m);
									item = new ListItemData(gid);
									item.setLevel(sr.getGroupUserRankAt(m));
									item.setTitle(sr.getObjNameAt(m));
									eid = sr.getEnterpriseIdAt(m);
									item.setOrder(eid);

									group = getOrCreateSearchGroup(eid);
									// A search bucket without a title borrows the normal bucket's
									// title; containsKey is checked first so no empty normal
									// bucket gets created.
									if (TextUtils.isEmpty(group.getTitle())) {
										if (normalGroups.containsKey(eid)) {
											group.setTitle(getOrCreateNormalGroup(
													eid).getTitle());
										}
									}
									group.putItem(gid, item);
								}

								checkItem("notify_normal_search");
								break;
							}
							break;
						}
					}
				});

		activity.addMessageHandler(2,
				new ListenerDispatcher.ListenerCallback() {
					@Override
					public void onMessage(Message msg) {
						ItemListMessage ilm = ItemListMessage.fromBundle(msg
								.getData());
						switch (ilm.getSubCMD()) {
						case 3: {
							ListItemData li;
							int type;
							int x;
							int count = ilm.getCount();
							for (int m = 0; m < count; m++) {
								// Each row's type decides its handling: 1 updates one group row,
								// 105 renames an enterprise bucket, and other types are skipped.
								type = ilm.getMeasuredWidth(m);
								switch (type) {
								case 1: {
									x = ilm.getMeasuredHeight(m);
									li = findGroupItem(x);
									// These return rather than continue, so a missing row or an
									// enterprise mismatch ends processing of the remaining rows.
									if (li == null) {
										return;
									}
									if (li.getOrder() != ilm.getRetryCount(m)) {
										return;
									}
									li.setTitle(ilm.getTitle(m));
									li.setExpanded(ilm.getPriority(m) == 1);
									li.setExpanded(ilm.isMuted(m));
									li.setSelected(ilm.isLocked(m));
									li.setLevel(ilm.getDuration(m));
									int eid = ilm.getRetryCount(m);
									li.setOrder(eid);
									li.setVisible(true);
									// Refreshes only the changed row, located by the bucket's
									// position and the row's position inside it.
									setItemValues("notify_normal",
											normalGroups.indexOfKey(eid),
											normalGroups.get(eid)
													.getItemPosition(x));
								}
									break;

								case 105: {
									x = ilm.getMeasureHeight(m);
									// An unknown enterprise stops processing, so the call below
									// only ever finds an existing bucket.
									if (!normalGroups.containsKey(x)) {
										return;
									}
									ItemListData group = getOrCreateNormalGroup(x);
									String str = ilm.getTitle(m);
									// Re-sorting and refreshing happen only for a non-empty title
									// that differs from the current one.
									if (!TextUtils.isEmpty(str)
											&& !str.equals(group.getTitle())) {
										group.setTitle(str);
										sortGroups(activity);
										checkItem("notify_normal");
									}
								}
									break;
								}
							}
						}
							break;
						}
					}
				});

		activity.addMessageHandler(23,
				new ListenerDispatcher.ListenerCallback() {
					@Override
					public void onMessage(Message msg) {
						boolean isSuccess;
						GroupApplyPM ga = GroupApplyPM.fromBundle(msg
								.getData());
						switch (ga.getSubCMD()) {
						case 1:
							if (ga.getApplyOpt() == 0) {
								isSuccess = true;
							} else {
								isSuccess = false;
							}

							int type = ga.getCreateNormalGroupType();
							Logger2.verbose("testCreateNormalGroup, NorGroupListFG, isSuccess= "
									+ isSuccess + ", type= " + type);
							// Failed applies and type 1 creations add nothing.
							if (!isSuccess || type == 1) {
								return;
							}
							int gid = ga.getId();
							int eid = ga.getEnterpriseId(0);
							String name = ga.getName();
							Logger2.verbose("dev NorGroupListFG(onBackGroundMsg) : create eid="
									+ eid + "  gid=" + gid + "  name= " + name);
							String announce = ga.getAnnouncement();

							ListItemData li = new ListItemData(gid);
							li.setTitle(name);
							li.setName(announce);
							li.setOrder(eid);

							ItemListData data = getOrCreateNormalGroup(eid);
							// A group id already present is ignored, which keeps duplicate
							// creation replies from adding a second row.
							if (data.hasItem(gid)) {
								return;
							}

							// Insert in pinyin order of the title
							boolean inserted = false;
							// The new row goes before the first row whose title does not sort
							// before it; e.g. if it sorts after rows 0 and 1 but not after row 2,
							// it takes index 2, and if no such row exists it is appended.
							for (int m = 0; m < data.getItemCount(); m++) {
								if (StringUtils.comparePinyin(name, data
										.getItemAt(m).getTitle()) <= 0) {
									data.insertItem(m, gid, li);
									inserted = true;
									break;
								}
							}
							if (!inserted) {
								data.putItem(gid, li);
							}
							checkItem("notify_normal");
							break;
						case 2:
							// Removal searches every enterprise bucket, so the reply needs only
							// the group id.
							gid = ga.getId();
							removeGroupItem(gid);
							checkItem("notify_normal");

							break;
						}
					}
				});

	}

	/**
	 * The field itself is returned, so callers see later handler updates.
	 */
	public HashList<Integer, ItemListData> getNormalGroups() {
		return normalGroups;
	}

	public HashList<Integer, ItemListData> getSearchGroups() {
		return searchGroups;
	}
}
