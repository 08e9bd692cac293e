/*
 * Shows the department group tree in an expandable list whose adapter is fed by the app-wide group
 * list manager. attachActivity builds the adapter, registers a listener under key "1/" that
 * refreshes it, and clears all checks. onCreateView then binds the wrapped adapter to the
 * floating-header list, and each onShow requests group info with sub-command 1. Tapping a
 * department header opens its chat when the item is enabled, otherwise its info page.
 */
package com.norraVik.view.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.DepartmentGroupActivity;
import com.norraVik.adapter.group.ExpandableGroupAdapter;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.objmgr.list.GroupListManager;
import com.norraVik.processPM.GroupInfoRequest;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.GroupItem;
import com.norraVik.widget.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.norraVik.widget.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.norraVik.widget.list.JsEventListener;

@ViewLayoutId(R.layout.department_group_layout)
public class DepartmentGroupView extends BaseView {

    private DepartmentGroupActivity departmentActivity = null;
    private ExpandableGroupAdapter adapter;
    private GroupListManager departmentManager;

    private FloatingGroupExpandableListView expandableListView;

    public static DepartmentGroupView create(BaseActivity activity) {
        DepartmentGroupView view = new DepartmentGroupView();
        view.attachActivity(activity);
        return view;
    }


    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        // The cast needs a DepartmentGroupActivity; any other activity type throws here.
        this.departmentActivity = (DepartmentGroupActivity) activity;
        this.departmentManager = this.departmentActivity.getMainApp().getGroupListManager();
        this.adapter = new ExpandableGroupAdapter(this.departmentActivity, this.departmentManager);
        // The listener redraws the whole list on a toggle and updates only the keyed row on other
        // events. Events are ignored while adapter is null.
        this.departmentManager.putItem("1/", new JsEventListener() {

            @Override
            public void onToggle(boolean state) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onEvent(int mgrType, int eventType, String key) {
                if (adapter != null) {
                    adapter.postUpdate(key);
                }
            }
        });
        // Starts each attach with no department checked.
        this.departmentManager.clearAllChecks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.expandableListView = (FloatingGroupExpandableListView) this.rootView.findViewById(R.id
                .cogroup_pull_rec);
        // Gives the adapter its list before the adapter is wrapped.
        this.adapter.setListView(expandableListView, 0);
        // The floating-header list takes a WrapperExpandableListAdapter around the real adapter.
        WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(this.adapter);
        this.expandableListView.setAdapter(wrapperAdapter);

        this.adapter.setOnHeadClickListener(new ExpandableGroupAdapter.OnHeadClickListener() {

            @Override
            public void onHeadClick(GroupItem item) {
                // Null items and headers at the default level are ignored.
                if(item!= null && item.getLevel() != GroupItem.DEFAULT_LEVEL){
                    if(item.isEnabled()){ // 允许选中该部门
                        StatisticsHelper.recordEvent(10124, 0);
                        ActivitySwitcher.switchToChat(departmentActivity, item.getKey(), item.getTitle());
                    }else{// 不允许选中该部门，跳转到群详细页面.
                        ActivitySwitcher.openDepartmentGroupInfo(departmentActivity, item.getKey());
                    }
                }
            }
        });

        this.adapter.notifyDataSetChanged();

        return rootView;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Requests group info sub-command 1 on every showing.
        GroupInfoRequest groupInfoRequest = GroupInfoRequest.ofSubCmd(1);
        this.departmentActivity.sendMessage(groupInfoRequest);
    }

    @Override
    public void onDestroyState() {
        super.onDestroyState();

        // Drops the manager reference, so the null check makes a repeat call a no-op.
        if(this.departmentManager!=null){
            this.departmentManager.getItemByKey("1/");
            this.departmentManager = null;
        }

    }
}
