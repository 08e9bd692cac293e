/*
 * Shows members for a name list supplied at construction and lets MemberAdapter delete them. The
 * display list is rebuilt from nameList by refreshItems, and onMemberDelete removes a key from
 * both the display list and nameList. Message 2 sub-command 3 replies fill cached items the same
 * way as in the other list managers; the follow-up request for a first-time item depends on
 * getDayText(filterStatus). After reset, nameList is null, so refreshItems leaves the list empty.
 */
package com.norraVik.objmgr.attendance;

import android.os.Message;
import android.text.TextUtils;

import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.attendance.MemberAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.objmgr.list.BaseViewManager;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.AttendanceDayMapViewData;

import java.util.Hashtable;
import java.util.List;

/**
 * 按给定名单显示、可删除成员的列表
 */

public class ProcessListObjMgr extends BaseViewManager implements MemberAdapter.OnMemberDeleteListener{
    private int filterStatus;

    private Hashtable<String, AttendanceDayMapViewData> userItems = null;
    private HashList<String, AttendanceDayMapViewData> displayItems = null;

    private List<String> nameList = null;
    
    public ProcessListObjMgr(List<String> src){
    	// Kept by reference, so deletions made here change the caller's list, and the caller's own
    	// changes appear on the next refreshItems.
    	this.nameList = src;
        this.userItems = new Hashtable<String, AttendanceDayMapViewData>();
        this.displayItems = new HashList<String, AttendanceDayMapViewData>();
        // Built at once so getDisplayItems has content before any reply arrives; a null list gives
        // an empty display.
        this.refreshItems();
    }

    public int getFilterStatus(){
        return filterStatus;
    }
    public void setFilterStatus(int filterStatus){
        this.filterStatus = filterStatus;
    }
    public HashList<String, AttendanceDayMapViewData> getDisplayItems(){
        return displayItems;
    }
    public void refreshItems(){
        // The cache is not cleared, so rebuilding keeps data already received for each key.
        displayItems.clear();
        if (nameList == null) {
            return;
        }
        for(String key: nameList){
            AttendanceDayMapViewData item = getUserItem(key);
            displayItems.append(key, item);
        }
    }
    @Override
    public void onMemberDelete(String key){
    	displayItems.remove(key);
    	if (nameList != null) {
    	    // Removes the first matching name, keeping nameList in step with the display so a
    	    // later refreshItems does not bring the member back.
    	    nameList.remove(key);
    	}
    	checkItem("1/");
    }

    private AttendanceDayMapViewData getUserItem(String key){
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

                        AttendanceDayMapViewData item = userItems.get(key);
                        if(item == null) {
                            continue;
                        }
                        item.setTitle(pm.getTitle(i));
                        item.setNickname(pm.getNickname(i));
                        item.setThumbPath(pm.getThumbnail(i));
                        item.setAuthor(pm.getAuthor(i));
                        item.setFileName(pm.getDescription(i));

                        // Not enabled: basic fields are updated, but day cells and the initialized
                        // flag are not, though the list still refreshes.
                        if(!pm.isEnabled()) {
                            needRefresh = true;
                            continue;
                        }

                        int cellnum = pm.getRowCount(i);
                        for(int k = 0; k < cellnum; k++) {
                            item.getOrCreateDayItem(pm.getCellValue(i, k)).setTitle(pm.getCellNote(i, k));
                        }
                        // Read before the flag is set, so at most one follow-up request per item
                        // until reset clears the cache.
                        boolean wasInitialized = item.isInitialized();
                        item.setInitialized(true);
                        // filterStatus is 0 unless setFilterStatus was called.
                        if(!wasInitialized && TextUtils.isEmpty(item.getDayText(filterStatus))) {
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
    @Override
    public void reset() {
        super.reset();
        if (this.displayItems != null) {
            this.displayItems.clear();
        }
        if (this.userItems != null) {
            this.userItems.clear();
        }
        // Dropping the list reference means a later refreshItems produces an empty display.
        this.nameList = null;
    }
}
