/*
 * Edits the member list of one reminder. The reminder's current keys start selected, and
 * discussion groups are kept out of both the picker and the recent list. A single item that is a
 * normal or discussion group is rejected when it is unselectable or excluded. Confirming writes
 * the selected keys into the reminder's in-memory data without sending any message, and returns
 * true so the base class finishes the screen.
 */
package com.norraVik.objects.selectMember;

import android.support.annotation.NonNull;

import com.zallarix.iminc.R;
import com.norraVik.misc.SearchFilter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.OrderedStringList;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.viewData.ReminderData;
import com.norraVik.viewData.DisGroupViewData;
import com.norraVik.viewData.NormalGroupViewData;
import com.norraVik.viewData.MemberItem;

import java.util.List;

public class RemindSelectItem extends SelectMemberItemBase
{
	private int mRemindId;
	private List<String> mSelectedHashKeys;

	public RemindSelectItem(int remindId, List<String> selectedHashKeys)
	{
		mTitleRes = R.string.select_reminder;
		mRemindId = remindId;
		mSelectedHashKeys = selectedHashKeys;
		this.mIsAbleSelectDisGroup = false;
		this.mIsAbleConfirmNone = true;
	}

	@Override
	public void initSelectMemberFG(@NonNull SelectMemberFG selectMemberFG)
	{
		super.initSelectMemberFG(selectMemberFG);
		selectMemberFG.setSelectedMembers(mSelectedHashKeys);
	}

	@Override
	public boolean realConfirm(HashList<String, MemberItem> selectedList)
	{
		OrderedStringList<String> newRemind = new OrderedStringList<String>();
		// Walks from the last index to the first, so keys are added in the reverse of their
		// selection-list order.
		for (int i = selectedList.size() - 1; i >= 0; --i)
		{
			newRemind.add(selectedList.get(i));
		}

		ReminderData reminderData = mAct.getAppCore().getReminderManager().getReminderData(mRemindId);
		// If no reminder has this id, the new list is dropped, but true is still returned and the
		// screen closes.
		if (reminderData != null)
		{
			reminderData.setMemberList(newRemind);
		}

		return true;
	}

	@Override
	public boolean checkDataValid(MemberItem memberItem)
	{
		boolean res = true;
		// Items of other types pass. Cases 1 and 3 cast to the group view types, so those type
		// codes must match those classes.
		switch (memberItem.getItemType())
		{
			case 1:
			{
				NormalGroupViewData ngItem = (NormalGroupViewData) memberItem;
				if (ngItem.isUnselectable(mAct))
				{
					res = false;
				}
				else if (ngItem.isExcluded(mAct))
				{
					res = false;
				}
				break;
			}
			case 3:
			{
				DisGroupViewData dgItem = (DisGroupViewData) memberItem;
				if (dgItem.isUnselectable(mAct))
				{
					res = false;
				}
				else if (dgItem.isExcluded(mAct))
				{
					res = false;
				}
				break;
			}
		}

		return res;
	}

	@Override
	protected void initGetMemberFilter()
	{
		// super sets the recent and discussion-group filters. The recent filter is then narrowed
		// to exclude discussion groups and the user's own devices.
		super.initGetMemberFilter();
		mRecentFilter.mIsAcceptDisGroup = false;
		mRecentFilter.mIsAcceptMyDevice = false;
		mSearchFilter = SearchFilter.getSearchFilterRemind();
	}
}
