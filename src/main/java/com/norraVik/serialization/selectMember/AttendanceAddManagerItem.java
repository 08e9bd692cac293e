/*
 * Configures the member picker that chooses the managers of the attendance rule being edited. The
 * constructor stores the company and the current managers. `initSelectMemberFG` pre-selects those
 * managers in the fragment. On confirm, the chosen keys are written into the attendance manager's
 * current rule data. The method returns true so the screen can go back.
 */
package com.norraVik.serialization.selectMember;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zallarix.iminc.R;
import com.norraVik.misc.HashList;
import com.norraVik.misc.SearchFilter;
import com.norraVik.objects.attendance.AttendanceRuleData;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.viewData.ImageViewData;

import java.util.List;

public class AttendanceAddManagerItem extends SelectMemberItemBase {
    private List<String> mManagerList;

    public AttendanceAddManagerItem(int companyIdForSelect, @Nullable List<String> managerList) {
        mCompanyIdForSelect = companyIdForSelect;

        mManagerList = managerList;

        // Only individual members can be picked: groups and friends are off, and the user may pick
        // themself.
        mIsAbleSelectGroup = false;
        mIsAbleSelectMySelf = true;
        mIsAbleSelectFriend = false;
    }

    @Override
    public void initSelectMemberFG(@NonNull SelectMemberFG memberFG) {
        super.initSelectMemberFG(memberFG);

        memberFG.addSelectedMembers(mManagerList);
    }

    @Override
    protected void initGetMemberFilter() {
        mRecentFilter = SearchFilter.getFilterGetRecentFriend();
        mSearchFilter = SearchFilter.getSearchFilterFriend();
        // Copies the self-selection flag into the search filter, so the constructor must have set
        // it before this runs.
        mSearchFilter.mIsAcceptUser = mIsAbleSelectMySelf;
    }

    @Override
    public boolean realConfirm(HashList<String, ImageViewData> selectedList) {
        // 返回修改页面
        AttendanceRuleData attendanceRuleData = mAct.getMainApp().getAttendanceMgr().getCurrentRuleData();
        // With no current rule loaded there is nothing to update, so only a toast is shown and the
        // selection is dropped.
        if (attendanceRuleData == null) {
            mAct.showToastRes(R.string.data_error_back_and_refresh);
        } else {
            // Replaces the rule's manager list with every selected key, including managers who
            // were pre-selected and kept.
            attendanceRuleData.setManagerList(selectedList.keys());
        }

        // 返回安卓返回
        return true;
    }
}
