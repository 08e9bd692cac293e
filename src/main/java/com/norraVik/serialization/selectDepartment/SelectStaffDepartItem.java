/*
 * Sets the departments of the staff member held by the department selection holder, allowing up to
 * ten. clickDone rebuilds the item's department values from the selection and sends them in a
 * StaffListMessage, then closes the screen.
 */
package com.norraVik.serialization.selectDepartment;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.department.SelectDepartmentMgr;
import com.norraVik.processPM.StaffListMessage;
import com.norraVik.viewData.MultiValueViewData;

import java.util.List;

public class SelectStaffDepartItem extends SelectDepartmentItemBase {
    /**
     * The constructor passes the literal 10 rather than this constant.
     */
    private static final int STAFF_DEPARTMENT_MAX_SIZE = 10;

    public SelectStaffDepartItem(int eid, List<Integer> selectDepartmentIds) {
        super(eid, selectDepartmentIds);
        setMaxSelectMode(10);
    }

    @Override
    public void clickDone(BaseActivity activity, SelectDepartmentMgr selectDepartmentMgr) {
        // When back setting is disabled, clicking done does nothing and the screen stays open.
        if (activity.isBackSettingEnabled()) {
            MultiValueViewData item = activity.getMainApp().getDepartmentSelectionHolder().getSelectedItem();
            if (item == null) {
                activity.showToast(activity.getStringRes(R.string.select_depart_fail));
            } else {
                StaffListMessage pm = StaffListMessage.createWithSubCmd(14);
                pm.setStaffUid(item.getIndex(), 0);
                pm.setCompanyId(item.getPosition(), 0);
                // Old values are cleared so the item holds exactly the current selection, in
                // selection order.
                item.clearValues();
                int i = 0;
                for (Integer departid : this.mCurrentSelectedIds) {
                    int departid2 = departid.intValue();
                    item.putValue(departid2, selectDepartmentMgr.getDepartmentName(departid2));
                    // The loop counter is the department's index in the message, so the size sent
                    // afterwards equals the number of selected ids.
                    pm.setStaffDep(departid2, 0, i);
                    i++;
                }
                pm.setStaffDepartSize(i, 0);
                activity.sendMessage(pm);
            }
            activity.backAndRelease();
        }
    }
}
