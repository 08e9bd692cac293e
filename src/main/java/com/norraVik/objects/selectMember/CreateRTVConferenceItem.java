/*
 * Lets the user select up to eight people to start a real-time conference with. Confirming opens
 * the conference screen with the chosen member keys, refreshes the conference manager for the
 * current id, and returns false so the base class does not finish the screen as well. Going back
 * either returns home or finishes with result 0, depending on the app's select-state count.
 */
package com.norraVik.objects.selectMember;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivityNavigator;
import com.norraVik.misc.SearchFilter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.NumberRangeUtil;
import com.norraVik.viewData.MemberItem;

import java.util.ArrayList;
import java.util.Collections;

public class CreateRTVConferenceItem extends SelectMemberItemBase
{
	public CreateRTVConferenceItem()
	{
		mTitleRes = R.string.select_rtv_object;
		mMaxSelectSize = 8;
		mIsAbleSelectGroup = false;
	}

	@Override
	public boolean realConfirm(HashList<String, MemberItem> selectedList)
	{
		ArrayList<String> members = new ArrayList<String>();
		Collections.reverse(selectedList.getList());
		members.addAll(selectedList.getList());
		ActivityNavigator.startConference(mAct, members);
		mAct.getAppCore().getConferenceManager().refreshAfterSelect(mAct.getCurrentId());
		return false;
	}

	@Override
	protected void initGetMemberFilter()
	{
		this.mRecentFilter = SearchFilter.getFilterGetRecentFriend();
		this.mSearchFilter = SearchFilter.getSearchFilterFriend();
	}

	@Override
	public void onBackActivity()
	{
		// When NumberRangeUtil places the count in the 0 to 2 range, the user goes home with a
		// fade transition and the conference list is refreshed. Any other count just finishes this
		// screen.
		if (NumberRangeUtil.isInRange(mAct.getAppCore().getSelectState().getCount(), 0, 2))
		{
			mAct.overridePendingTransition(R.anim.fade_in, R.anim.base_slide_right_in);
			ActivityNavigator.backToHome(mAct);
			mAct.getAppCore().getConferenceManager().refreshAfterSelect(mAct.getCurrentId());
		}
		else
		{
			mAct.finishWithResult(0);
		}
	}
}
