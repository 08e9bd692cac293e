/*
 * Keeps reminder items in a cache keyed by message id and splits them between an active list and a
 * pending list, and also keeps contact view data keyed by user id. registerHandlers adds three
 * message handlers that rebuild or patch these collections from incoming bundles, re-sort the
 * lists and call checkItem with the key "1/" or "2/". The request methods go the other way, each
 * sending a NotifyRemindPM with one slot filled. List moves go through updateListMembership,
 * except the full refresh, which rebuilds the lists directly after resetLists, and the type 35
 * handler, which moves one item by hand.
 */
package com.norraVik.objmgr.list;

import android.os.Message;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher.ListenerCallback;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ObjectComparator;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.NotifyRemindPM;
import com.norraVik.processPM.PullRoamMessage;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.viewData.RemindItemData;

import java.util.Hashtable;

public class ItemManager extends BaseViewManager
{
	/**
	 * Holds one object per message id; getOrCreateItem fills it lazily and the object outlives
	 * moves between the two lists, and only the removal case of updateListMembership or resetLists
	 * drops an entry.
	 */
	private Hashtable<Integer, RemindItemData> itemCache = null;
	/**
	 * updateListMembership keeps an item on at most one of activeItems and pendingItems; append
	 * order is replaced by sortLists.
	 */
	private HashList<Integer, RemindItemData> activeItems = null;
	private HashList<Integer, RemindItemData> pendingItems = null;
	/**
	 * Filled only by setItemById, apart from itemCache; the removal case of updateListMembership
	 * and resetLists also clear it.
	 */
	private HashList<Integer, RemindItemData> itemsById = null;
	
	/**
	 * Keyed by user id; entries are created by onMemberDelete and filled later by the type 2
	 * handler.
	 */
	private Hashtable<String, ImageViewData> contactCache = null;
	
	/**
	 * False until a full refresh (sub-command 0 of message type 16) has placed every item;
	 * resetLists sets it back.
	 */
	private boolean refreshed = false;

	public ItemManager()
	{
		this.activeItems = new HashList<>();
		this.pendingItems = new HashList<>();
		this.itemCache = new Hashtable<>();
		this.itemsById = new HashList<>();
		
		this.contactCache = new Hashtable<>();
	}
	
	/**
	 * Returns the cached object for msgId, creating and caching a blank one on first use, so
	 * repeated calls for the same id share one object.
	 */
	public RemindItemData getOrCreateItem(int msgId)
	{
		RemindItemData item = this.itemCache.get(msgId);
		if(item == null)
		{
			item = new RemindItemData(msgId);
			this.itemCache.put(msgId, item);
		}
		
		return item;
	}
	
	public RemindItemData getItemById(int index)
	{
		return this.itemsById.get(index);
	}
	
	public RemindItemData getActiveItem(int position)
	{
		return this.activeItems.getAt(position);
	}
	
	public RemindItemData getPendingItem(int position)
	{
		return this.pendingItems.getAt(position);
	}
	
	public int getActiveCount()
	{
		return this.activeItems.size();
	}
	
	public int getPendingCount()
	{
		return this.pendingItems.size();
	}
	
	public boolean containsItem(int id)
	{
		return this.itemCache.containsKey(id);
	}
	
	/**
	 * Returns the contact entry for userID, creating an empty one on first use; the type 2 handler
	 * fills only entries created here and skips unknown user ids.
	 */
	public ImageViewData onMemberDelete(String userID)
	{
		ImageViewData data = this.contactCache.get(userID);
		if(data == null)
		{
			data = new ImageViewData(userID);
			this.contactCache.put(userID, data);
		}
		
		return data;
	}

	/**
	 * targetList 0 moves the item to the active list, 1 to the pending list, and any other value
	 * drops it from both lists, from itemCache and from itemsById. Example: item 7 on the active
	 * list with targetList 1 is removed from active and appended at the end of pending, and
	 * sortLists must run afterwards to give it its place. A null item is ignored.
	 */
	private void updateListMembership(int targetList, RemindItemData item)
	{
		
		if(item == null)
		{
			return;
		}
		int msgId = item.getId();
		
		// An item already on the target list keeps its current position instead of being appended
		// again.
		if((targetList == 0 && this.activeItems.containsKey(msgId)) 
				||(targetList == 1 && this.pendingItems.containsKey(msgId)))
		{
			return; // already on target list, no changes
		}
		
		// Removing from both lists first keeps the item from sitting on two lists at once.
		this.activeItems.remove(msgId);
		this.pendingItems.remove(msgId);
		
		switch(targetList)
		{
			case 0: // active
				this.activeItems.append(msgId, item);
				break;
			case 1: // pending
				this.pendingItems.append(msgId, item);
				break;
			default: //-1
				// With the cache entry gone, a later getOrCreateItem for this id builds a fresh
				// object.
				this.itemCache.remove(msgId);
				this.itemsById.remove(msgId);
				break;
		}
	}
	
