/*
 * Shows the current rule's attendance managers in a vertical RecyclerView, with an entry that
 * opens member selection to add more. On attach, the view takes the manager list from the current
 * rule data, or an empty list when there is none. It wraps that list in a ProcessListObjMgr that
 * the host activity listens to, and builds a MemberAdapter on the display items of that object.
 * onCreateView binds the list and the add entry. The listener under "1/" redraws the adapter when
 * the data object reports a toggle, and onResume refreshes the items and redraws as well.
 */
package com.norraVik.view.attendance;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.attendance.AttendanceManagerListActivity;
import com.norraVik.adapter.attendance.MemberAdapter;
import com.norraVik.objects.attendance.AttendanceRuleData;
import com.norraVik.objmgr.attendance.ProcessListObjMgr;
import com.norraVik.serialization.selectMember.AttendanceAddManagerItem;
import com.norraVik.view.BaseView;
import com.norraVik.widget.list.JsEventListener;

import java.util.ArrayList;
import java.util.List;

public class AttendanceManagerListView extends BaseView {

    private AttendanceManagerListActivity activity;
    private MemberAdapter managerAdapter;
    private ProcessListObjMgr managerListData;

    private TextView tvAddMember;

    /**
     * Only attaches the activity, which builds the data object and adapter. Inflation is left to a
     * later onCreateView.
     */
    public static AttendanceManagerListView create(BaseActivity a) {
        AttendanceManagerListView view = new AttendanceManagerListView();
        view.attachActivity(a);
        return view;
    }

    public AttendanceManagerListView() {
        super();
        this.setLayoutResId(R.layout.act_attendance_add_member);
    }

    @Override
    public void attachActivity(BaseActivity baseActivity) {
        super.attachActivity(baseActivity);
        // The cast requires the host to be an AttendanceManagerListActivity. Any other
        // BaseActivity throws ClassCastException here.
        this.activity = (AttendanceManagerListActivity) baseActivity;
        AttendanceRuleData ruleData = this.activity.getMainApp().getAttendanceMgr().getCurrentRuleData();
        // A missing rule gives an empty list instead of null, so the data object and adapter can
        // still be built.
        List<String> managerList = ruleData != null ? ruleData.getManagerList() : new ArrayList<String>();
        managerListData = new ProcessListObjMgr(managerList);
        managerListData.registerListListener(this.activity);
        this.managerAdapter = new MemberAdapter(this.activity, this.managerListData.getDisplayItems());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.tvAddMember = (TextView) this.rootView.findViewById(R.id.tv_add_member);

        RecyclerView lvManager = (RecyclerView) this.rootView.findViewById(R.id.rv_content);

        this.tvAddMember.setText(R.string.attendance_add_manager);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        lvManager.setLayoutManager(layoutManager);
        // With no item animator, notifyDataSetChanged redraws rows without change animations.
        lvManager.setItemAnimator(null);
        lvManager.setAdapter(this.managerAdapter);

        this.initListeners();
        return this.rootView;
    }

    private void initListeners() {
        this.managerAdapter.setClickListener(this.managerListData);
        this.tvAddMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the rule again at click time instead of using the list taken in
                // attachActivity, and stops with a toast if the rule is now null.
                AttendanceRuleData ruleData = activity.getMainApp().getAttendanceMgr().getCurrentRuleData();
                if (ruleData == null) {
                    activity.showToastRes(R.string.data_error_back_and_refresh);
                    return;
                }

                // Passes a copy of the manager list, together with the data object's current
                // filter status, to the member picker.
                ActivitySwitcher.openSelectMember(activity, new AttendanceAddManagerItem(managerListData.getFilterStatus(), ruleData.getCopyManagerList()));
            }
        });
        this.managerListData.putItem("1/", new JsEventListener() {
            @Override
            public void onToggle(boolean newValue) {
                if (managerAdapter != null) {
                    managerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onEvent(int communityId, int itemType, String itemIndex) {
            }
        });
    }

    /**
     * Sets the same index as both the data object's filter status and the adapter's display mode,
     * so the two stay in step.
     */
    public void removeManagerAt(int index) {
        this.managerListData.setFilterStatus(index);
        if (this.managerAdapter != null) {
            this.managerAdapter.setDisplayMode(index);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.managerListData.refreshItems();
        if (this.managerAdapter != null) {
            this.managerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean matchesEnterprise(int userId) {
        // Compares the given id with the data object's filter status, the value last set through
        // removeManagerAt.
        return this.managerListData.getFilterStatus() == userId;
    }
}
