/*
 * Lets the user add people to a work task while the task's current members stay fixed.
 * initSelectMemberFG keeps the fragment, and realConfirm reads the fixed members back from it, so
 * initSelectMemberFG must run first. realConfirm then rebuilds the shared TaskMemberData and sends
 * an update only when editing an existing task.
 */
package com.norraVik.objects.selectMember;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norraVik.misc.HashList;
import com.norraVik.misc.SearchFilter;
import com.norraVik.objects.ObjectKeyConverter;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.processPM.WorkTaskPacket;
import com.norraVik.viewData.MemberItem;
import com.norraVik.viewData.TaskMemberData;

import java.util.List;

public class WorkTaskAddMemberItem extends SelectMemberItemBase {
	private boolean mCreatingWorkTask = true;
	private List<String> mExistMembers;
	private transient SelectMemberFG mSelectMemberFG;
	
	public WorkTaskAddMemberItem(int companyId, boolean isCreatingWorkTask,
			@Nullable List<String> existMembers) {
		super();

		mCompanyIdForSelect = companyId;
		mCreatingWorkTask = isCreatingWorkTask;
		mExistMembers = existMembers;

		// Caps the total near 10000: with 30 existing members, 9970 more can be chosen.
		mMaxSelectSize = 10000 - (existMembers == null ? 0 : existMembers.size());
		mIsAbleSelectGroup = false;
		mIsAbleSelectFriend = false;
	}
	
	@Override
	public void initSelectMemberFG(@NonNull SelectMemberFG fg){
		super.initSelectMemberFG(fg);
		mSelectMemberFG = fg;
		fg.setFixedMembers(mExistMembers);
	}

	@Override
	protected void initGetMemberFilter() {
		mRecentFilter = SearchFilter.getFilterGetRecentFriend();
		mSearchFilter = SearchFilter.getSearchFilterFriend();
	}

	@Override
	public boolean realConfirm(HashList<String, MemberItem> map) {
		TaskMemberData taskMemberData = mAct.getMainApp().getWorkTaskMgr().getTaskMemberData();
		// Clearing first means the list is rebuilt from the fixed members and the new picks, not
		// appended to earlier content.
		taskMemberData.clearMembers();
		
		//先添加以前成员，再添加新选择的成员
		HashList<String, MemberItem> existMembers = mSelectMemberFG.getFixedMembers();
		
		for(int i=0; i< existMembers.size(); i++){
			// Map keys are converted to numeric ids before being stored.
			taskMemberData.addMember(ObjectKeyConverter.getId(existMembers.getKeyByIndex(i)));
		}

		for (int i = 0; i < map.size(); i++) {
			taskMemberData.addMember(ObjectKeyConverter.getId(map.getKeyByIndex(i)));
		}
		
		// A new task only has its member list filled here; for an existing one an update packet is
		// also queued to the background.
		if(!mCreatingWorkTask){
			WorkTaskPacket packet = WorkTaskPacket.createUpdateMembers(taskMemberData);
			mAct.sendToBackground(packet);
		}
		return true;

	}
}