	/**
	 * Active list: earliest time first, and when both times are 0, higher id first. Example:
	 * times 5 and 9 give -4, so 5 leads. Pending list: latest time first.
	 */
	private void sortLists()
	{
		this.activeItems.sortByValue(new ObjectComparator<RemindItemData>()
		{
			@Override
			public int compare(RemindItemData lhs, RemindItemData rhs)
			{
				if(lhs.getTime() == 0 && rhs.getTime() == 0)
				{
					return rhs.getId() - lhs.getId();
				}
				
				return lhs.getTime() - rhs.getTime();
			}
		});
		
		this.pendingItems.sortByValue(new ObjectComparator<RemindItemData>()
		{
			@Override
			public int compare(RemindItemData lhs, RemindItemData rhs)
			{
				return rhs.getTime() - lhs.getTime();
			}
		});
	}
	
	public boolean isRefreshed()
	{
		return this.refreshed;
	}
	
	public void clearContacts()
	{
		this.contactCache.clear();
	}
	
	@Override
	public void reset()
	{
		this.resetLists();
		this.clearContacts();
		
		super.reset();
	}
	
	private void resetLists()
	{
		this.refreshed = false;
		this.activeItems.clear();
		this.pendingItems.clear();
		this.itemCache.clear();
		this.itemsById.clear();
	}
	
	/**
	 * A null item removes msgId from itemsById; otherwise the item is appended under msgId. In
	 * both cases the "1/" flag is then set to false.
	 */
	public void setItemById(int msgId, RemindItemData item)
	{
		if(item == null)
		{
			this.itemsById.remove(msgId);
		}
		else
		{
			this.itemsById.append(msgId, item);
		}
		
		this.setItemFlag("1/", false);
	}
	
	/**
	 * Sub-command 0 carries no ids; the answer arrives in case 0 of the type 16 handler, which
	 * rebuilds both lists.
	 */
	public void requestAll(BaseActivity activity)
	{
		activity.sendMessage(NotifyRemindPM.createForSubCmd(0));
	}
	
	/**
	 * Each single-target request builds a NotifyRemindPM for its sub-command, sets size 1 before
	 * filling slot 0 and puts the app or message id there.
	 */
	public void requestSubscribe(BaseActivity activity, int appId)
	{
		NotifyRemindPM subPM = NotifyRemindPM.createForSubCmd(10);
		subPM.setSize(1);
		subPM.setId(0, appId);
		activity.sendMessage(subPM);
	}
	
	public void requestUnsubscribe(BaseActivity activity, int appId)
	{
		NotifyRemindPM closePM = NotifyRemindPM.createForSubCmd(7);
		closePM.setSize(1);
		closePM.setId(0, appId);
		activity.sendMessage(closePM);
	}
	
	public void requestMute(BaseActivity activity, int appId)
	{
		NotifyRemindPM closePM = NotifyRemindPM.createForSubCmd(8);
		closePM.setSize(1);
		closePM.setId(0, appId);
		activity.sendMessage(closePM);
	}
	
	public void requestRemove(BaseActivity activity, int msgId)
	{
		NotifyRemindPM removePM = NotifyRemindPM.createForSubCmd(2);
		removePM.setSize(1);
		removePM.setId(0, msgId);
		activity.sendMessage(removePM);
	}
	
	/**
	 * Create and modify fill slot 0 from the whole item rather than from an id.
	 */
	public void requestCreate(BaseActivity activity, RemindItemData item)
	{
		NotifyRemindPM createPM = NotifyRemindPM.createForSubCmd(1);
		createPM.setSize(1);
		createPM.fillFromItem(0, item);
		
		activity.sendMessage(createPM);
	}
	
	public void requestModify(BaseActivity activity, RemindItemData item)
	{
		NotifyRemindPM modifyPM = NotifyRemindPM.createForSubCmd(3);
		modifyPM.setSize(1);
		modifyPM.fillFromItem(0, item);
		
		activity.sendMessage(modifyPM);
	}
	
