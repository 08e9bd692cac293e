/*
 * Runs a contact search and sorts its results into five display groups: contacts, company groups,
 * discussion groups, group labels and service accounts. The groups form a tree. requestSearch
 * records the query and sends it. The message-9 handler drops replies for any other query, then
 * rebuilds the groups from reusable items cached by hash key and reorders them. The message-2
 * handler updates cached items in place, moves pinned items between groups and redraws affected
 * rows. Listeners are registered by the constructor itself.
 */
package com.norraVik.objmgr.list;

import android.os.Message;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.core.MainApp;
import com.norraVik.misc.HashList;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.SearchRequest;
import com.norraVik.adapter.tree.TreeParent;
import com.norraVik.viewData.ExpandableViewData;
import com.norraVik.viewData.ImageViewData;

import java.util.Hashtable;

public class ContactListManager extends BaseViewManager
{
	/**
	 * Last query sent. Replies whose search string differs are ignored, and clearPendingQuery
	 * makes every later reply ignored.
	 */
	private String pendingQuery = null;
	/**
	 * Items kept across searches, so a repeated hit reuses its object. Nothing here ever removes
	 * an entry.
	 */
	private Hashtable<String, ExpandableViewData> itemsById = null;
	/**
	 * Groups keyed by their type id. Iteration order is display order, which rebalanceGroups
	 * changes.
	 */
	private HashList<Integer, Group> groups = null;
	private Group discussGroup = null; // 讨论组
	private Group contactGroup = null; // 联系人
	private Group labelGroup = null; //群标签
	private Group companyGroup = null; // 公司群组
	private Group serviceGroup = null; // 置顶和服务号



	public HashList<Integer, Group> getGroups()
	{
		if (groups == null)
		{
			groups = new HashList<Integer, Group>();
		}
		return groups;
	}

	public void requestSearch(BaseActivity activity, String str)
	{
		MainApp mainApp = activity.getMainApp();
		// Action 1 normally, and 14 when the app has no enterprise.
		int act = 1;
		if (mainApp.hasNoEnterprise())
		{
			act = 14;
		}

		SearchRequest request = SearchRequest.create(act);
		this.pendingQuery = str;
		request.setSearchString(str);
		activity.sendMessage(request);
	}


	public ContactListManager(BaseActivity activity)
	{
		itemsById = new Hashtable<String, ExpandableViewData>();
		groups = new HashList<Integer, Group>();

		initGroups(activity);
		registerListeners(activity);
	}


	private void initGroups(BaseActivity activity)
	{
		discussGroup = new Group(activity, 2);
		contactGroup = new Group(activity, 0);
		labelGroup = new Group(activity, 3);
		companyGroup = new Group(activity, 1);
		serviceGroup = new Group(activity, 4);

		// Sets the starting display order to contacts, discussion, labels, company, service.
		groups.append(0, contactGroup);
		groups.append(2, discussGroup);
		groups.append(3, labelGroup);
		groups.append(1, companyGroup);
		groups.append(4, serviceGroup);
	}

	/**
	 * Despite the name, returns the cached item for key or creates and caches a new one, marking
	 * it un-paused either way.
	 */
	private ExpandableViewData onMemberDelete(String key)
	{
		ExpandableViewData result = itemsById.get(key);

		if (result == null)
		{
			result = new ExpandableViewData(key);
			itemsById.put(key, result);
		}
		result.setPaused(false);

		return result;
	}

	private void rebalanceGroups()
	{
		// 联系人组为空时移到最后，否则移到最前
		if (contactGroup.items.size() == 0)
		{
			if (groups.lastKey().intValue() != 0)
			{
				// Re-appends key 0, which moves the contact group to the end unless it is last
				// already.
				groups.append(0, contactGroup);
			}
		}
		else if (contactGroup.childCount() != 0)
		{
			if (groups.firstKey().intValue() != 0)
			{
				groups.addFirst(0, contactGroup);
			}
		}

		// 群组、群标签、讨论组都为空时，把群组移到最后
		if (companyGroup.items.size() == 0 && labelGroup.childCount() == 0 && discussGroup.childCount() == 0)
		{
			if (groups.lastKey().intValue() != 1)
			{
				groups.append(1, companyGroup);
			}
		}
	}

	private void clearGroups()
	{
		// Empties each group's item list but keeps the groups and their order. The item cache is
		// untouched.
		for (int i = 0; i < groups.size(); i++)
		{
			groups.getAt(i).clearItems();
		}
	}

