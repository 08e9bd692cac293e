/*
 * Shows the members of the current attendance rule in a vertical list and lets the user remove
 * members or open the member picker. A FilterListObjMgr owns the displayed items, and the adapter
 * is built over its display list. A deletion updates both the rule's member list and the selector,
 * and onResume reloads the selector from that member list. attachActivity must run before
 * onCreateView, and onCreateView before onResume, because each step uses fields the one before it
 * sets.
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
import com.norraVik.activity.attendance.AttendanceAddMemberActivity;
import com.norraVik.adapter.attendance.MemberAdapter;
import com.norraVik.objects.attendance.AttendanceRuleData;
import com.norraVik.objmgr.attendance.FilterListObjMgr;
import com.norraVik.serialization.selectMember.AttendanceAddMemberItem;
import com.norraVik.view.BaseView;
import com.norraVik.widget.list.JsEventListener;

import java.util.List;

public class AttendanceAddMemberView extends BaseView {

    private TextView addMemberTv;

    private AttendanceAddMemberActivity addMemberActivity;
    private FilterListObjMgr memberSelector;
    private MemberAdapter memberAdapter;

    private List<String> memberList;
    private int ruleId;

    public static AttendanceAddMemberView create(BaseActivity activity) {
        AttendanceAddMemberView view = new AttendanceAddMemberView();
        view.attachActivity(activity);
        return view;
    }

    public AttendanceAddMemberView() {
        setLayoutResId(R.layout.act_attendance_add_member);
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        // The cast means this view only works inside AttendanceAddMemberActivity; any other
        // activity throws ClassCastException.
        this.addMemberActivity = (AttendanceAddMemberActivity) activity;
        memberSelector = new FilterListObjMgr();
        memberSelector.registerListListener(addMemberActivity);
        memberAdapter = new MemberAdapter(addMemberActivity, memberSelector.getDisplayItems());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        addMemberTv = (TextView) rootView.findViewById(R.id.tv_add_member);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_content);
        LinearLayoutManager manager = new LinearLayoutManager(addMemberActivity);
        // 1 is LinearLayoutManager.VERTICAL.
        manager.setOrientation(1);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(memberAdapter);

        this.setupViews();
        return rootView;
    }

    private void setupViews() {
        // The rule id and member list are read once, when the view is created, and the picker
        // click and onResume use these cached values.
        AttendanceRuleData ruleData = addMemberActivity.getMainApp().getAttendanceMgr().getCurrentRuleData();
        ruleId = ruleData.getRuleId();
        memberList = ruleData.getMemberList();

        addMemberTv.setText(R.string.attendance_add_member);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.openSelectMember(addMemberActivity, new AttendanceAddMemberItem(memberSelector.getUserId(), ruleId, memberSelector.getNameList()));
            }
        };
        addMemberTv.setOnClickListener(listener);

        memberAdapter.setClickListener(new MemberAdapter.OnMemberDeleteListener() {
            @Override
            public void onMemberDelete(String memberId) {
                // Removing the member from the rule's list as well as from the selector keeps the
                // next onResume refresh from bringing it back.
                memberList.remove(memberId);
                memberSelector.onMemberDelete(memberId);
            }
        });

        memberSelector.putItem("1/", new JsEventListener() {
            @Override
            public void onToggle(boolean toggle) {
                // A toggle event from the selector redraws every row; per-index events are
                // ignored.
                if (memberAdapter != null) {
                    memberAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onEvent(int index, int action, String objectKey) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so the list is rebuilt from memberList after returning from the
        // picker.
        memberSelector.refreshList(memberList);
    }

    /**
     * Sets the user id that both the picker request and onKeyEvent rely on; the adapter's display
     * mode follows the same id.
     */
    public void createPage(int userId) {
        memberSelector.setUserId(userId);
        if (memberAdapter != null) {
            memberAdapter.setDisplayMode(userId);
        }
    }

    @Override
    public boolean onKeyEvent(int userID) {
        return memberSelector.getUserId() == userID;
    }
}
