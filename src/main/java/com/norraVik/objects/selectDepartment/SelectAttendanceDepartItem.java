/*
 * Picks the departments an attendance rule applies to. clickDone either empties the editing rule's
 * department list and closes, or sends the chosen ids in a type 23 message and leaves the activity
 * open. DepartChangeHandler and AttendanceSyncHandler are registered for types 44 and 2.
 * appendViewDataName shows a choice dialog, and setDepartmentToAttendance writes either every
 * selected id or the filtered ids into the rule and closes.
 */
package com.norraVik.objects.selectDepartment;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objects.attendance.AttendanceRuleData;
import com.norraVik.objmgr.foreground.contact.ContactDataSource;
import com.norraVik.processPM.DepartSelectMsg;
import com.norraVik.viewData.AttendanceViewData;
import com.norraVik.widget.newDialog.ActionDialogBuilder;
import com.norraVik.widget.newDialog.ButtonOrientation;

import java.util.LinkedList;
import java.util.List;

public class SelectAttendanceDepartItem extends SelectDepartmentItemBase {
	AttendanceViewData mCCViewData;
	int mRuleId;
	int mInOtherRuleNumber;

	LinkedList<Integer> mFilteredSelectIds = null;

	public SelectAttendanceDepartItem(int enterpriseId, List<Integer> srcSelectIds) {
		super(enterpriseId, srcSelectIds);
		// -1 is SELECT_WITH_PARENT, so isSingleSelectMode is false.
		this.setMaxSelectMode(-1);
	}

	public void setRuleId(int ruleId) {
		this.mRuleId = ruleId;
	}

	@Override
	public void clickDone(BaseActivity act, ContactDataSource cds) {
		// An empty selection needs no background check: the rule simply loses all its departments.
		if (this.getCurrentSelectSize() == 0) {
			// 清空考勤部门
			AttendanceRuleData ruleData = act.getMainApp().getAttendanceManager().getEditingRuleData();
			ruleData.getDepartmentList().clear();
			act.closeActivity();
		} else {
			preConfirmSelectingMember(act);
		}
	}

	private void preConfirmSelectingMember(BaseActivity act) {
		DepartSelectMsg msg = DepartSelectMsg.genProcessMsg(23);
		msg.setEnterpriseId(this.mEnterpriseId);
		msg.setRuleId(mRuleId);

		// Ids fill consecutive slots from 0 in list order, and the count is the number written;
		// for [3, 7], slots 0 and 1 hold 3 and 7 and the count is 2.
		int i = 0;
		for (int id : this.mCurrentSelectedIds) {
			msg.setDepartId(i, id);
			i++;
		}
		msg.setDepartCount(i);

		act.sendMessageToBackGroundProcess(msg);
	}

	final void appendViewDataName(BaseActivity act, String originName) {
		// The count text is added only when mInOtherRuleNumber exceeds 1. With 3, the message is
		// the name, the formatted count, then the notice; with 1 or 0, it is the name and the
		// notice.
		StringBuilder strBuilder = new StringBuilder(originName);
		// 先拼接人数
		if (this.mInOtherRuleNumber > 1) {
			String inAnotherStr = String.format(act.getStringRes(R.string.attendance_people_number),
				this.mInOtherRuleNumber);
			strBuilder.append(inAnotherStr);
		}
		// 再拼接多余文字
		strBuilder.append(act.getStringRes(R.string.attendance_add_department_notify));
		String message = strBuilder.toString();

		ActionDialogBuilder dialogBuilder = new ActionDialogBuilder(act);

		dialogBuilder.setTheme(2).setMessage(message)
			.setButtonOrientation(ButtonOrientation.VERTICAL).setOnCancelListener(new CancelListener(this))
			.setPositiveButton(R.string.force_put_staff, new ForcePutListener(this, act))
			.setNegativeButton(R.string.ignore_staff, new IgnoreListener(this, act)).show();
	}

	final void setDepartmentToAttendance(BaseActivity act, boolean isForceSelect) {
		AttendanceRuleData ruleData = act.getMainApp().getAttendanceManager().getEditingRuleData();
		List<Integer> departList = ruleData.getDepartmentList();
		// The list is cleared first, so with isForceSelect false and mFilteredSelectIds null the
		// rule ends with no departments.
		departList.clear();

		if (isForceSelect) {
			departList.addAll(mCurrentSelectedIds);
		} else if (mFilteredSelectIds != null) {
			departList.addAll(mFilteredSelectIds);
		}

		ruleData.setIsForceSelectDepartment(isForceSelect);
		act.closeActivity();
	}

	@Override
	public void registerBackGroundMsgHandlers(BaseActivity act) {
		act.registerBackGroundMsgHandler(44, new DepartChangeHandler(this, act));
		act.registerBackGroundMsgHandler(2, new AttendanceSyncHandler(this, act));
	}
}
