/*
 * Adds members to an existing discussion group. Members already in the group are disabled and
 * marked with the "added" label. The cap on new picks is the group size limit minus the current
 * members. On confirm it logs the selection, sends one add request keyed by the group's hash key,
 * and returns true so back navigation can continue.
 */
package com.norraVik.serialization.selectMember;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zallarix.iminc.R;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.SearchFilter;
import com.norraVik.misc.StringUtils;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.processPM.GroupCreateRequest;
import com.norraVik.viewData.ImageViewData;

import java.util.List;

public class DisGroupAddMemberItem extends SelectMemberItemBase {

    private String mDisGroupHashKey;
    private List<String> mExistMembers;

    public DisGroupAddMemberItem(String disGroupHashKey, @Nullable List<String> existMembers) {
        mDisGroupHashKey = disGroupHashKey;
        mExistMembers = existMembers;

        // Example: 12 existing members leave 50 - 12 = 38 new picks. A null list leaves all 50.
        mMaxSelectSize = 50 - (mExistMembers == null ? 0 : mExistMembers.size());
        mUnableSelectedStringRes = R.string.added;
        mIsAbleSelectGroup = false;
    }

    @Override
    public void initSelectMemberFG(@NonNull SelectMemberFG memberFG) {
        super.initSelectMemberFG(memberFG);

        // Existing members are disabled rather than pre-selected, so they cannot be picked again
        // or removed here.
        memberFG.addDisabledMembers(mExistMembers);
        mMaxCountToast = mAct.getStringRes(R.string.create_group_members_greater_than_max);
    }

    @Override
    protected void initGetMemberFilter() {
        mRecentFilter = SearchFilter.getFilterGetRecentFriend();
        mSearchFilter = SearchFilter.getSearchFilterFriend();
    }

    @Override
    public boolean realConfirm(HashList<String, ImageViewData> selectedList) {
        Logger2.wtf("selectMember", "DisGroupAddMemberItem realConfirm  mDisGroupHashKey=" + mDisGroupHashKey + " selectedList=" + StringUtils.mapToString(selectedList));
        GroupCreateRequest pm = GroupCreateRequest.ofNameAndKey(3, mDisGroupHashKey);

        int size = selectedList.size();
        pm.setMemberNum(size);
        for (int i = 0; i < size; i++) {
            // The full selected hash keys go in as member names. They are not reduced to numeric
            // ids as they are when a group is created.
            pm.setMemberName(i, selectedList.keyAt(i));
        }

        mAct.sendMessage(pm);

        // 可以返回安卓返回
        return true;
    }
}
