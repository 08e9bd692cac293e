/*
 * Keeps recent conversation rows: a cache of view data keyed by hash key and an ordered list of
 * the rows shown, which can hold fewer entries than the cache. Three message handlers insert,
 * replace, remove and patch rows from incoming bundles, re-sort the list with sortItems, and after
 * most messages publish through notifyListState whether the list is non-empty. Cached rows survive
 * removal from the list, so counts or drafts set on them come back when they are listed again. A
 * cursor field lets nextIndexWithFlag walk rows with a pinned order, and hasMore combines a pause
 * flag, a server flag and a size cap.
 */
package com.norraVik.objmgr.list;

import android.os.Message;
import android.text.TextUtils;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.core.ListenerDispatcher.ListenerCallback;
import com.norraVik.core.MainApp;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ObjectComparator;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.RecentlyPM;
import com.norraVik.viewData.MessageTimeViewData;
import com.norraVik.viewData.SettingItem;
import com.norraVik.widget.list.JsConfirmListener;

import java.util.Hashtable;
import java.util.LinkedList;

public class RecentManager extends BaseViewManager
{
	private MainApp app = null;
	/**
	 * Every row built through getOrCreateItem stays here until reset or an empty sub-command 2
	 * batch; removeItem leaves it in place.
	 */
	private Hashtable<String, MessageTimeViewData> itemsByName = null;
	/**
	 * Rows currently shown, keyed by each row's getTitle(); their order is set by insertSorted or
	 * sortItems.
	 */
	private HashList<String, MessageTimeViewData> recentItems = null;
	/**
	 * Title of the row last returned by nextIndexWithFlag, or null to start from the top.
	 */
	private String lastKey = null;
	private boolean updated = false;
	private boolean paused = false;
	/**
	 * Set from the server by sub-command 7; hasMore also needs paused to be false and fewer than
	 * 50 rows.
	 */
	private boolean canLoadMore = true;
	
	private int pendingCount = 0;
	
	private JsConfirmListener listener = null;

	public RecentManager(MainApp app)
	{
		super();
		this.itemsByName = new Hashtable<>();
		this.recentItems = new HashList<>();
		this.updated = false;
		
		this.app = app;
	}
	
	/**
	 * The "notify_recently_list" flag is true exactly when at least one row is listed.
	 */
	private void notifyListState()
	{
		this.setItemFlag("notify_recently_list", this.recentItems.size() > 0);
	}
	
	/**
	 * Returns -1 for a key with no cached row, otherwise the row's list position as reported by
	 * indexOfValue.
	 */
	public int onMemberDelete(String hashKey)
	{
		MessageTimeViewData item = this.itemsByName.get(hashKey);
		
		return (item == null)?-1:this.recentItems.indexOfValue(item);
	}

	public MessageTimeViewData getOrCreateItem(String hashKey)
	{
		// 有key对应的最近回话数据就返回，没有就生成新的返回
		MessageTimeViewData item = this.itemsByName.get(hashKey);
		
		if(item == null)
		{
			// The row shares the object's view data, so a change of its name or head redraws it.
			item = new MessageTimeViewData(hashKey, this.app.getViewDataMgr().getObject(hashKey));
			
			this.itemsByName.put(hashKey, item);
		}
		
		return item;
	}
	
	public MessageTimeViewData findItem(String hashKey)
	{
		return this.recentItems.get(hashKey);
	}
	
	/**
	 * Counts rows for which hasPinned is true and returns true while that count is under 10; for
	 * example 9 such rows give true and 10 give false. An empty list gives true.
	 */
	public boolean hasFewUnread()
	{
		int size = this.recentItems.size();
		
		int unreadCount = 0;
		
		for(int i=0 ; i<size ; i++)
		{
			unreadCount = this.recentItems.getAt(i).hasPinned()?(unreadCount + 1):unreadCount;
		}
		
		return unreadCount < 10;
	}