	public void registerListeners(BaseActivity activity)
	{
		// 搜索回调
		activity.addMessageHandler(9, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				SearchRequest searchRequest = SearchRequest.fromBundle(msg.getData());
				switch (searchRequest.getSubCMD())
				{
				case 0:
				{
					String searchString = searchRequest.getSearchString();
					// 要保证是自己发出的搜索
					if (pendingQuery == null || !pendingQuery.equals(searchString))return;

					clearGroups();

					int size = searchRequest.getResultCount();
					for (int i = 0; i < size; i++)
					{
						String key = searchRequest.getObjHashKeyAt(i);
						// 查出Item在它的备份容器中是否已存在
						ExpandableViewData item = onMemberDelete(key);

						// 至少名字得更新
						item.setTitle(searchRequest.getObjNameAt(i));

						// The item's type picks its group. An item whose type is none of 0 to 4
						// goes into no group.
						switch (item.getType())
						{
						case 1:
						{	companyGroup.addItem(item);
						}break;

						case 2:{	discussGroup.addItem(item);	}	break;

						case 0:{	// 置顶和服务号放入服务号组
							// A type-0 item goes to the service group when its unread count is
							// zero, or when its view type is 1 and it is pinned. Every other
							// type-0 item goes to the contact group.
							if(item.getUnreadCount() == 0 || (1 == item.getViewType() && item.isPinned()) )
								serviceGroup.addItem(item);
							else{   contactGroup.addItem(item);	}
						}break;

						case 4:	{serviceGroup.addItem(item);	}break;

						case 3:{//群标签
							labelGroup.addItem(item);
						}break;

						}
					}

					// 调整分组顺序并刷新
					rebalanceGroups();
					// Rebalancing runs before the notification, so the view sees the final group
					// order.
					checkItem("1/");
				}break;

				}
			}
		});

		// 显示名等信息更改
		activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				ItemListMessage packet = ItemListMessage.fromBundle(msg.getData());

				switch(packet.getSubCMD())
				{
					case 3:
					{
						// 遍历本次所有更改，如果之前的搜索结果里没有的直接忽略
						for(int _i = 0, count = packet.getCount(); _i < count; _i++)
						{
							// Only items already cached by an earlier search are updated. Other
							// keys in the packet are ignored.
							ExpandableViewData item = itemsById.get(packet.getText(_i));

							if (item != null) {
								item.setTitle(packet.getTitle(_i));
								item.setThumbPath(packet.getThumbnail(_i));
								item.setAuthor(packet.getAuthor(_i));
								item.setDescription(packet.getDescription(_i));
								item.setUnreadCount(packet.getPriority(_i));
								item.setSelected(packet.isVisible(_i));
								item.setPinned(packet.isPinned(_i));
								item.setViewType(packet.getLimit(_i));

								// Paused is set to true here, while a search hit clears it through
								// the get-or-create helper.
								item.setPaused(true);

								// 如果是置顶或服务号，要从联系人组移到服务号组
								if(1 == item.getViewType() && item.isPinned() && contactGroup.items.containsKey(item.getKey())){
									contactGroup.items.remove(item.getKey());
									serviceGroup.addItem(item);
									checkItem("1/");
								}
								// 刷新该条目在所属组里的显示
								int groupId = groups.indexOfKey(serviceGroup.indexOfItem(item.getKey()) >= 0 ? 4 : item.getType());
								// The redraw happens only if the item is really present in that
								// group.
								if( groups.getAt(groupId) != null &&
										groups.getAt(groupId).indexOfItem(item.getKey()) >= 0 )
								{
									setItemValues("1/", groupId, groups.getAt(groupId).indexOfItem(item.getKey()));
								}
							}
						}
					}break;

					default: break;
				}
			}
		});
	}


	@Override
	public void reset()
	{
		super.reset();
	}

	public void clearPendingQuery()
	{
		pendingQuery = null;
	}



	// 内部显示组
	public static class Group implements TreeParent
	{
		// 需要传入的依赖
		private BaseActivity activity = null;

		// 内部参数
		private int type = 0;
		private String title = "";
		/**
		 * Items keyed by item key. Adding an existing key goes through HashList.append.
		 */
		private HashList<String, ImageViewData> items = null;
		// “更多”项，首次用到时创建
		private ImageViewData moreItem = null;


		@Override
		public Object getChild(int position)
		{
			return getItemAt(position);
		}

		private Group(BaseActivity activity, int type)
		{
			this.activity = activity;

			this.type = type;
			switch (type)
			{
				case 0:
				{
					title = activity.getStringRes(R.string.contact_people);
				}
				break;

				case 1:
				{
					title = activity.getStringRes(R.string.cogroup);
				}
				break;

				case 2:
				{
					title = activity.getStringRes(R.string.disgroup);
				}
				break;

				case 3:
				{
					title = activity.getStringRes(R.string.cogroup_label_name);
				}
				break;

				case 4:
				{
					title = activity.getStringRes(R.string.service_acc);
				}
				break;
			}

			items = new HashList<String, ImageViewData>();
		}

		public String getTitle()
		{
			return title;
		}

		private void addItem(ImageViewData item)
		{
			items.append(item.getKey(), item);
		}

		private void clearItems()
		{
			items.clear();
		}

		/**
		 * The "more" row is built once with id -100 and marked paused. Groups of other types never
		 * get one.
		 */
		private void ensureMoreItem()
		{
			// 只有联系人组和群组有“更多”项
			if (moreItem == null && (type == 1 || type == 0))
			{
				String moreTitle = "";
				switch (type)
				{
					case 0:
					{
						moreTitle = activity.getStringRes(R.string.more_contact_people);
					}
					break;

					case 1:
					{
						moreTitle = activity.getStringRes(R.string.more_normalgroup);
					}
					break;

				}

				moreItem = new ImageViewData(type, -100);
				moreItem.setTitle(moreTitle);
				moreItem.setPaused(true);
			}
		}

		@Override
		public int childCount()
		{
			// Example: a contact group with 3 items reports 4 children, and position 3 is the
			// "more" row.
			int result = items.size();
			if (type == 0 || type == 1)
			{
				result++;
			}
			return result;
		}

		public ImageViewData getItemAt(int index)
		{
			ImageViewData result = null;

			// Asking for the index one past the last item gives the "more" row. For groups of type
			// 2 to 4 this is null, because ensureMoreItem builds nothing for them.
			if (index == items.size())
			{
				ensureMoreItem();
				result = moreItem;
			}
			else
			{
				result = items.getAt(index);
			}

			return result;
		}

		public int indexOfItem(String key)
		{
			// Linear search by key. It returns -1 for a null or unknown key.
			if (key != null)
			{
				int _size = items.size();
				for (int i = 0; i < _size; i++)
				{
					if (key.equals(items.keyAt(i)))
					{
						return i;
					}
				}
			}

			return -1;
		}

		@Override
		public boolean hasChildren()
		{
			return false;
		}

	}
}
