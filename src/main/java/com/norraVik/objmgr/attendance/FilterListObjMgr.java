/*
 * Holds an ordered list of per-member display data keyed by string, built from the names passed to
 * refreshList and filled in by message 2 sub-command 3 replies. Items are cached in userItems, so
 * refreshing with a key seen before reuses its data; replies for uncached keys are ignored. Every
 * change ends with checkItem("1/"). When an item is initialized for the first time and
 * getDayText(userId) is empty, one further request is sent for that key.
 */
package com.norraVik.objmgr.attendance;

import android.os.Message;
import android.text.TextUtils;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.objmgr.list.BaseViewManager;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.AttendanceDayMapViewData;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * 名字列表
 */

public class FilterListObjMgr extends BaseViewManager {
    private int userId;
    private Hashtable<String, AttendanceDayMapViewData> userItems = null;
    private HashList<String, AttendanceDayMapViewData> displayItems = null;
    public FilterListObjMgr(){
        this.userItems = new Hashtable<String, AttendanceDayMapViewData>();
        this.displayItems = new HashList<String, AttendanceDayMapViewData>();
    }
    public int getUserId(){
        return userId;
    }
    public void setUserId(int userId){
        this.userId = userId;
    }
    public HashList<String, AttendanceDayMapViewData> getDisplayItems(){
        return displayItems;
    }
    public LinkedList<String> getNameList(){
        // Keys in display order, as set by refreshList and onMemberDelete.
        return displayItems.keys();
    }
    public void onMemberDelete(String key){
    	displayItems.remove(key);
    	checkItem("1/");
    }
    public void refreshList(List<String> nameList){
    	// Only the display list is cleared; the cache keeps earlier items, so a returning key
    	// shows its filled data at once.
    	displayItems.clear();
    	for(String key : nameList){
    	    AttendanceDayMapViewData item = getUserItem(key);
    	    displayItems.append(key, item);
    	}
    	checkItem("1/");
    }

    @Override
    public void reset() {
        super.reset();
        // Null checks guard a reset that runs before the fields are assigned.
        if (this.displayItems != null) {
            this.displayItems.clear();
        }
        if (this.userItems != null) {
            this.userItems.clear();
        }
    }
    
    private AttendanceDayMapViewData getUserItem(String key) {
        AttendanceDayMapViewData item = userItems.get(key);
        if (item == null) {
            item = new AttendanceDayMapViewData(key);
            userItems.put(key, item);
        }
        return item;
    }

    /** 注册监听器 */
    public void registerListListener(BaseActivity activity) {
    	activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {
    		@Override
    		public void onMessage(Message msg) {
    			ItemListMessage pm = ItemListMessage.fromBundle(msg.getData());
    			switch(pm.getSubCMD()) {
    			case 3:
    				int count = pm.getCount();
    				boolean needRefresh = false;
    				for (int i = 0; i < count; i++) {
    					String key = pm.getText(i);

    					// 获取该显示项
    					AttendanceDayMapViewData item = userItems.get(key);
    					if(item == null) {
    						continue;
                        }
    					item.setTitle(pm.getTitle(i));
    					item.setNickname(pm.getNickname(i));
    					item.setThumbPath(pm.getThumbnail(i));
    					item.setAuthor(pm.getAuthor(i));
    					item.setFileName(pm.getDescription(i));

    					// Not enabled: basic fields are kept, but day cells and the initialized
    					// flag are left unchanged.
    					if(!pm.isEnabled()) {
    						needRefresh = true;
    						continue;
                        }

    					int cellnum = pm.getRowCount(i);
    					for(int k = 0; k < cellnum; k++) {
    						item.getOrCreateDayItem(pm.getCellValue(i, k)).setTitle(pm.getCellNote(i, k));
                        }
    					// Read before the flag is set, so the follow-up request goes out only the
    					// first time an item is initialized; reset clears the cache, which allows
    					// it again.
    					boolean wasInitialized = item.isInitialized();
    					item.setInitialized(true);
    					// userId is the value given to setUserId, 0 if it was never set.
    					if(!wasInitialized && TextUtils.isEmpty(item.getDayText(userId))) {
    						activity.sendMessage(ItemListMessage.createWithTextFlag(5, key, true));
                        }
    					needRefresh = true;
                    }
    				if(needRefresh) {
    					checkItem("1/");
                    }
    				break;
                }
    		}
    	});
    }
}
