/*
 * Holds the current department choices so that separate screens can pass them through one shared
 * manager; it sends and handles no messages.
 */
package com.norraVik.objmgr.department;

import com.norraVik.objmgr.list.BaseViewManager;
import com.norraVik.viewData.GroupItem;
import com.norraVik.viewData.MultiValueViewData;

import java.util.LinkedList;

/**
 * 组织架构-暂存组件
 */
public class DepartmentSelectionHolder extends BaseViewManager {

    private MultiValueViewData selectedItem = null;
    private GroupItem selectedDepartment = null;
    /** departments picked for a new normal group; null when nothing was picked */
    private LinkedList<GroupItem> selectedItems = null;

    public MultiValueViewData getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(MultiValueViewData data) {
        this.selectedItem = data;
    }

    public GroupItem getSelectedDepartment() {
        return selectedDepartment;
    }

    public void setSelectedDepartment(GroupItem item) {
        this.selectedDepartment = item;
    }

    public LinkedList<GroupItem> getSelectedItems() {
        return selectedItems;
    }

    public void setSelectedItems(LinkedList<GroupItem> items) {
        this.selectedItems = items;
    }

    @Override
    public void reset() {
        selectedItem = null;
        super.reset();
    }
}
