/*
 * Moves the focused department under a newly chosen parent. It rejects choosing the department
 * itself, treats an unchanged parent as done, and otherwise updates the local contact data and
 * sends a type 31 move message. The activity closes in every case.
 */
package com.norraVik.objects.selectDepartment;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.foreground.contact.ContactDataSource;
import com.norraVik.processPM.DepartMoveMsg;
import com.norraVik.viewData.ContactData;

public class SelectParentDepartItem extends SelectDepartmentItemBase {

	public SelectParentDepartItem(int enterpriseId, int currentPartentId) {
		super(enterpriseId);
		// -2 and 0 start with nothing selected.
		if (currentPartentId != -2 && currentPartentId != 0) {
			this.mCurrentSelectedIds.add(currentPartentId);
		}
	}

	@Override
	public void clickDone(BaseActivity act, ContactDataSource cds) {
		ContactData contactData = act.getMainApp().getFocusDataManager().getFocusContactData();
		if (contactData != null && this.mCurrentSelectedIds.size() > 0) {
			// With department 8 under parent 3: choosing 8 shows an error, choosing 3 shows
			// success without a message, and choosing 5 moves it.
			int selectPartentId = this.mCurrentSelectedIds.getFirst();
			if (selectPartentId == contactData.getId()) { // 不能选中自己
				act.showToastRes(R.string.not_depart_is_parent_depart);
			} else if (selectPartentId == contactData.getParentId()) { // 父部门相同
				act.showToastRes(R.string.move_success);
			} else {
				contactData.setParent(selectPartentId, cds.getDepartName(selectPartentId));

				DepartMoveMsg msg = DepartMoveMsg.genProcessMsg(31);
				msg.setEnterpriseId(0, contactData.getEnterpriseId());
				msg.setDepartId(contactData.getId());
				msg.setNewParentId(selectPartentId);
				act.sendMessageToBackGroundProcess(msg);
			}
		} else {
			act.showToastRes(R.string.select_depart_fail);
		}

		act.closeActivity();
	}
}
