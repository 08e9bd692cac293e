/*
 * Backs a department picker. It builds the department tree for the selector's enterprise from
 * group replies, keeps the selected ids, and sends the chosen departments back as an item-list
 * message. The SelectDepartmentItemBase given to the constructor supplies the enterprise id and
 * the initial selection, and its own handlers are registered together with this manager's.
 * GroupItem objects are cached by id and reused across tree rebuilds, while titles and other
 * details arrive separately through item-list replies. After reset every reference is null, so the
 * instance cannot be used again.
 */
package com.norraVik.objmgr.department;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.businessManagement.SelectDepartmentActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.EntryRecord;
import com.norraVik.objmgr.list.BaseViewManager;
import com.norraVik.processPM.GroupInfoRequest;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.serialization.selectDepartment.SelectDepartmentItemBase;
import com.norraVik.viewData.GroupItem;
import com.norraVik.viewData.UnreadGroupList;

import java.util.Hashtable;
import java.util.LinkedList;

public class SelectDepartmentMgr extends BaseViewManager {
    /**
     * Outlives tree rebuilds. It also holds label entries created to collect child ids, which need
     * not appear in the tree.
     */
    private Hashtable<Integer, GroupItem> departmentCache; //<departmentId, department>
    private UnreadGroupList departmentTree;

    /**
     * Taken from the selector at construction; sendSelection walks it in order.
     */
    private LinkedList<Integer> selectedIds;

    private SelectDepartmentItemBase selector = null;

    public SelectDepartmentMgr(@NonNull SelectDepartmentItemBase selector) {
        this.selector = selector;

        departmentCache = new Hashtable<>();
        departmentTree = new UnreadGroupList(1);

        selectedIds = this.selector.getCurrentSelectedIds();
    }

    /**
     * True when hashId equals the selector's enterprise id, which tells the enterprise itself
     * apart from its departments.
     */
    public boolean isEnterprise(int hashId) {
        return selector.getEnterpriseId() == hashId;
    }

    public UnreadGroupList getDepartmentTree() {
        return departmentTree;
    }

    public LinkedList<Integer> getSelectedIds() {
        return selectedIds;
    }

    @NonNull
    private GroupItem getOrCreateDepartment(int departmentId) {
        GroupItem item = departmentCache.get(departmentId);
        if (item == null) {
            item = new GroupItem(departmentId);
            departmentCache.put(departmentId, item);
        }
        return item;
    }

    /**
     * Writes the index of each usable selected department into consecutive slots and sets the
     * count to the number written. Example: for selected ids 5, 9 and 12 with 9 paused, slot 0
     * gets the index of 5, slot 1 gets that of 12, and the count is 2. A selected id not yet
     * cached gets a fresh entry first.
     */
    public void sendSelection(SelectDepartmentActivity activity) {
        ItemListMessage pm = ItemListMessage.ofSubCmd(7);

        int currentOrder = 0;

        for (int rank : selectedIds) {
            GroupItem data = getOrCreateDepartment(rank);
            if (!(data.isLoading() || data.isPaused())) {
                pm.setPageNo(currentOrder++, data.getIndex());
            }
        }

        pm.setCount(currentOrder);
        activity.sendMessage(pm);
    }

    /**
     * An unknown id gives an empty string rather than null.
     */
    public String getDepartmentName(int departmentId){
        GroupItem data = departmentCache.get(departmentId);
        if(data == null){
            return "";
        }
        return data.getTitle();
    }

    /**
     * A missing department and a negative value both give 0, so callers always receive a
     * non-negative order.
     */
    public int getDepartmentOrder(int departmentId){
        GroupItem data = departmentCache.get(departmentId);
        if(data == null){
            return 0;
        }
        int order = data.getType5();
        if(order < 0){
            order = 0;
        }
        return order;
    }

    /**
     * 获取部门元素
     */
    @Nullable
    public GroupItem getDepartment(int departmentID) {
        return departmentCache.get(departmentID);
    }

    @Override
    public void reset() {
        departmentCache = null;
        departmentTree = null;
        selectedIds = null;
        selector = null;

        super.reset();
    }

