/*
 * Picks up to eight people for a new voice conference. On confirm it opens the conference screen
 * with the chosen keys and finishes the picker. On back it returns to the calling screen when the
 * voice state is 0 or 2. For any other state it goes to the previous activity.
 */
package com.norraVik.serialization.selectMember;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.SearchFilter;
import com.norraVik.misc.ValueUtil;
import com.norraVik.viewData.ImageViewData;

import java.util.ArrayList;
import java.util.Collections;

public class CreateRTVConferenceItem extends SelectMemberItemBase {

    public CreateRTVConferenceItem() {
        mTitleRes = R.string.select_rtv_object;
        mMaxSelectSize = 8;
        mIsAbleSelectGroup = false;
    }

    @Override
    public boolean realConfirm(HashList<String, ImageViewData> selectedList) {
        // Reverses the list returned by `keys()`. `keys()` is then called again to build the
        // ArrayList passed to the conference screen.
        Collections.reverse(selectedList.keys());
        ActivitySwitcher.openRTVConferenceWithList(mAct, new ArrayList<String>(selectedList.keys()));
        mAct.getMainApp().getActivityTracker().finishByName(mAct.getActivityClassName());

        // Returns false because the picker has already been finished and replaced by the
        // conference screen.
        return false;
    }

    @Override
    protected void initGetMemberFilter() {
        mRecentFilter = SearchFilter.getFilterGetRecentFriend();
        mSearchFilter = SearchFilter.getSearchFilterFriend();
    }

    @Override
    public void onBackActivity() {
        if (ValueUtil.contains(mAct.getMainApp().getRealTimeVoice().getRTVState(),
                new int[]{0, 2})) {
            // The fade and slide animation is set before the calling screen opens, and the picker
            // is finished by its class name afterwards.
            mAct.overridePendingTransition(R.anim.fade_in, R.anim.base_slide_right_in);
            ActivitySwitcher.openRTVConferenceCalling(mAct);
            mAct.getMainApp().getActivityTracker().finishByName(mAct.getActivityClassName());
        } else {
            mAct.switchToLastActivity();
        }
    }
}
