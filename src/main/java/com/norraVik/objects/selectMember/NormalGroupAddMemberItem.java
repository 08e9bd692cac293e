/*
 * Adds members to a normal group identified by its hash key, with up to 10000 picks and no groups.
 * When the fragment is set up, the item keeps a reference to it and sends a request naming the
 * group as target, with include-all off. Confirming sends one group-member message with the group
 * key and each selected key, then returns true so the screen closes at once. A handler is attached
 * when the activity registers.
 */
package com.norraVik.objects.selectMember;

import android.support.annotation.NonNull;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.SearchFilter;
import com.norraVik.misc.HashList;
import com.norraVik.objects.ObjectKeyConverter;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.processPM.DepartMoveMsg;
import com.norraVik.processPM.GroupMemberMsg;
import com.norraVik.viewData.MemberItem;

public class NormalGroupAddMemberItem extends SelectMemberItemBase
{
	/**
	 * Transient, so the fragment reference is not serialized with the item; after a restore it
	 * stays null until initSelectMemberFG runs again.
	 */
	transient SelectMemberFG mSelectMemberFG;
	String mNormalGroupHashKey;
	public NormalGroupAddMemberItem(String normalGroupHashKey)
	{
		mTitleRes = R.string.group_manager_add_member;
		mNormalGroupHashKey = normalGroupHashKey;
		mMaxSelectSize = 10000;
		mIsAbleSelectGroup = false;
	}

	@Override
	public void initSelectMemberFG(@NonNull SelectMemberFG selectMemberFG)
	{
		super.initSelectMemberFG(selectMemberFG);
		mSelectMemberFG = selectMemberFG;
		DepartMoveMsg msg = DepartMoveMsg.create(7);
		msg.setTargetKey(ObjectKeyConverter.toObjectKey(mNormalGroupHashKey));
		msg.setIncludeAll(false);
		mAct.sendMsg(msg);
	}

	@Override
	protected void initGetMemberFilter()
	{
		// Calling super first keeps the base discussion-group filter; the recent and search
		// filters are then replaced.
		super.initGetMemberFilter();
		// This method runs from inside super.initSelectMemberFG, after the generic over-limit text
		// is set, so this text replaces it.
		mMaxCountToast = mAct.getStringRes(R.string.create_norgroup_members_greater_than_max);

		mRecentFilter = SearchFilter.getFilterGetRecentFriend();
		mSearchFilter = SearchFilter.getSearchFilterFriend();
	}

	@Override
	public boolean realConfirm(HashList<String, MemberItem> selectedList)
	{
		GroupMemberMsg msg = GroupMemberMsg.create(5);
		msg.setGroupKey(ObjectKeyConverter.toObjectKey(mNormalGroupHashKey));
		int size = selectedList.size();
		msg.setCount(size);
		for(int i = 0; i < size; i++)
		{
			msg.setMember(i, selectedList.get(i));
		}
		mAct.sendMsg(msg);
		return true;
	}

	@Override
	protected void registerBackgroundMsgHandler(BaseActivity act)
	{
		act.registerHandler(11, new NormalGroupAddMemberHandler(this, act));
	}
}
