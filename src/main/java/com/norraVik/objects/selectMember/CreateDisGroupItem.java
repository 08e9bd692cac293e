/*
 * Lets the user choose members for a new discussion group. An instance initializer caps the
 * selection at 49 and turns off group picking. The constructors decide which members start
 * selected, and initSelectMemberFG hands those members to the fragment. Confirming needs at least
 * two members. It then sends one create-group request with every member key and marks the item as
 * waiting for a reply, so later confirms send nothing.
 */
package com.norraVik.objects.selectMember;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.SearchFilter;
import com.norraVik.misc.HashList;
import com.norraVik.objects.ObjectKeyConverter;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.processPM.PmCreateGroupRequest;
import com.norraVik.viewData.MemberItem;

import java.util.LinkedList;
import java.util.List;

public class CreateDisGroupItem extends SelectMemberItemBase
{
	private static final int MIN_SELECT_SIZE = 2;
	boolean mWaitForReply = false;
	private List<String> mSelectedMembers = null;

	{
		// Runs before the body of every constructor, so all three constructors share this cap and
		// flag.
		mMaxSelectSize = 49;
		mIsAbleSelectGroup = false;
	}

	public CreateDisGroupItem(String defaultSelectedMember)
	{
		// A null or empty member string leaves mSelectedMembers null, so no one starts selected.
		if (!TextUtils.isEmpty(defaultSelectedMember))
		{
			mSelectedMembers = new LinkedList<>();
			mSelectedMembers.add(defaultSelectedMember);
		}
	}

	public CreateDisGroupItem(@Nullable List<String> existMembers)
	{
		mSelectedMembers = existMembers;
	}

	public CreateDisGroupItem()
	{
		// Passes an empty list rather than null to the list constructor.
		this(new LinkedList<String>());
	}

	@Override
	public boolean checkDataValid(HashList<String, MemberItem> selectedList)
	{
		super.checkDataValid(selectedList);
		boolean res = true;
		int selectedCount = selectedList.size();
		// Example: with one member selected, 1 < 2, so the toast shows, false is returned and
		// confirm never reaches realConfirm.
		if (selectedCount < MIN_SELECT_SIZE)
		{
			mAct.showToast(R.string.metion_member_not_enough);
			res = false;
		}
		return res;
	}

	@Override
	public boolean realConfirm(HashList<String, MemberItem> selectedList)
	{
		// Stops a second create request when confirm is pressed again; the flag is set right after
		// the first send.
		if (!mWaitForReply)
		{
			PmCreateGroupRequest msg = PmCreateGroupRequest.create(7);
			int size = selectedList.size();
			msg.setCount(size);
			for (int i = 0; i < size; i++)
			{
				msg.setMemberObjectKey(i, ObjectKeyConverter.toObjectKey(selectedList.get(i)));
			}
			mAct.sendMsg(msg);
			mWaitForReply = true;
		}
		return false;
	}

	@Override
	public void initSelectMemberFG(@NonNull SelectMemberFG selectMemberFG)
	{
		super.initSelectMemberFG(selectMemberFG);
		// This line runs after super.initSelectMemberFG, which writes the generic over-limit text,
		// so the group-specific text is the one kept.
		mMaxCountToast = mAct.getStringRes(R.string.create_group_members_greater_than_max);
		selectMemberFG.setSelectedMembers(mSelectedMembers);
	}

	@Override
	protected void initGetMemberFilter()
	{
		mRecentFilter = SearchFilter.getFilterGetRecentFriend();
		mSearchFilter = SearchFilter.getSearchFilterFriend();
	}

	@Override
	protected void registerBackgroundMsgHandler(BaseActivity act)
	{
		// The base method is empty, so not calling super drops nothing.
		act.registerHandler(13, new CreateDisGroupHandler(this, act));
	}
}
