/*
 * Picks members for a network-disk permission and sends the chosen member ids with the company
 * key. Existing members start out selected. The user may not pick themself, and groups and friends
 * are also excluded. Confirm returns true right after sending, and no reply is handled.
 */
package com.norraVik.serialization.selectMember;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.misc.SearchFilter;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.processPM.MemberListPM;
import com.norraVik.viewData.ImageViewData;

import java.util.List;

public class NetDiskPermissionSelectedItem extends SelectMemberItemBase {
    private List<String> mExistMembers; // 已经添加了的成员
    private HashList<String, ImageViewData> mSelectedList;

    public NetDiskPermissionSelectedItem(int companyIdForSelect, @Nullable List<String> existMembers) {
        mCompanyIdForSelect = companyIdForSelect;
        mExistMembers = existMembers;

        // Example: 5 existing members leave 100000 - 5 = 99995. A null list leaves 100000.
        mMaxSelectSize = 100000 - (mExistMembers == null ? 0 : mExistMembers.size());

        mIsAbleSelectGroup = false;
        mIsAbleSelectMySelf = false;
        mIsAbleSelectFriend = false;
    }

    @Override
    public void initSelectMemberFG(@NonNull SelectMemberFG memberFG) {
        super.initSelectMemberFG(memberFG);
        memberFG.addSelectedMembers(mExistMembers);
    }

    @Override
    protected void initGetMemberFilter() {
        mRecentFilter = SearchFilter.getFilterGetRecentFriend();
        mSearchFilter = SearchFilter.getSearchFilterFriend();
        // `mIsAbleSelectMySelf` is false here, so the search filter excludes the user.
        mSearchFilter.mIsAcceptUser = mIsAbleSelectMySelf;
    }

    @Override
    public boolean realConfirm(HashList<String, ImageViewData> selectedList) {
        // Keeps a copy of the confirmed selection on the item.
        mSelectedList = selectedList.copy();
        MemberListPM memberListPM = MemberListPM.ofSubCmd(35);
        int len = selectedList.size();
        memberListPM.setCompanyKey(mCompanyIdForSelect);
        memberListPM.setMemberNum(len);
        for (int i = 0; i < len; i++) {
            // 此处传真uid
            memberListPM.setMemberKeyAt(i, BaseChatObject.parseHashId(selectedList.keyAt(i)));
        }
        mAct.sendMessage(memberListPM);

        // 可以返回安卓返回
        return true;
    }

    /**
     * Has an empty body and does not call super, so nothing is registered for any reply.
     */
    @Override
    protected void registerBackgroundMsgHandler(final BaseActivity activity) {
        // No background messages are handled here.
    }
}