	/**
	 * Compares pinned order, then time, then count, stopping at the first field that differs, and
	 * returns true when current is greater or equal there; rows equal on all three also give true.
	 */
	private boolean isNotAfter(MessageTimeViewData current, MessageTimeViewData saved)
	{
		int flag = 0;
		
		// 挨个儿比较到第一个≤插入的item，就是新插入item插入的位置
		
		// 置顶标识的大小比较
		flag = current.getPinnedOrder() - saved.getPinnedOrder();
		if(flag != 0)
			return flag >= 0;
		
		// 时间大小比较
		flag = current.getTime() - saved.getTime();
		if(flag != 0)
			return flag >= 0;
		
		// 数目大小比较
		return current.getCount() - saved.getCount()>=0;
	}
	
	/**
	 * Scans from the top and inserts before the first row that data is not after, or at the end if
	 * there is none. Example: rows with pinned orders 3, 1 and 0 and a new row with order 2: 2 - 3
	 * is negative at index 0 and 2 - 1 is positive at index 1, so the row goes in at index 1.
	 */
	private void insertSorted(MessageTimeViewData data)
	{//将插入指定的最近回话数据，key重复时替换，不重复时插入
		// Any entry under the same title is dropped first, so the scan never compares the row with
		// its own old place.
		this.removeItem(data.getTitle());
		
		// 该插入到什么位置，默认插到最后
		int insertIndex = this.recentItems.size();
		
		for (int i = 0; i < insertIndex; i++) 
		{
			if(this.isNotAfter(data, this.recentItems.getAt(i)))
			{
				insertIndex = i;
				break;
			}
		}
		this.recentItems.insert(data.getTitle(), insertIndex, data);
	}

	/**
	 * Appends under the row's title without choosing a position; sub-command 2 calls sortItems
	 * once all rows are in.
	 */
	private void replaceItem(MessageTimeViewData data)
	{
		this.recentItems.append(data.getTitle(), data);
	}

	public int getCount()
	{
		return this.recentItems.size();
	}
	
	public MessageTimeViewData getItem(int i)
	{
		return this.recentItems.getAt(i);
	}
	
	/**
	 * Only keys present in the cache are taken off the list, and the cached row itself is kept.
	 */
	private void removeItem(String hashKey)
	{
		if(this.itemsByName.containsKey(hashKey))
		{
			this.recentItems.remove(hashKey);
		}
	}
	
	/**
	 * Clears both collections, drops the listener, then publishes the now empty list, which sets
	 * the flag to false.
	 */
	public void resetState()
	{
		this.reset();
		this.listener = null;
		this.notifyListState();
	}
	
	/**
	 * With no cached row, any non-empty new name counts as a change. Otherwise the row's draft is
	 * compared to newName, and two empty strings count as unchanged.
	 */
	public boolean hasDisplayNameChanged(String hashKey, String newName)
	{
		MessageTimeViewData data = this.itemsByName.get(hashKey);
		
		if(data == null)
		{
			if(TextUtils.isEmpty(newName))
			{
				return false;
			}
			
			return true;
		}
		
		String oldName = data.getDraft();
		if(oldName.equals("") && newName.equals(""))
		{
			return false;
		}
		
		return !oldName.equals(newName);
	}

	// 最近回话的排序规则
	private void sortItems()
	{
		// Both pinned, or only one pinned: higher pinned order first. Neither pinned: the later of
		// getLastTime and getTime first. Ties fall back to the higher count first. Example for two
		// unpinned rows: lhs with last time 100 and time 120 ranks by 120, rhs by 110, so 110 -
		// 120 = -10 puts lhs first.
		this.recentItems.sortByValue(new ObjectComparator<MessageTimeViewData>()
		{
			@Override
			public int compare(MessageTimeViewData lhs, MessageTimeViewData rhs)
			{
				boolean lisTop = lhs.hasPinned();
				boolean risTop = rhs.hasPinned();
				int flag = 0;
				
				int lLastTime = Math.max(lhs.getLastTime(), lhs.getTime());
				int rLastTime = Math.max(rhs.getLastTime(), rhs.getTime());
				
				if(lisTop && risTop)
				{
					flag = rhs.getPinnedOrder() - lhs.getPinnedOrder();
				}
				else if(!lisTop && !risTop)
				{
					flag = rLastTime - lLastTime;
				}
				else
				{
					flag = rhs.getPinnedOrder() - lhs.getPinnedOrder();
				}
				
				return flag==0?rhs.getCount() - lhs.getCount():flag;
			}
		});
	}
	
