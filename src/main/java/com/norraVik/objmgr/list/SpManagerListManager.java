/*
 * Keeps groups (RecordListViewData views) and their items (SettingItem) through
 * IndexedViewManager, whose factory hooks return new instances. loadSpList registers the listeners
 * and then seeds views from the login manager, skipping id -1992. Handler 3 applies group changes
 * (add, delete, rebuild, bind, find), and handler 2 fills group or item details. Both handlers end
 * by notifying the adapter if one is set, except case 6 with null ids. After a rebuild, sortGroups
 * orders groups by a rank of each group's cursor.
 */
package com.norraVik.objmgr.list;

import android.os.Message;

import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.SpManagerDragAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ObjectComparator;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.FriendSpData;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.CursorListViewData;
import com.norraVik.viewData.RecordListViewData;
import com.norraVik.viewData.SettingItem;

public class SpManagerListManager extends IndexedViewManager<SettingItem, RecordListViewData>
{
	/**
	 * Optional; stays null until setAdapter, and every notification checks for that.
	 */
	private SpManagerDragAdapter adapter;

	public SpManagerListManager()
	{
		this.adapter = null;
	}

	@Override
	protected SettingItem createItem(int index)
	{
		return createSpItem(index);
	}

	@Override
	protected void onItemLoaded(SettingItem item) {
		clearItemFlag(item);
	}

	@Override
	protected RecordListViewData createView(int index)
	{
		return createSpGroup(index);
	}

	public void loadSpList(BaseActivity activity)
	{
		// Registers the handlers too, so callers need not call registerListeners separately.
		registerListeners(activity);

		FriendListController controller = activity.getMainApp().getLoginMgr();
		int count = controller.getViewCount();

		for (int i = 0; i < count; i++)
		{
			RecordListViewData group = controller.peekView(i);
			int spID = group.getIndex();
			// Each copied view takes its cursor from the source's selected index and is set
			// paused.
			if (spID != -1992)
			{
				refreshView(spID);
				getView(spID).setTitle(group.getTitle());
				getView(spID).setCursor(group.getSelectedIndex());
				getView(spID).setPaused(true);
			}

		}

		if (this.adapter != null)
			this.adapter.notifyDataSetChanged();
	}

	protected SettingItem createSpItem(int index)
	{
		return new SettingItem(index);
	}

	protected void clearItemFlag(SettingItem slot)
	{
		slot.setDirty(false);
	}

	protected RecordListViewData createSpGroup(int index)
	{
		return new RecordListViewData(index);
	}

	public void setAdapter(SpManagerDragAdapter adapter)
	{
		this.adapter = adapter;
	}

