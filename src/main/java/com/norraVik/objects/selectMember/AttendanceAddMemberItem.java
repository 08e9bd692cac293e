/*
 * Lets the user pick members to add to one attendance rule of a given company. The rule's existing
 * members are pre-selected when the selection fragment is set up. Confirming sends one message
 * carrying the company id, the rule id and every selected member key, and returns false so the
 * base class does not close the screen. A background handler is attached when the activity
 * registers. setSelectingDataToAttendanceFG writes a final member list into the attendance
 * fragment and then leaves the screen.
 */
package com.norraVik.objects.selectMember;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.SearchFilter;
import com.norraVik.misc.HashList;
import com.norraVik.objects.ObjectKeyConverter;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.processPM.DepartSelectMsg;
import com.norraVik.viewData.MemberItem;

import java.util.LinkedList;
import java.util.List;

public class AttendanceAddMemberItem extends SelectMemberItemBase
{
	private static final String NEW_LINE = "<br>";
	private static final String COMMA = ". ";
	HashList<String, MemberItem> mSelectedList = null;
	int mRuleId;
	private List<String> mExistMembers = null;

	public AttendanceAddMemberItem(int companyId, int ruleId, @Nullable List<String> existMembers)
	{
		mCompanyIdForSelect = companyId;
		mExistMembers = existMembers;
		mRuleId = ruleId;
		// Members already on the rule are pre-selected and count toward the cap, so existing plus
		// new never passes 100000.
		mMaxSelectSize = 100000;
		mIsAbleSelectGroup = false;
		mIsAbleSelectMySelf = true;
		mIsAbleSelectFriend = false;
	}

	@Override
	public void initSelectMemberFG(@NonNull SelectMemberFG selectMemberFG)
	{
		super.initSelectMemberFG(selectMemberFG);
		selectMemberFG.setSelectedMembers(mExistMembers);
	}

	@Override
	protected void initGetMemberFilter()
	{
		mRecentFilter = SearchFilter.getFilterGetRecentFriend();
		mSearchFilter = SearchFilter.getSearchFilterFriend();
		// The search filter accepts the current user only because mIsAbleSelectMySelf is set to
		// true in the constructor, so the user can add themself to the rule.
		mSearchFilter.mIsAcceptUser = mIsAbleSelectMySelf;
	}

	@Override
	public boolean realConfirm(HashList<String, MemberItem> selectedList)
	{
		mSelectedList = selectedList.copy();
		DepartSelectMsg selectMsg = DepartSelectMsg.create(23);
		selectMsg.setCompanyId(mCompanyIdForSelect);
		selectMsg.setRuleId(mRuleId);
		int size = selectedList.size();
		selectMsg.setCount(size);
		for(int i = 0; i < size; i++)
		{
			selectMsg.setMember(i, ObjectKeyConverter.toObjectKey(selectedList.get(i)));
		}
		mAct.sendMsg(selectMsg);
		// Returning false stops confirm in the base class from calling switchToNextActivity, so
		// the screen stays open after the message is sent.
		return false;
	}

	@Override
	protected void registerBackgroundMsgHandler(BaseActivity act)
	{
		super.registerBackgroundMsgHandler(act);
		act.registerHandler(44, new AttendanceAddMemberHandler(this, act));

	}

	final void setSelectingDataToAttendanceFG(BaseActivity act, LinkedList<String> memberList)
	{
		List<String> attendanceMemberList = act.getAppCore().getAttendanceManager().getAttendanceFG().getMemberList();
		// Clears and refills the list returned by getMemberList instead of assigning a new one.
		// onBackActivity then finishes the screen with result 0.
		attendanceMemberList.clear();
		attendanceMemberList.addAll(memberList);
		onBackActivity();
	}
}
