/*
 * Adds members to an existing discussion group identified by its hash key. Current members are
 * passed to the fragment as existing members, use R.string.added as their unselectable label, and
 * reduce the cap by their number. Confirming logs the selection, then sends one request with the
 * group key and every selected key. It returns true, so the base class finishes the screen without
 * waiting for a reply.
 */
package com.norraVik.objects.selectMember;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zallarix.iminc.R;
import com.norraVik.misc.SearchFilter;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.HashList;
import com.norraVik.misc.SelectedListFormatter;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.processPM.PmCreateGroupRequest;
import com.norraVik.viewData.MemberItem;

import java.util.List;

public class DisGroupAddMemberItem extends SelectMemberItemBase
{
	private String mDisGroupHashKey;
	private List<String> mExistMembers = null;

	public DisGroupAddMemberItem(String disGroupHashKey, @Nullable List<String> existMembers)
	{
		mDisGroupHashKey = disGroupHashKey;
		mExistMembers = existMembers;
		// Example: a group with 12 existing members allows 38 more, and a null list counts as 0,
		// which leaves 50.
		mMaxSelectSize = 50 - (mExistMembers == null ? 0 : mExistMembers.size());
		mUnableSelectedStringRes = R.string.added;
		this.mIsAbleSelectGroup = false;
	}

	@Override
	public void initSelectMemberFG(@NonNull SelectMemberFG selectMemberFG)
	{
		super.initSelectMemberFG(selectMemberFG);
		selectMemberFG.setExistMembers(mExistMembers);
		// This line comes after the super call, which writes the generic over-limit text, so this
		// text is the one that stays.
		mMaxCountToast = mAct.getStringRes(R.string.create_group_members_greater_than_max);
	}

	@Override
	protected void initGetMemberFilter()
	{
		mRecentFilter = SearchFilter.getFilterGetRecentFriend();
		mSearchFilter = SearchFilter.getSearchFilterFriend();
	}

	@Override
	public boolean realConfirm(HashList<String, MemberItem> selectedList)
	{
		Logger2.debug("selectMember", "DisGroupAddMemberItem realConfirm  mDisGroupHashKey=" + mDisGroupHashKey + " selectedList=" + SelectedListFormatter.format(selectedList));
		PmCreateGroupRequest msg = PmCreateGroupRequest.create(3, mDisGroupHashKey);
		int size = selectedList.size();
		msg.setCount(size);
		for (int i = 0; i < size; i++)
		{
			msg.setMember(i, selectedList.get(i));
		}
		mAct.sendMsg(msg);
		return true;
	}
}