	public void registerListeners(BaseActivity activity)
	{
		final SpManagerListManager controller = this;
		activity.addMessageHandler(3, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				FriendSpData info = FriendSpData.fromBundle(msg.getData());
				// Each case appends to this text, which is logged once after the switch.
				String message = "SpManagerListFG, FriendSpPM, subCMD= " + info.getSubCMD();
				switch (info.getSubCMD())
				{
				case 0:
					int spID = info.getAddSpId();
					int index = info.getAddIndex();
					message = message + ", spID= " + spID + ", index= " + index;
					controller.addViewItem(index, spID);
					break;
				case 2:
					int spIndex = info.getDeleteSpId();
					controller.removeView(spIndex);
					break;
				case 4:
					int size = info.getSize();
					message = message + ", size= " + size;
					// A size of 0 leaves the current groups untouched; otherwise viewMap is
					// cleared and rebuilt, then sorted.
					if (size > 0)
					{
						controller.viewMap.clear();
						for (int i = 0; i < size; i++)
						{
							spID = info.getSpId(i);
							message = message + ", i= " + i + ", spID= " + spID + ", spName= " + info.getMemberName(i);
							if (spID != -1992)
							{
								controller.refreshView(spID);
								controller.getView(spID).setTitle(info.getMemberName(i));
								controller.getView(spID).setCursor(info.getSpType(i));
								controller.getView(spID).setPaused(true);
								controller.setViewMembers(spID, info.getMemberIds(i));
							}
						}
						controller.sortGroups();
					}
					break;
				case 10:
					int spId = info.getAddSpId();
					int newPos = info.getFriNewPosition();

					int friId = info.getFriId();
					controller.bindViewItem(spId, newPos, friId);

					break;
				// Binds the ids to positions 0 to n-1 of the group. Null ids return early, which
				// skips the log and the adapter notification.
				case 6:
					int hashId = BaseChatObject.parseHashId(info.getHashKey());
					int[] ids = info.getMemberIdsInOneSp();
					if (ids == null)
						return;
					for (int i = 0; i < ids.length; i++) {
						controller.bindViewItem(hashId, i, ids[i]);
					}

					break;
				case 9:
					int spValue = info.getDeleteFnId();
					controller.findItemInViews(spValue);
					break;
				default:
					break;
				}

				Logger2.wtf("spManager", message);

				if (controller.adapter != null)
					controller.adapter.notifyDataSetChanged();
			}
		});
		activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				ItemListMessage info = ItemListMessage.fromBundle(msg.getData());
				int count = info.getCount();
				for (int i = 0; i < count; i++)
				{
					RecordListViewData group;
					SettingItem item;
					// The measured width picks the target: 100 updates the group whose id is in
					// measured height, and 0 updates the item. Only sub-command 3 writes fields.
					switch (info.getMeasuredWidth(i))
					{
					case 100:
						int groupId = info.getMeasuredHeight(i);
						switch (info.getSubCMD())
						{
						case 3:
							group = controller.getView(groupId);
							group.setTitle(info.getTitle(i));
							group.setCursor(info.getStyle(i));
							group.setPaused(true);
						}
						break;
					case 0:
						int itemId = info.getMeasuredHeight(i);
						switch (info.getSubCMD())
						{
						case 3:
							item = controller.getItem(itemId);
							item.setTitle(info.getTitle(i));
							item.setThumbPath(info.getThumbnail(i));
							item.setFileName(info.getAuthor(i));
							item.setDescription(info.getDescription(i));
							item.setPriority(info.getStyle(i));
							// Expanded only when rank is exactly 1.
							item.setExpanded(info.getRank(i) == 1);
							item.setRemark(info.getRemark(i));
							item.setVisible(info.isVisible(i));
							item.setSortOrder(info.getLevel(i));

							// Marks the item updated; onItemLoaded clears this again.
							item.setDirty(true);
						}
					}
				}

				if (controller.adapter != null)
					controller.adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void clearViews()
	{
		// The adapter is notified after the base clears the views.
		super.clearViews();
		if (this.adapter != null)
			this.adapter.notifyDataSetChanged();
	}

	public void swapSlots(int srcIndex, int dstIndex)
	{
		// Negative indexes or an empty map do nothing. For src 0 and dst 2, the group at 2 is
		// inserted at position 0 under its own key, and the group at 0 at position 2.
		if ((this.viewMap.values().size() > 0) && (this.viewMap != null) && (srcIndex >= 0) && (dstIndex >= 0))
		{
			RecordListViewData srcSP = this.viewMap.getAt(srcIndex);
			RecordListViewData dstSP = this.viewMap.getAt(dstIndex);

			this.viewMap.insert(Integer.valueOf(dstSP.getIndex()), srcIndex, dstSP);
			this.viewMap.insert(Integer.valueOf(srcSP.getIndex()), dstIndex, srcSP);
		}
	}

	private void sortGroups()
	{
		// An empty map is logged and left as is.
		if ((this.viewMap == null) || (this.viewMap.size() <= 0))
		{
			Logger2.wtf("spManager", "SpManagerListFG, FriendSpPM.SUB_REFRESH_ALL, m_list is null or empty.");
			return;
		}

		// Ascending by rank: cursors 4, 2, 1 rank 100, 2, -1 and sort as 1, 2, 4, and other
		// cursors rank by their own value.
		this.viewMap.sortByValue(new ObjectComparator<RecordListViewData>()
		{
			@Override
			public int compare(RecordListViewData p1, RecordListViewData p2) {
				int flag1 = rankOf(p1.getCursor());
				int flag2 = rankOf(p2.getCursor());
				return flag1 - flag2;
			}

			// flag 1 sorts first, flag 4 sorts last
			private int rankOf(int flag) {
				int result = flag;
				if (flag == 1)
					result = -1;
				else if (flag == 4)
				{
					result = 100;
				}

				return result;
			}
		});
	}
}