	/**
	 * Registers callbacks for message types 16, 35 and 2 on the activity; each reads its payload
	 * from the message bundle and switches on the sub-command.
	 */
	public void registerHandlers(final BaseActivity activity)
	{
		activity.addMessageHandler(16, new ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				NotifyRemindPM pm = NotifyRemindPM.fromBundle(msg.getData());
				RemindItemData item;
				
				switch (pm.getSubCMD()) 
				{
					// Full rebuild: resetLists empties everything, so every id gets a fresh object
					// and can be appended directly without updateListMembership. Dirty items go to
					// pending, the rest to active.
					case 0:
					{
						ItemManager.this.resetLists();
						
						Logger2.info("SUB_REFRESH_ALL");
						
						for (int i=0 ; i<pm.getSize() ; i++) 
						{
							int msgId = pm.getId(i);
							item = ItemManager.this.getOrCreateItem(msgId);
							// Here markShown runs before loadFrom and only for an item without
							// text; in sub-commands 1 and 3 it runs after loading, for every item.
							if(!item.hasText())
							{
								item.markShown();
							}
							item.loadFrom(i, pm);
							
							if(item.isDirty())
							{
								ItemManager.this.pendingItems.append(item.getId(), item);
							}
							else
							{
								ItemManager.this.activeItems.append(item.getId(), item);
							}
						}
						
						// refreshed turns true only after every id in the batch has been placed,
						// just before the single sort.
						ItemManager.this.refreshed = true;
						ItemManager.this.sortLists();
						ItemManager.this.checkItem("1/");
					}
					break;
					// Entries with a non-zero result are skipped; the rest are loaded, marked
					// shown and moved by their dirty state, and both lists are sorted once after
					// the loop.
					case 1:
						for (int i=0 ; i<pm.getSize() ; i++) 
						{
							if(pm.getResult(i) != 0)
							{
								continue;
							}
							int msgId = pm.getId(i);
							
							item = ItemManager.this.getOrCreateItem(msgId);
							item.loadFrom(i, pm);
							item.markShown();
							
							if(item.isDirty())
							{
								ItemManager.this.updateListMembership(1, item);
							}
							else
							{
								ItemManager.this.updateListMembership(0, item);
							}
						}

						ItemManager.this.sortLists();
						ItemManager.this.checkItem("1/");
						break;
					case 2: // delete item
						for (int i=0 ; i<pm.getSize() ; i++) 
						{
							int msgId = pm.getId(i);
							
							// getOrCreateItem may build an object here only for
							// updateListMembership to drop it at once, so an unknown id leaves
							// nothing behind.
							item = ItemManager.this.getOrCreateItem(msgId);
							ItemManager.this.updateListMembership(-1, item);
						}	
						
						ItemManager.this.checkItem("1/");
						break;
					case 3: // modify item
						for (int i=0 ; i<pm.getSize() ; i++) 
						{
							if(pm.getResult(i) != 0)
							{
								continue;
							}
							
							int msgId = pm.getId(i);
							
							item = ItemManager.this.getOrCreateItem(msgId);
							item.loadFrom(i, pm);
							item.markShown();
							
							if(item.isDirty())
							{
								ItemManager.this.updateListMembership(1, item);
							}
							else
							{
								ItemManager.this.updateListMembership(0, item);
							}
						}
						
						ItemManager.this.sortLists();
						ItemManager.this.checkItem("1/");
						break;
					// Only items on the active list whose loop type is 1 are flagged dirty and
					// moved to pending; other ids are skipped. Sorting and checkItem run once per
					// moved item, inside the loop.
					case 4:
						for (int i=0 ; i<pm.getSize() ; i++) 
						{
							int msgId = pm.getId(i);
							item = ItemManager.this.activeItems.get(msgId);
							if(item == null || item.getLoopType() != 1)
							{
								continue;
							}
							
							item.setDirty(true);
							ItemManager.this.updateListMembership(1, item);
							ItemManager.this.sortLists();
							ItemManager.this.checkItem("1/");
						}
						break;
				}

			}
		});
		
		activity.addMessageHandler(35, new ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				PullRoamMessage pm = PullRoamMessage.fromBundle(msg.getData());
				
				switch (pm.getSubCMD()) 
				{
					// Moves the item for the app id from active to the end of pending without
					// marking it dirty or re-sorting; an id not on the active list changes
					// nothing, yet checkItem still runs.
					case 8:
					{
						int otID = pm.getAppId();

						if(ItemManager.this.activeItems.containsKey(otID))
						{
							RemindItemData item = ItemManager.this.getOrCreateItem(otID);
							
							ItemManager.this.activeItems.remove(otID);
							if(!ItemManager.this.pendingItems.containsKey(otID))
							{
								ItemManager.this.pendingItems.append(otID, item);
							}
						}
						
						ItemManager.this.checkItem("1/");
					}
					break;
				}
			}
		});
		
		activity.addMessageHandler(2, new ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				ItemListMessage pm = ItemListMessage.fromBundle(msg.getData());
				
				switch (pm.getSubCMD()) 
				{
					// Only user ids already in contactCache are updated; each filled entry is set
					// paused and triggers its own checkItem("2/").
					case 3:
					{
						int size = pm.getCount();
						
						for (int i =0 ; i<size ; i++) 
						{
							String userID = pm.getText(i);
							ImageViewData item = ItemManager.this.contactCache.get(userID);
							if(item == null)
							{
								continue;
							}
							
							item.setTitle(pm.getTitle(i));
							item.setFilePath(pm.getThumbnail(i));
							item.setThumbPath(pm.getAuthor(i));
							item.setFileName(pm.getDescription(i));
							item.setPaused(true);
							
							ItemManager.this.checkItem("2/");
						}
					}
					break;
				}
			}
		});
	}

}
