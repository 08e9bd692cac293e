/*
 * Sends the selected ids as staff to add to a group whose id is set through setNorGroupId, then
 * closes the screen without waiting for a reply.
 */
package com.norraVik.serialization.selectDepartment;

import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.department.SelectDepartmentMgr;
import com.norraVik.processPM.GroupApplyPM;

import java.util.List;

public class SelectNormalGroupMemberAutoItem extends SelectDepartmentItemBase {
    private int mNorGroupId;

    public SelectNormalGroupMemberAutoItem(int id, List<Integer> selectList) {
        super(id, selectList);
    }

    public void setNorGroupId(int groupId) {
        this.mNorGroupId = groupId;
    }

    @Override
    public void clickDone(BaseActivity activity, SelectDepartmentMgr selectDepartmentMgr) {
        // Each selected id goes to an index counting up from 0, and the size set afterwards equals
        // the number of ids; the group id is 0 if setNorGroupId was never called.
        GroupApplyPM pm = GroupApplyPM.ofSubCmd(6);
        pm.setId(this.mNorGroupId);
        int i = 0;
        for (int staffId : this.mCurrentSelectedIds) {
            pm.setAddAlreadyGroupId(i, staffId);
            i++;
        }
        pm.setAddAlreadyGroupSize(i);
        activity.sendMessage(pm);
        activity.backAndRelease();
    }
}
