/*
 * Loads an enterprise's department structure and keeps it as a tree for display.
 * requestDepartments sends the request for the current enterprise. The handler for message id 4
 * rebuilds departmentTree from the reply, reusing GroupItem objects cached by id in departmentMap.
 * The handler for id 2 fills titles and other details into items already in the tree, and each
 * handler calls checkItem after a change. registerMsgHandlers has to run before replies arrive,
 * and reset leaves the instance without its maps.
 */
package com.norraVik.objmgr.department;

import android.os.Message;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.EntryRecord;
import com.norraVik.objmgr.list.BaseViewManager;
import com.norraVik.processPM.GroupInfoRequest;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.GroupItem;
import com.norraVik.viewData.UnreadGroupList;

/**
 * 企业通讯录组织
 */
public class DepartmentMgr extends BaseViewManager {

    /**
     * Stays -1 until setEnterpriseId is called. Replies for any other enterprise are dropped.
     */
    private int enterpriseId;
    /**
     * Cache of department items by id that outlives tree rebuilds. Details filled by the item-list
     * handler therefore stay on the objects when the tree is rebuilt.
     */
    private HashList<Integer, GroupItem> departmentMap;
    private UnreadGroupList departmentTree;

    public DepartmentMgr() {
        enterpriseId = -1;
        departmentMap = new HashList<>();
        departmentTree = new UnreadGroupList(1);
    }

    /**
     * Returns the cached item for the id, creating and appending an empty one on first use. Label
     * lookups also go through here, so an unknown label id adds an empty entry.
     */
    public GroupItem getOrCreateDepartment(int departmentId) {
        GroupItem item = departmentMap.get(departmentId);
        if (item == null) {
            item = new GroupItem(departmentId);
            departmentMap.append(departmentId, item);
        }

        return item;
    }

    public int getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(int enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    /**
     * Sends sub-command 20 with the enterprise id in slot 0. The handler below processes messages
     * carrying the same sub-command.
     */
    public void requestDepartments(BaseActivity activity) {
        Logger2.wtf("department~", "DepartmentMgrFG(notifyBGGetDepartmentData) : " + this.enterpriseId);
        GroupInfoRequest pm = GroupInfoRequest.ofSubCmd(20);
        pm.setEnterpriseIdOf(0, enterpriseId);
        activity.sendMessage(pm);
    }

    public UnreadGroupList getDepartmentTree() {
        return departmentTree;
    }

    /**
     * Converts the department id to its adapter position in the tree, then reads the item at that
     * position.
     */
    public GroupItem getDepartment(int departmentID) {
        int position = departmentTree.toAdapterPosition(departmentID);
        return departmentTree.getItemAt(position);
    }


    public void registerMsgHandlers(final BaseActivity activity) {
        activity.addMessageHandler(4, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                GroupInfoRequest r = GroupInfoRequest.fromBundle(msg.getData());
                switch (r.getSubCMD()) {
                    case 20: {
                        int enterpriseId = r.getEnterpriseIdOf(0);
                        // A reply for an enterprise other than the one set is logged and ignored,
                        // leaving the tree unchanged.
                        if (DepartmentMgr.this.enterpriseId != enterpriseId) {
                            Logger2.info("department~", "DepartmentMgrFG( enterprise changed) : " + DepartmentMgr.this.enterpriseId + " , " + enterpriseId);
                            break;
                        }

                        EntryRecord[] record = r.getMemberArray(0);
                        // The tree is emptied before the refill, so departments missing from the
                        // reply disappear from it. Their cached items remain in departmentMap.
                        departmentTree.clearItems();
                        for (EntryRecord anRecord : record) {
                            GroupItem item = getOrCreateDepartment(anRecord.getTypeId());
                            item.setLevel(anRecord.getSlot4());
                            item.setParentId(anRecord.getSlot2());
                            item.setChildState(anRecord.getSlot5());
                            item.setSortOrder(anRecord.getSlot6());
                            item.setSelected(anRecord.getSlot7() == 1);
                            item.setExpandedAndChildState(anRecord.getSlot8());
                            item.setSubIndex(anRecord.getSlot9());
                            // The same object goes into both the cache and the tree, so later
                            // updates through either one are shared.
                            departmentTree.putItem(anRecord.getTypeId(), item);
                        }
                        checkItem("1/");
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
                    case 3: {
                        for (int i = 0; i < cnt; ++i) {
                            // Only entries whose measured width is 3 are treated as departments,
                            // with the id in the measured height. Other entries, and ids not in
                            // the tree, are skipped.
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

                                    int labelId = pm.getBatchId(i);
                                    String labelText = null;
                                    // A label id of 0 gives a null text. Any other id takes its
                                    // title from the cache, where a label not seen yet gets a
                                    // fresh entry.
                                    if (labelId != 0) {
                                        labelText = getOrCreateDepartment(labelId).getTitle();
                                    }
                                    item.setTypeAndLabel(labelId, labelText);

                                    item.setPaused(true);
                                    changed = true;
                                }
                            }
                        }
                        break;
                    }
                }

                // checkItem runs at most once per message, and only when some item changed.
                if (changed) {
                    checkItem("1/");
                }
            }
        });
    }

    @Override
    public void reset(){
        departmentMap.clear();
        departmentMap = null;

        departmentTree.clearItems();
        departmentTree = null;

        super.reset();
    }
}
