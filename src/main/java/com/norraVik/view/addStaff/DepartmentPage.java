package com.norraVik.view.addStaff;

import android.view.LayoutInflater;
import android.view.View;

import com.zallarix.iminc.R;
import com.norraVik.activity.addStaff.AddStaffByInputActivity;
import com.norraVik.adapter.cogroup.SelectableCoGroupAdapter;
import com.norraVik.adapter.group.ExpandableGroupAdapter;
import com.norraVik.objmgr.list.AddStaffInputManager;
import com.norraVik.processPM.GroupInfoRequest;
import com.norraVik.viewData.GroupItem;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.viewData.UnreadGroupList;
import com.norraVik.widget.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.norraVik.widget.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;

import java.util.LinkedList;

/**
 * The department page of the add-staff-by-input screen. It shows the department tree the input
 * manager receives (handler 4, sub-command 20) and keeps a single selected department.
 */
class DepartmentPage {
    private final AddStaffByInputView parentView;
    private final AddStaffInputManager inputManager;
    private AddStaffByInputActivity activity = null;

    private View pageView = null;
    private FloatingGroupExpandableListView listView = null;
    private SelectableCoGroupAdapter adapter = null;

    /** Holds at most one department id: the selection is single. */
    private final LinkedList<Integer> selectedIds = new LinkedList<>();

    DepartmentPage(AddStaffByInputView parentView, AddStaffInputManager inputManager) {
        this.parentView = parentView;
        this.inputManager = inputManager;
    }

    /**
     * Must be called before inflate: the adapter needs the activity. The department list of the
     * activity's enterprise is requested here.
     */
    public void setActivity(AddStaffByInputActivity activity) {
        this.activity = activity;
        this.adapter = new SelectableCoGroupAdapter(activity, inputManager.getMemberList(), selectedIds, false);
        this.adapter.setSelectionListener(new ExpandableGroupAdapter.OnHeadClickListener() {
            @Override
            public void onHeadClick(GroupItem head) {
                if (head == null || head.getIndex() == GroupItem.DEFAULT_LEVEL) {
                    return;
                }
                setSelectedIndex(head.getIndex());
            }
        });

        GroupInfoRequest request = GroupInfoRequest.ofSubCmd(20);
        request.setEnterpriseIdOf(0, activity.getEnterpriseId());
        activity.sendMessage(request);
    }

    public void inflate(LayoutInflater inflater) {
        pageView = inflater.inflate(R.layout.act_department_management, null);
        listView = (FloatingGroupExpandableListView) pageView.findViewById(R.id.glv_list);
        if (adapter != null) {
            adapter.setListView(listView);
            listView.setAdapter(new WrapperExpandableListAdapter(adapter));
        }
    }

    public View getView() {
        return pageView;
    }

    public UnreadGroupList getGroupList() {
        return inputManager.getMemberList();
    }

    /** Preselects the department of the item that opened the page; null selects nothing. */
    public void setDepartment(ImageViewData department) {
        setSelectedIndex(department == null ? -1 : department.getIndex());
    }

    /** -1 clears the selection. */
    public void setSelectedIndex(int departmentId) {
        selectedIds.clear();
        if (departmentId > 0) {
            selectedIds.add(departmentId);
        }
        refresh();
    }

    /**
     * The cached view data of the selected department (the same object for the same id), with the
     * tree's title copied into it. Null when nothing is selected.
     */
    public ImageViewData getSelectedData() {
        if (selectedIds.isEmpty()) {
            return null;
        }
        int departmentId = selectedIds.getFirst();
        ImageViewData data = inputManager.getViewData(departmentId);
        GroupItem item = inputManager.getMemberList().getItem(departmentId);
        if (item != null && item.getTitle() != null) {
            data.setTitle(item.getTitle());
        }
        return data;
    }

    public void refresh() {
        if (adapter != null && listView != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void release() {
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        listView = null;
    }
}
