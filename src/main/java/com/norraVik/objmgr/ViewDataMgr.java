/*
 * Caches view-data objects in five tables, one per kind, and returns the same instance for
 * repeated requests with the same hash key. The first number of a parsed key picks the table and
 * the second is the id within it. getObject creates a missing entry and sends a process message
 * with its key through the top screen; getExistingObject only looks entries up. Screens register
 * listeners through addWatcher, and the nested ActivityWatchers groups them per screen so they can
 * be removed from their objects when that screen reports onDestroy. clearAll empties every table
 * and drops the watcher records without detaching their listeners.
 */
package com.norraVik.objmgr;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.MainApp;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.VarargsCallback;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.GroupItem;
import com.norraVik.viewData.HeaderItem;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.viewData.ImageViewData.ViewDataListener;
import com.norraVik.viewData.ListItemData;
import com.norraVik.viewData.PictureViewData;
import com.norraVik.viewData.SettingItem;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ViewDataMgr {
	
	// 成员变量 *****************************************************************************************************************************************************
	
	private MainApp app = null ; // 主类指针
	
	/**
	 * Each table maps the id from a hash key to one cached object. Entries are added only by the
	 * get helpers below and removed only by clearAll.
	 */
	private Hashtable<Integer, SettingItem> friends = null ; // 好友
	private Hashtable<Integer, GroupItem> coGroups = null ; // 企业群
	private Hashtable<Integer, ListItemData> groups = null ; // 群
	private Hashtable<Integer, HeaderItem> disGroups = null ; // 多人讨论
	private Hashtable<Integer, PictureViewData> extras = null ; // 其他对象
	
	/**
	 * Per-screen listener records, used to detach listeners from the cached objects when a screen
	 * is destroyed.
	 */
	private ActivityWatchers activityWatchers =null ; // activity中加载的监听器 

	// 构造函数 *****************************************************************************************************************************************************
	
	public ViewDataMgr(MainApp app) {
		this.app = app ;
		
		this.friends = new Hashtable<Integer, SettingItem>() ;
		this.coGroups = new Hashtable<Integer, GroupItem>() ;
		this.groups = new Hashtable<Integer, ListItemData>() ;
		this.disGroups = new Hashtable<Integer, HeaderItem>() ;
		this.extras = new Hashtable<Integer, PictureViewData>() ;
		
		this.activityWatchers = new ActivityWatchers() ;
	}

	// 公用函数 *****************************************************************************************************************************************************

	private void sendProcessMessage(String hashKey) {
		// 发送进程消息
		ItemListMessage m = ItemListMessage.createWithText(0, hashKey) ;
		// Sent through the screen on top; with none shown the object is asked for when a screen
		// binds it.
		BaseActivity top = app.getActivityTracker().getTopActivity() ;
		// With no top screen nothing is sent. The object is already stored, so later getObject
		// calls for the same key find it and send no message either.
		if(top!=null) {
			top.sendMessage(m) ;
		}
	}

	/**
	 * The request goes out only on the creation path, so each id sends at most one message until
	 * clearAll empties the table.
	 */
	private SettingItem getFriend(int id) {
		SettingItem friend = this.friends.get(id) ;
		if(friend==null) {
			friend = new SettingItem(id) ;
			this.friends.put(id, friend) ;
			
			// 发送进程消息
			sendProcessMessage(friend.getKey() ) ;
		}
		
		return friend ;
	}

	/**
	 * Same create-once pattern as getFriend, for the table picked by kind 3.
	 */
	private GroupItem getCoGroup(int id) {
		GroupItem co = this.coGroups.get(id) ;
		if(co==null) {
			co = new GroupItem(id) ;
			this.coGroups.put(id, co) ;
			
			// 发送进程消息
			sendProcessMessage(co.getKey() ) ;
		}
		
		return co ;
	}

	/**
	 * Same create-once pattern, for the table picked by kind 1.
	 */
	private ListItemData getGroup(int id) {
		ListItemData grp = this.groups.get(id) ;
		if(grp==null) {
			grp = new ListItemData(id) ;
			this.groups.put(id, grp) ;
			
			// 发送进程消息
			sendProcessMessage(grp.getKey() ) ;
		}
		
		return grp ;
	}

	/**
	 * Same create-once pattern, for the table picked by kind 2.
	 */
	private HeaderItem getDisGroup(int id) {
		HeaderItem dis = this.disGroups.get(id) ;
		if(dis==null) {
			dis = new HeaderItem(id) ;
			this.disGroups.put(id, dis) ;
			
			// 发送进程消息
			sendProcessMessage(dis.getKey() ) ;
		}
		
		return dis ;
	}

	/**
	 * Same create-once pattern, for the table picked by kind 4.
	 */
	private PictureViewData getExtra(int subgroupId) {
		PictureViewData extra = this.extras.get(subgroupId) ;
		if(extra==null) {
			extra = new PictureViewData(subgroupId) ;
			this.extras.put(subgroupId, extra) ;
			
			// 发送进程消息
			sendProcessMessage(extra.getKey() ) ;
		}
		
		return extra ;
	}
	
	// 处理hash key
	public ImageViewData getObject(String hashKey) {
		// A null parse result returns null without logging, and an unknown kind logs an error and
		// also returns null. For example, a key parsed to {3, 42} returns the GroupItem stored
		// under 42 in coGroups, creating it and sending its request if absent.
		int[] val = BaseChatObject.parseHashKey(hashKey) ;
		ImageViewData viewData = null ;
		
		if(val!=null) {
			switch (val[0]) {
				case 0 :
					viewData = this.getFriend(val[1]) ;
					break ;
				case 3 :
					viewData = this.getCoGroup(val[1]) ;
					break ;
				case 2 :
					viewData = this.getDisGroup(val[1]) ;
					break ;
				case 1 :
					viewData = this.getGroup(val[1] ) ;
					break ;
				case 4:
					viewData = this.getExtra(val[1] ) ;
					break ;
				default:
					Logger2.error("errorPoint", "ViewDataMgr, getObject, invalid HK = " + hashKey) ;
					break ;
			}
		}
		
		return viewData ;
	}
	
	// 只查找已存在的对象, 不创建
	private ImageViewData getExistingObject(String hashKey) {
		// Uses the same kind mapping as getObject but never creates an entry or sends a message.
		// Listener teardown can therefore not re-populate tables that clearAll emptied. Unknown
		// kinds return null silently.
		int[] val = BaseChatObject.parseHashKey(hashKey) ;
		ImageViewData viewData = null ; // 返回结果
		
		if(val!=null) {
			switch (val[0]) {
				case 0 :
					viewData = this.friends.get(val[1]) ;
					break ;
				case 3 :
					viewData = this.coGroups.get(val[1]) ;
					break ;
				case 2 :
					viewData = this.disGroups.get(val[1]) ;
					break ;
				case 1 :
					viewData = this.groups.get(val[1]) ;
					break ;
				case 4:
					viewData = this.extras.get(val[1]) ;
					break ;
				default:
					break ;
			}
		}
		
		return viewData ;
	}
	
	/**
	 * The activity's hashCode selects its record, and the listener is filed under viewData's key.
	 */
	public void addWatcher(BaseActivity act, ImageViewData viewData, ImageViewData.ViewDataListener listener) {
		this.activityWatchers.addWatcher(act, viewData, listener) ;
	}
	
	// 清除所有资料
	public void clearAll() {
		// Sizes are read before clearing so the log shows how much was dropped.
		int n1 = this.friends.size() ;
		int n2 = this.coGroups.size() ;
		int n3 = this.disGroups.size() ;
		int n4 = this.activityWatchers.size() ;
		Logger2.info("appInfo", "ViewDataMgr, clear all viewData, Friends=" + n1 + ", CoGroups=" + n2 + ", DisGroup=" + n3 + ", listeners=" + n4) ;
		
		this.friends.clear() ;
		this.coGroups.clear() ;
		this.disGroups.clear() ;
		this.groups.clear() ;
		this.extras.clear() ;
		
		// Listeners are not removed from their objects here. Because the object tables were
		// emptied just above, those objects are no longer reachable through this manager.
		this.activityWatchers.clear() ;
	}
	
	// 内部Classes **************************************************************************************************************************************************
	// activity生命周期监听器, 负责监听器的清除 
	private class ActivityWatchers {
		/**
		 * Keyed by the activity's hashCode, with one record per activity.
		 */
		private ConcurrentHashMap<Integer, ActivityWatcher> activityWatcherMap = null ;
		
		ActivityWatchers () {
			this.activityWatcherMap = new ConcurrentHashMap<Integer, ActivityWatcher>() ;
		}
		
		void addWatcher(BaseActivity act, ImageViewData viewData, ImageViewData.ViewDataListener listener) {
			// Only the first listener for an activity creates a record and registers the onDestroy
			// callback. Later calls reuse the record, so the callback is registered once. The
			// callback reads the activity from params[0], so the registry must pass it as the
			// first argument.
			int id = act.hashCode() ;
			ActivityWatcher actWatcher = this.activityWatcherMap.get(id) ;
			if(actWatcher==null) {
				actWatcher = new ActivityWatcher(act) ;
				this.activityWatcherMap.put(id, actWatcher) ;
				
				act.getDataRegistry().addListener("onDestroy", new VarargsCallback() {
					@Override
					public void invoke(Object... params) {
						removeWatcher((BaseActivity)params[0] ) ;
					}
				} ) ;
			}
			
			actWatcher.addListener(viewData.getKey(), listener) ;
		}
		
		void removeWatcher(BaseActivity act) {
			// The record is removed before notifying, so a second onDestroy for the same activity
			// finds nothing and does nothing.
			ActivityWatcher actWatcher = this.activityWatcherMap.remove(act.hashCode() ) ;
			if(actWatcher!=null) {
				actWatcher.notifyAndClear() ;
			}
		}
		
		void clear() {
			this.activityWatcherMap.clear() ;
		}
		
		int size() {
			return this.activityWatcherMap.size() ;
		}
		
		class ActivityWatcher {
			/**
			 * Identity and class name are kept only for the cleanup log line.
			 */
			private int activityId = 0 ;
			private String activityName = null ;
			/**
			 * Maps each hash key to this activity's listeners on that object. It is created on the
			 * first addListener call.
			 */
			private ConcurrentHashMap<String, ConcurrentLinkedQueue<ViewDataListener> > watchersByKey = null ;
			
			ActivityWatcher(BaseActivity act) {
				this.activityId = act.hashCode() ;
				this.activityName = act.getActivityClassName() ;
			}
			
			void addListener(String hashKey, ViewDataListener listener) {
				if(this.watchersByKey==null) this.watchersByKey = new ConcurrentHashMap<String, ConcurrentLinkedQueue<ViewDataListener> >() ;

				ConcurrentLinkedQueue<ViewDataListener> listeners = this.watchersByKey.get(hashKey) ;
				if(listeners==null) {
					listeners = new ConcurrentLinkedQueue<ViewDataListener>() ;
					this.watchersByKey.put(hashKey, listeners) ;
				}
				
				// A listener added twice for the same key is stored once and so removed once.
				if(listeners.contains(listener)==false) {
					listeners.add(listener) ;
				}
			}
	
			void notifyAndClear() {
				if(this.watchersByKey!=null) {
					for(Map.Entry<String, ConcurrentLinkedQueue<ViewDataListener> > entry : this.watchersByKey.entrySet() ) {
						String hashKey = entry.getKey() ;
						// A lookup that does not create. If the object was cleared or never
						// cached, its listeners are skipped instead of building a fresh object and
						// sending a new request.
						ImageViewData viewData = getExistingObject(hashKey) ;
						
						if(viewData!=null) {
							ConcurrentLinkedQueue<ViewDataListener> listeners = entry.getValue() ;
							if(listeners!=null) {
								for(ViewDataListener l : listeners) {
									viewData.removeListener(l) ;
								}
							}
						}
					}
					
					// Emptied only after every listener has been detached. The log line is written
					// only when the map existed.
					this.watchersByKey.clear() ;
					Logger2.info("appInfo", "ViewDataMgr, clean act watcher, " + this.activityName + "[" + this.activityId + "]") ;
				}
			}
		}
	}
}
