/*
 * Picks members to add to a voice conference that is already running. Members already in the
 * conference are disabled and marked "added". The cap is derived from the existing count. Confirm
 * sends the reversed key list in a sub-command 6 request, opens the calling screen and finishes
 * the picker. Back navigation depends on the current voice state.
 */
package com.norraVik.serialization.selectMember;

import android.support.annotation.NonNull;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.SearchFilter;
import com.norraVik.misc.ValueUtil;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.processPM.RealTimeVoicePM;
import com.norraVik.viewData.ImageViewData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RTVConferenceAddMemberItem extends SelectMemberItemBase {

    private List<String> mExistMembers;

    public RTVConferenceAddMemberItem(@NonNull List<String> existMembers) {
        mExistMembers = existMembers;

        // The caller must pass a non-null list, because it is dereferenced here. Example: 3
        // existing members give 9 - 3 + 1 = 7 picks.
        mMaxSelectSize = 9 - mExistMembers.size() + 1;
        mIsAbleSelectGroup = false;
        mTitleRes = R.string.select_rtv_object;
        mUnableSelectedStringRes = R.string.added;
    }

    @Override
    public void initSelectMemberFG(@NonNull SelectMemberFG memberFG) {
        super.initSelectMemberFG(memberFG);

        // Existing participants cannot be selected again.
        memberFG.addDisabledMembers(mExistMembers);
    }

    @Override
    protected void initGetMemberFilter() {
        mRecentFilter = SearchFilter.getFilterGetRecentFriend();
        mSearchFilter = SearchFilter.getSearchFilterFriend();
    }

    @Override
    public boolean realConfirm(HashList<String, ImageViewData> selectedList) {
        RealTimeVoicePM rtvPM = RealTimeVoicePM.createForSubCmd(6);
        rtvPM.setByte15((byte) 0);
        // Reverses the list returned by `keys()`. `keys()` is then called again to build the list
        // put into the request.
        Collections.reverse(selectedList.keys());
        rtvPM.setStringList(new ArrayList<String>(selectedList.keys()));
        mAct.sendMessage(rtvPM);
        ActivitySwitcher.openRTVConferenceCalling(mAct);
        mAct.getMainApp().getActivityTracker().finishByName(mAct.getActivityClassName());

        // Returns false because the picker is finished here and the calling screen replaces it.
        return false;
    }

    @Override
    public void onBackActivity() {
        if (ValueUtil.contains(mAct.getMainApp().getRealTimeVoice().getRTVState(),
                new int[]{0, 2})) {
            // For voice states 0 and 2, back leads to the calling screen with a fade transition
            // and finishes the picker. Any other state returns to the last activity.
            mAct.overridePendingTransition(R.anim.fade_in, R.anim.base_slide_right_in);
            ActivitySwitcher.openRTVConferenceCalling(mAct);
            mAct.getMainApp().getActivityTracker().finishByName(mAct.getActivityClassName());
        } else {
            mAct.switchToLastActivity();
        }
    }
}
