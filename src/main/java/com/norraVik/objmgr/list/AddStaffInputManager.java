/*
 * Holds the rows of a staff-input list as DataItemHolder entries, each backed by an ImageViewData
 * cached per index, and validates the phone and name typed into them. Message 2 replies update
 * cached view data in place, then notify the adapter and the InputStaffItem callback. Message 4
 * replies with sub-command 20 rebuild a group member list and map. addNewItem, removeItem and
 * addItem don't notify the adapter; validateInput and markSelected do. clearAll drops the items,
 * the cache and the adapter but keeps the member list and map.
 */
package com.norraVik.objmgr.list;

import android.os.Message;
import android.support.annotation.IntRange;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.staff.InputStaffAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.PhoneUtil;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.EntryRecord;
import com.norraVik.processPM.GroupInfoRequest;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.view.addStaff.InputStaffItem;
import com.norraVik.viewData.DataItemHolder;
import com.norraVik.viewData.GroupItem;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.viewData.UnreadGroupList;

import java.util.ArrayList;
import java.util.List;

public class AddStaffInputManager {
    /**
     * Rows shown by the adapter. getItem and getItemCount check it for null, while the other
     * methods use it directly.
     */
    private ConcurrentObjectList<DataItemHolder> items = null;
    /**
     * View data keyed by index and reused, so replies for an index reach the row that holds it.
     */
    private HashList<Integer, ImageViewData> viewDataCache = null;

    private InputStaffAdapter adapter = null;

    /**
     * Member items keyed by item index. Sub-command 20 replies append to it and it is never
     * cleared here, so resetMemberFlags reaches every member seen so far.
     */
    private HashList<Integer, GroupItem> memberMap;
    private UnreadGroupList memberList;
    private InputStaffItem callback = null;

    public void setCallback(InputStaffItem callback) {
        this.callback = callback;
    }

    /**
     * 被选中的对象的下标
     **/
    private int selectedIndex = -1;

    public AddStaffInputManager() {
        items = new ConcurrentObjectList<>();
        viewDataCache = new HashList<>();
        memberMap = new HashList<>();
        memberList = new UnreadGroupList(1);
    }

    public void setAdapter(InputStaffAdapter adapter) {
        this.adapter = adapter;
    }

    public ConcurrentObjectList<DataItemHolder> getItems() {
        return items;
    }

