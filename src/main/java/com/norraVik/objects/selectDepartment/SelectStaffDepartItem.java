/*
 * Sets a staff member's departments, up to 10. It rewrites the focused staff data's department
 * list and sends the same ids to the background process in a type 14 message.
 */
package com.norraVik.objects.selectDepartment;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.foreground.contact.ContactDataSource;
import com.norraVik.processPM.StaffDepartMsg;
import com.norraVik.viewData.StaffViewData;

import java.util.List;

public class SelectStaffDepartItem extends SelectDepartmentItemBase {

	public SelectStaffDepartItem(int enterpriseID, List<Integer> selectIds) {
		super(enterpriseID, selectIds);
		this.setMaxSelectMode(10);
	}

	@Override
	public void clickDone(BaseActivity act, ContactDataSource cds) {
		// When offline, it returns before closing, so the selection stays on screen.
		if (act.isNetConnected() == false) {
			return;
		}

		StaffViewData staffData = act.getMainApp().getFocusDataManager().getFocusStaffData();
		if (staffData == null) {
			act.showToast(act.getStringRes(R.string.select_depart_fail));
		} else {
			StaffDepartMsg msg = StaffDepartMsg.genProcessMsg(14);
			msg.setStaffId(staffData.getId(), 0);
			msg.setEnterpriseId(staffData.getBelongEnterpriseId(), 0);

			// Local departments are cleared and refilled in selection order, matching the message
			// slots from 0 upward.
			staffData.clearDepartments();
			int i = 0;
			for (int departId : this.mCurrentSelectedIds) {
				staffData.addDepartment(departId, cds.getDepartName(departId));
				msg.setDepartId(departId, 0, i);
				i++;
			}
			msg.setDepartCount(i, 0);
			act.sendMessageToBackGroundProcess(msg);
		}

		act.closeActivity();
	}
}
