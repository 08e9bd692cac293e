/*
 * Sends the selected department ids for a normal group to the background process in a type 6
 * message, then closes the activity. setNorGroupId must be called first, or the group id stays 0.
 */
package com.norraVik.objects.selectDepartment;

import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.foreground.contact.ContactDataSource;
import com.norraVik.processPM.GroupMemberMsg;

import java.util.List;

public class SelectNormalGroupMemberAutoItem extends SelectDepartmentItemBase {
	private int mNorGroupId;

	public SelectNormalGroupMemberAutoItem(int enterpriseId, List<Integer> selectIds) {
		super(enterpriseId, selectIds);
	}

	public void setNorGroupId(int groupId) {
		this.mNorGroupId = groupId;
	}

	@Override
	public void clickDone(BaseActivity act, ContactDataSource cds) {
		GroupMemberMsg msg = GroupMemberMsg.genProcessMsg(6);
		msg.setGroupId(this.mNorGroupId);

		// An empty selection still sends a message, with count 0.
		int i = 0;
		for (int id : this.mCurrentSelectedIds) {
			msg.setDepartId(i, id);
			i++;
		}

		msg.setDepartCount(i);
		act.sendMessageToBackGroundProcess(msg);
		act.closeActivity();
	}
}