    public ArrayList<String> getNames() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < items.size(); ++i) {
            list.add(items.get(i).getTitle());
        }
        return list;
    }

    private void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public DataItemHolder getItem(int index) {
        // An index out of range returns null instead of throwing.
        return null != items && index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void removeItem(int index) {
        items.removeAt(index);
    }

    /**
     * Returns the cached view data for the index, or creates one with a hash key built from type 3
     * and the index. Repeated calls with the same index share one object.
     */
    public ImageViewData getViewData(int index) {
        if (viewDataCache == null)
            viewDataCache = new HashList<>();
        ImageViewData viewData = null;
        if (viewDataCache.containsKey(index)) {
            viewData = viewDataCache.get(index);
        } else {
            String hashKey = BaseChatObject.makeHashKey(3, index);
            viewData = new ImageViewData(hashKey);
            viewDataCache.append(index, viewData);
        }
        return viewData;
    }

    /**
     * Adds a row only while there are fewer than 50 and returns false at the cap. An index of -1
     * logs the caller's stack but is still added.
     */
    public boolean addNewItem(int index) {
        if (items.size() < 50) {
            if (index == -1) {
                Logger2.error("debugTest", "AddStaffByInputFG(addANewStaff) : " + Logger2.callerStackTrace());
            }
            DataItemHolder item = new DataItemHolder(getViewData(index));
            items.add(item);
            return true;
        } else {
            return false;
        }
    }

    public void addItem(DataItemHolder item) {
        items.add(item);
    }

    public void registerMessageListener(BaseActivity activity) {
        activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                ItemListMessage itemListMessage = ItemListMessage.fromBundle(msg.getData());
                int size = itemListMessage.getCount();
                boolean isModify = false;
                for (int i = 0; i < size; i++) {
                    // getMeasuredHeight carries the cache index and getMeasuredWidth the entry
                    // type. Only indexes already in viewDataCache with type 3 change anything.
                    int index = itemListMessage.getMeasuredHeight(i);
                    if (viewDataCache.containsKey(index)) {
                        ImageViewData viewData = viewDataCache.get(index);
                        int type = itemListMessage.getMeasuredWidth(i);
                        switch (type) {
                            case 3:
                                viewData.setTitle(itemListMessage.getTitle(i));
                                viewData.setFilePath(itemListMessage.getThumbnail(i));
                                viewData.setThumbPath(itemListMessage.getAuthor(i));
                                viewData.setFileName(itemListMessage.getDescription(i));
                                viewData.setPaused(true);
                                isModify = true;
                                break;
                            default:
                                break;
                        }
                    }
                }
                // Notifications go out once, after the loop, and only if some entry changed.
                if (adapter != null && isModify) adapter.notifyDataSetChanged();
                if (callback != null && isModify) {
                    callback.onViewDataUpdated();
                }
            }
        });
        activity.addMessageHandler(4, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                GroupInfoRequest dataMsg = GroupInfoRequest.fromBundle(msg.getData());

                switch (dataMsg.getSubCMD()) {
                    case 20:
                        EntryRecord[] members = dataMsg.getMemberArray(0);
                        // A null array returns early and keeps the previous member list.
                        if (members == null) {
                            Logger2.trace("errorPoint", "AddStaffByInputView(onBackGroundMsg): member is NULL");
                            return;
                        }

                        int length = members.length;
                        // The list is cleared for each reply, but memberMap is only appended to.
                        memberList.clearItems();
                        for (int i = 0; i < length; i++) {
                            EntryRecord member = members[i];
                            GroupItem item = new GroupItem(member.getTypeId());
                            item.setLevel(member.getSlot4());
                            item.setParentId(member.getSlot2());
                            item.setChildState(member.getSlot5());
                            item.setSortOrder(member.getSlot6());
                            item.setSelected(member.getSlot7() == 1);
                            item.setExpandedAndChildState(member.getSlot8());

                            memberList.putItem(member.getTypeId(), item);
                            memberMap.append(item.getIndex(), item);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @IntRange(from = 0, to = 2)
    public int validateInput(BaseActivity activity) {
        int checkResult = 0;
        for (int i = 0; i < items.size(); i++) {
            DataItemHolder item = items.get(i);
            if (!PhoneUtil.isValidMobile(item.getSubtitle())) {
                item.setTag(item.getSubtitle().length() != 0 ? activity.getString(R.string.input_not_format) : activity.getString(R.string.must_input));
                item.setHighlighted(false);
                checkResult = 1;
            } else if (TextUtils.isEmpty(item.getViewData().getTitle().trim())) {
                item.setTag(activity.getString(R.string.must_input));
                item.setHighlighted(false);
                checkResult = 2;
            }
        }
        notifyAdapterChanged();
        return checkResult;
    }

    /**
     * Marks rows whose title is in selectedNames; existing marks are never cleared here.
     */
    public void markSelected(List<String> selectedNames) {
        for (int i = 0; i < items.size(); i++) {
            DataItemHolder item = items.get(i);
            if (selectedNames.contains(item.getTitle())) {
                item.setMarked(true);
            }
        }
        notifyAdapterChanged();
    }

    public InputStaffAdapter getAdapter() {
        return adapter;
    }

    public void clearAll() {
        items.clear();
        viewDataCache.clear();
        adapter = null;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public UnreadGroupList getMemberList() {
        return memberList;
    }

    /**
     * Clears the pinned flag on every member in memberMap.
     */
    public void resetMemberFlags() {
        for (int i = 0; i < memberMap.size(); ++i) {
            GroupItem item = memberMap.getAt(i);
            item.setPinned(false);
        }
    }
}
