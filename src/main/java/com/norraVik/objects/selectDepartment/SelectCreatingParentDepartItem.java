/*
 * Chooses the parent for a department being created and writes it into the focused contact data;
 * no background message is sent.
 */
package com.norraVik.objects.selectDepartment;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.NumberRangeUtil;
import com.norraVik.objmgr.foreground.contact.ContactDataSource;
import com.norraVik.viewData.ContactData;

public class SelectCreatingParentDepartItem extends SelectDepartmentItemBase {

	public SelectCreatingParentDepartItem(int enterpriseId, int selectId) {
		super(enterpriseId);
		// When isAnyOf matches -2, -1 or 0, the selection starts empty.
		if (!NumberRangeUtil.isAnyOf(selectId, -2, -1, 0)) {
			this.mCurrentSelectedIds.add(selectId);
		}
	}

	@Override
	public void clickDone(BaseActivity act, ContactDataSource cds) {
		if (this.getCurrentSelectSize() < 1) {
			act.showToastRes(R.string.please_select_depart);
			return;
		}

		ContactData focusContactData = act.getMainApp().getFocusDataManager().getFocusContactData();
		if (focusContactData != null) {
			// Only the first id counts; with [7, 12] the parent becomes 7.
			int depId = this.mCurrentSelectedIds.getFirst();
			focusContactData.setParent(depId, cds.getDepartName(depId));
		} else {
			act.showToast(act.getStringRes(R.string.select_depart_fail));
		}

		act.closeActivity();
	}
}
