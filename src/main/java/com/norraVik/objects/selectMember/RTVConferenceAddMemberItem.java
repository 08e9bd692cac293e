/*
 * Adds people to a running real-time conference. Current participants are passed to the fragment
 * as existing members, labelled as added, and limit how many more can be picked. Confirming sends
 * one conference request in mode 0 with the chosen keys, returns home and refreshes the conference
 * manager. It returns false, so the base class does nothing further. Back navigation is handled
 * the same way as when creating a conference.
 */
package com.norraVik.objects.selectMember;

import android.support.annotation.NonNull;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivityNavigator;
import com.norraVik.misc.SearchFilter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.NumberRangeUtil;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.processPM.PmConferenceRequest;
import com.norraVik.viewData.MemberItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RTVConferenceAddMemberItem extends SelectMemberItemBase
{
	private List<String> mExistMembers;

	public RTVConferenceAddMemberItem(@NonNull List<String> existMembers)
	{
		mExistMembers = existMembers;
		// The cap is 10 minus the current count; for example, 3 participants leave room for 7
		// more. existMembers must not be null, because size() is called on it here.
		mMaxSelectSize = 9 - mExistMembers.size() + 1;
		mIsAbleSelectGroup = false;
		mTitleRes = R.string.select_rtv_object;
		mUnableSelectedStringRes = R.string.added;
	}

	@Override
	public void initSelectMemberFG(@NonNull SelectMemberFG selectMemberFG)
	{
		super.initSelectMemberFG(selectMemberFG);
		selectMemberFG.setExistMembers(mExistMembers);
	}

	@Override
	protected void initGetMemberFilter()
	{
		this.mRecentFilter = SearchFilter.getFilterGetRecentFriend();
		this.mSearchFilter = SearchFilter.getSearchFilterFriend();
	}

	@Override
	public boolean realConfirm(HashList<String, MemberItem> selectedList)
	{
		PmConferenceRequest msg = PmConferenceRequest.create(6);
		msg.setMode((byte) 0);
		Collections.reverse(selectedList.getList());
		msg.setMembers(new ArrayList<String>(selectedList.getList()));
		mAct.sendMsg(msg);
		ActivityNavigator.backToHome(mAct);
		mAct.getAppCore().getConferenceManager().refreshAfterSelect(mAct.getCurrentId());
		return false;
	}

	@Override
	public void onBackActivity()
	{
		// A count in the 0 to 2 range, as judged by NumberRangeUtil, returns home with a fade and
		// refreshes the conference list; any other count finishes with result 0.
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