	/**
	 * A row already listed gets its time text and draft updated in place. A row not listed is
	 * added only when lastTime is non-zero; it is then fetched from or built in the cache,
	 * unmarked and appended, and sortItems gives it its place.
	 */
	public void updateItem(String hashKey, String lastMsg, int lastTime, final BaseActivity activity)
	{//指定更新或新增key（回话）的最后一条消息+时间
		MessageTimeViewData data = this.itemsByName.get(hashKey);
		
		//如果列表中没有指定key的回话则新增，已有则更新
		
		if(data != null && this.recentItems.containsValue(data))
		{
			data.updateTimeTextWithResources(lastTime, activity.getResources());
			data.setDraft(lastMsg, lastTime, activity);
		}
		else
		{
			if(lastTime == 0)
			{
				return;
			}
			
			data = this.getOrCreateItem(hashKey);
			data.setDraft(lastMsg, lastTime, activity);
			data.updateTimeTextWithResources(lastTime, activity.getResources());
			data.setMarked(false);
			
			this.recentItems.append(data.getTitle(), data);
		}
		
		this.sortItems();
		
		// Publishing happens only if the row ended up in the list; the early return above skips
		// both the sort and the publish.
		if(this.recentItems.containsValue(data))
		{
			this.notifyListState();
		}

	}
	/**
	 * Puts the app at the top of the recent list as used now. The service stores it and tells the
	 * server (sub-command 4).
	 */
	public void addRecent(BaseActivity activity, int appId)
	{
		RecentlyPM pm = RecentlyPM.createForSubCmd(4);
		pm.setSize(1);
		pm.setHashKey(0, BaseChatObject.makeHashKey(4, appId));
		activity.sendMessage(pm);
	}

	public void clearCursor()
	{
		this.lastKey = null;
	}
	
	/**
	 * Returns the index of the next row with a non-zero pinned order after the row named by
	 * lastKey and remembers that row; when none is left it clears lastKey and returns -1, so the
	 * following call starts again at index 0. Example: pinned orders 0, 2, 0, 1 give 1, then 3,
	 * then -1, then 1.
	 */
	public int nextIndexWithFlag()
	{
		int startIndex = 0;
		
		if(this.lastKey != null)
		{
			MessageTimeViewData lastItem = this.getOrCreateItem(this.lastKey);
			startIndex = this.recentItems.indexOfValue(lastItem);
			startIndex += 1;
		} 
		
		for (int i = startIndex; i < this.recentItems.size(); i++) 
		{
			if(this.recentItems.getAt(i).getPinnedOrder() != 0)
			{
				this.lastKey = this.recentItems.getAt(i).getTitle();
				return i;
			}
			
		}
		
		this.lastKey = null;
		return -1;
	}
	
	public boolean hasMore()
	{
		return !this.paused && this.canLoadMore && this.recentItems.size() < 50;
	}
	
	public void setPaused(boolean pause)
	{
		this.paused  = pause;
	}