    /**
     * Rebuilds the tree from the reply's first member array. Cached items are updated in place and
     * added again, and departments absent from the reply leave the tree but stay cached.
     */
    private void refreshDepartments(GroupInfoRequest gpr) {
        EntryRecord[] records = gpr.getMemberArray(0);
        departmentTree.clearItems();
        for (EntryRecord record : records) {
            int id = record.getTypeId();
            GroupItem item = getOrCreateDepartment(id);
            item.setLevel(record.getSlot4());
            item.setGroupId(record.getSlot3());
            item.setParentId(record.getSlot2());
            item.setChildState(record.getSlot5());
            item.setSortOrder(record.getSlot6());
            item.setSelected(record.getSlot7() == 1);
            item.setExpandedAndChildState(record.getSlot8());

            // The label text is set to empty here. A label id of 0 or more records this department
            // as a child of that id's cached entry, creating the entry if needed; negative ids add
            // no child link.
            int labelId = record.getSlot10();
            item.setTypeAndLabel(labelId, "");
            if (labelId >= 0) {
                getOrCreateDepartment(labelId).addChildId(id);
            }

            departmentTree.putItem(id, item);
        }
        checkItem("1/");
    }

    public void registerMsgHandlers(final BaseActivity activity) {
        // The selector's own handlers are registered first, on the same activity.
        selector.registerBackGroundMsgHandlers(activity);

        activity.addMessageHandler(4, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                GroupInfoRequest r = GroupInfoRequest.fromBundle(msg.getData());
                switch (r.getSubCMD()) {
                    case 15:
                        // This sub-command is processed only while the selector's enterprise id is
                        // -1. For any other id it is logged and skipped.
                        if(selector.getEnterpriseId() != -1){
                            Logger2.wtf("department~", "SelectDepartmentFG(SUB_REFRESH_FULL_GROUP) : enterpriseId changed");
                            break;
                        }
                        refreshDepartments(r);
                        break;

                    case 20: {
                        int enterpriseId = r.getEnterpriseIdOf(0);
                        // Processed only when the id in slot 0 matches the selector's enterprise.
                        if (selector.getEnterpriseId() != enterpriseId) {
                            Logger2.wtf("department~", "SelectDepartmentFG(SUB_REFRESH_FULL_BY_ONE_CODE) : enterpriseId changed");
                            break;
                        }
                        refreshDepartments(r);
                        break;
                    }
                }
            }
        });

        activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                ItemListMessage pm = ItemListMessage.fromBundle(msg.getData());
                boolean changed = false;
                int cnt = pm.getCount();

                switch (pm.getSubCMD()) {
                    // Nothing is read from these entries. Any listed department that is in the
                    // tree only triggers checkItem.
                    case 4: {
                        for (int i = 0; i < cnt; ++i) {
                            if (pm.getMeasuredWidth(i) == 3) {
                                int id = pm.getMeasuredHeight(i);
                                if (departmentTree.getItem(id) != null) {
                                    changed = true;
                                }
                            }
                        }
                        break;
                    }

                    case 3: {
                        for (int i = 0; i < cnt; ++i) {
                            if (pm.getMeasuredWidth(i) == 3) {
                                int hashId = pm.getMeasuredHeight(i);
                                GroupItem item = departmentTree.getItem(hashId);
                                if (item != null) {
                                    item.setTitle(pm.getTitle(i));
                                    item.setThumbPath(pm.getThumbnail(i));
                                    item.setSortOrder(pm.getPriority(i));
                                    item.setSpanIndex(pm.getSpanIndex(i));
                                    item.setSelected(pm.isVisible(i));
                                    item.setCheckable(pm.isMuted(i));
                                    item.setEnabled(pm.isActive(i));
                                    item.setParentId(pm.getDuration(i));
                                    // Marks the item paused, and sendSelection skips paused items.
                                    item.setPaused(true);
                                    changed = true;
                                }
                            }
                        }
                        break;
                    }
                }

                if (changed) {
                    checkItem("1/");
                }
            }
        });
    }
}
