/*
 * Picks the parent department for a department being created. The chosen id is written into the
 * GroupItem held by the app's department selection holder, and then the screen closes.
 */
package com.norraVik.serialization.selectDepartment;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.ValueUtil;
import com.norraVik.objmgr.department.SelectDepartmentMgr;
import com.norraVik.viewData.GroupItem;

public class SelectCreatingParentDepartItem extends SelectDepartmentItemBase {
    public SelectCreatingParentDepartItem(int eId, int currentSelectedId) {
        super(eId);
        // An initial id of -2, -1 or 0 leaves the selection empty.
        if (!ValueUtil.contains(currentSelectedId, -2, -1, 0)) {
            this.mCurrentSelectedIds.add(Integer.valueOf(currentSelectedId));
        }
    }

    @Override
    public void clickDone(BaseActivity activity, SelectDepartmentMgr departmentMgr) {
        BaseActivity baseActivity = activity;
        if (this.mCurrentSelectedIds.size() < 1) {
            activity.showToastRes(R.string.please_select_depart);
            return;
        }
        GroupItem group = activity.getMainApp().getDepartmentSelectionHolder().getSelectedDepartment();
        if (group != null) {
            // Only the first selected id is used, along with its name from departmentMgr.
            int targetDepartId = this.mCurrentSelectedIds.getFirst().intValue();
            group.setParent(targetDepartId, departmentMgr.getDepartmentName(targetDepartId));
        } else {
            baseActivity.showToast(baseActivity.getStringRes(R.string.select_depart_fail));
        }
        // Every path except an empty selection reaches this line and closes the screen, including
        // when the holder has no department.
        activity.backAndRelease();
    }
}