	public void registerHandlers(final BaseActivity activity)
	{
		activity.addMessageHandler(1, new ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				RecentlyPM pm = RecentlyPM.fromBundle(msg.getData());
				switch (pm.getSubCMD()) 
				{
					// Each row gets its time and pinned order set and is placed by insertSorted; a
					// full sortItems pass then orders the whole list by its own rules.
					case 0:
					{
						int size = pm.getSize();
						for (int i = 0; i < size; i++) 
						{
							String hashKey = pm.getHashKey(i);
							MessageTimeViewData item = RecentManager.this.getOrCreateItem(hashKey);
							item.updateTimeText(pm.getLastTime(i), activity);
							item.setPinnedOrder(pm.getToppingIndex(i));
							
							RecentManager.this.insertSorted(item);
						}
						
						RecentManager.this.sortItems();
						Logger2.debug("insertRecently"+size + " , " +RecentManager.this.recentItems.size());
					}
					break;
					// Rows leave the list while their cached data stays.
					case 1:
					{
						int size = pm.getSize();
						for (int i = 0; i < size; i++) 
						{
							String hashKey = pm.getHashKey(i);
							
							RecentManager.this.removeItem(hashKey);
						}
						Logger2.debug("deleteRecently");
					}
					break;
					case 2:
					{
						// A non-empty batch replaces the list: hashKeys starts with every listed
						// key and each incoming key is struck off it, so what remains are keys
						// absent from the batch, removed in the second loop. Example: listed A, B
						// and C with a batch of B and D leave A and C in hashKeys, and both are
						// removed.
						int size = pm.getSize();
						if(size > 0)
						{
							RecentManager.this.updated = true;
							
							final LinkedList<String> hashKeys = RecentManager.this.recentItems.keys();
							
							for(int i=0 ; i<size ; i++)
							{
								String hashKey = pm.getHashKey(i);
								MessageTimeViewData item = RecentManager.this.getOrCreateItem(hashKey);
								item.updateTimeText(pm.getLastTime(i), activity);
								item.setPinnedOrder(pm.getToppingIndex(i));
								
								RecentManager.this.replaceItem(item);
								hashKeys.remove(hashKey);
							}
							
							// 移除不在新列表中的回话
							for(int j=0; j<hashKeys.size(); j++)
							{
								RecentManager.this.recentItems.remove(hashKeys.get(j));
							}
							
							RecentManager.this.sortItems();
							Logger2.debug("updateAllRecently size:"+size);
						}
						else
						{
							// An empty batch clears the cache and the list together; the list's
							// listener stays, so the screen hears of the next session.
							RecentManager.this.itemsByName.clear();
							RecentManager.this.recentItems.clear();
							RecentManager.this.updated = false;
							Logger2.debug("clearRecently");
						}
					}
					break;
					// A static field, so the value applies to every MessageTimeViewData, not only
					// to this manager's rows.
					case 12:
					{
						MessageTimeViewData.defaultValue = pm.getApplyFlag();
					}
					break;
					// Counts go to cached rows, created if needed, whether they are listed or not.
					case 13:
					{
						int size = pm.getSize();
						
						for (int i = 0; i < size; i++) 
						{
							String hashKey = pm.getHashKey(i);
							MessageTimeViewData data = RecentManager.this.getOrCreateItem(hashKey);
							data.setAtMeCount(pm.getFlagIndex(i));
						}
					}
					break;
					// Clears the pause set by setPaused and stores the server's load-more flag;
					// hasMore reads both.
					case 7:
					{
						RecentManager.this.paused = false;
						RecentManager.this.canLoadMore = pm.isNeedLoadMore();
					}
					break;
					// Drafts are set on cached rows, created if needed, without adding them to the
					// list; the sort then reorders the listed rows.
					case 11:
					{
						int size = pm.getSize();
						for (int i = 0; i < size; i++) 
						{
							String hashKey = pm.getHashKey(i);
							MessageTimeViewData item = RecentManager.this.getOrCreateItem(hashKey);
							
							item.setDraft(pm.getPureText(i), pm.getEditTime(i), activity);
							item.updateTimeTextWithResources(pm.getEditTime(i), activity.getResources());
						}
						
						RecentManager.this.sortItems();
					}
					break;
				}
				
				// Runs after every sub-command of this message type, including ones the switch
				// ignores.
				RecentManager.this.notifyListState();
			}
		});
		
		activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				// Ignored unless this activity is the last one shown. Keys missing from the cache are
				// skipped.
				if(activity.isCurrentActivity())
				{
					ItemListMessage pm = ItemListMessage.fromBundle(msg.getData());
					
					int size = pm.getCount();
					
					for (int i = 0; i < size; i++) 
					{
						String hashKey = pm.getText(i);
						
						MessageTimeViewData item = RecentManager.this.itemsByName.get(hashKey);
						if(item == null)
						{
							continue;
						}
						
						switch (pm.getSubCMD()) 
						{
							case 3:
							{
								
								String summary = pm.getSummary(i);
								boolean highlight = pm.isSelected(i);
								String title = pm.getUrl(i);
								int busiType = pm.getMeasuredWidth(i);
								int oType = pm.getSourceId(i);
								
								item.setTitleText(pm.getTitle(i));
								item.updateTimeText(pm.getIndex(i), activity);
								item.setThumbPath(pm.getThumbnail(i));
								item.getModel().setFileName(pm.getAuthor(i));
								item.setUnreadCount(pm.getPageNo(i));
								// The data arrived, so the row asks for it no more.
								item.setModelPaused(true);
								item.setHintType(pm.isMuted(i) ? 1 : 0);
								item.setAtMeCount(pm.getLevelCode(i));
								item.setGroupType(pm.getLimit(i));
								item.setSendState(pm.getScore(i));
								item.setNotifyType(pm.getNotifyType(i));
								
								// Only business type 0 has its model cast to SettingItem to take
								// the nickname.
								if(busiType == 0)
								{
									((SettingItem)item.getModel()).setDisplayName(pm.getNickname(i));
								}
								
								if(item.getModel() != null)
								{
									item.setFilePath(pm.getDescription(i));
								}
								
								if(item.shouldMark())
								{
									item.setMarked(true);
								}
								
								// 只有类型1、2、3的回话才保留高亮
								boolean needHighLight = busiType == 1 || busiType == 3 || busiType == 2;
								
								if(!needHighLight)
								{
									highlight = false;
								}
								
								// Example: summary "Ann" and title "hi" with busiType 0 give "Ann:
								// hi"; with busiType 1 and the selected flag set, highlight stays
								// true and the summary is just "hi". An empty summary also leaves
								// the title alone.
								if(!TextUtils.isEmpty(summary) && !TextUtils.isEmpty(title) && !highlight)
								{
									item.setSummary(summary+": "+title);
								}
								else 
								{
									item.setSummary(title);
								}
								
								item.getModel().notifyListeners();
								
								// The listener hears only of the row at the top of the list, with
								// true when the source id is 1.
								if(RecentManager.this.recentItems.indexOfKey(item.getTitle()) == 0 
										&& RecentManager.this.listener != null)
								{
									RecentManager.this.listener.onConfirm(oType == 1);
								}
							}
							break;
							case 4:
							{
								RecentManager.this.removeItem(pm.getText(i));
								
								RecentManager.this.notifyListState();
							}
							break;
						}
					}
				}

			}
		});
		
		activity.addMessageHandler(11, new ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				ContactSortPM pm = ContactSortPM.fromBundle(msg.getData());
				switch (pm.getSubCMD()) 
				{
					// Builds a key of type 3 from the option value and sets the mute hint and
					// unread count on that cached row; the row is not added to the list.
					case 4:
					{
						int userId = pm.getOption();
						boolean isMute = pm.getEnabled();
						int groupChildSize = pm.getMode();
						
						String key = BaseChatObject.makeHashKey(3, userId);
						
						MessageTimeViewData item = RecentManager.this.getOrCreateItem(key);
						item.setHintType(isMute ? 1 : 0);
						item.setUnreadCount(groupChildSize);
					}
					break;
				}
				
				RecentManager.this.notifyListState();
			}
		});
	}
	
	public boolean isUpdated()
	{
		return this.updated;
	}
	
	/**
	 * The base reset runs first, then both collections empty and updated turns false; the
	 * listener, paused and canLoadMore keep their values.
	 */
	@Override
	public void reset()
	{
		super.reset();
		
		this.itemsByName.clear();
		this.recentItems.clear();
		
		this.updated = false;
	}

	/**
	 * The type 2 handler calls this listener when the top row is refreshed; resetState clears it.
	 */
	public void setListener(JsConfirmListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Asks the service for the recent list again (sub-command 2), as a pull to refresh does.
	 */
	public void refresh(BaseActivity activity)
	{
		activity.sendMessage(RecentlyPM.createForSubCmd(2));
	}
}
