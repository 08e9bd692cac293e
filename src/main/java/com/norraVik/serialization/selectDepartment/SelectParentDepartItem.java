/*
 * Moves the department held by the selection holder under the chosen parent. It updates the local
 * GroupItem and sends a ContactSortPM, and the screen closes whatever the outcome.
 */
package com.norraVik.serialization.selectDepartment;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.department.SelectDepartmentMgr;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.viewData.GroupItem;

public class SelectParentDepartItem extends SelectDepartmentItemBase {
    public SelectParentDepartItem(int enterpriseId, int sourceId) {
        super(enterpriseId);
        // A source id of -2 or 0 leaves the selection empty.
        if (!(sourceId == -2 || sourceId == 0)) {
            this.mCurrentSelectedIds.add(Integer.valueOf(sourceId));
        }
    }

    @Override
    public void clickDone(BaseActivity activity, SelectDepartmentMgr selectDepartmentMgr) {
        BaseActivity baseActivity = activity;
        GroupItem group = activity.getMainApp().getDepartmentSelectionHolder().getSelectedDepartment();
        if (group == null || this.mCurrentSelectedIds.size() <= 0) {
            activity.showToastRes(R.string.select_depart_fail);
        } else {
            int targetDepartId = this.mCurrentSelectedIds.getFirst().intValue();
            // A department cannot be chosen as its own parent.
            if (targetDepartId == group.getIndex()) {
                activity.showToastRes(R.string.not_depart_is_parent_depart);
            } else if (targetDepartId == group.getType5()) {
                activity.showToastRes(R.string.move_success);
            } else {
                // The local item is updated before the request is sent. The message carries the
                // group's sub-index, its own index and the new parent id.
                group.setTypeAndLabel(targetDepartId, selectDepartmentMgr.getDepartmentName(targetDepartId));
                ContactSortPM pm = ContactSortPM.createType3(31);
                pm.setGroupIndex(0, group.getSubIndex());
                pm.setOption(group.getIndex());
                pm.setExtent(targetDepartId);
                activity.sendMessage(pm);
            }
        }
        activity.backAndRelease();
    }
}
