/*
 * Handles the department picker used before creating a normal group. The constructor marks the
 * starting departments as selected. `clickDone` turns the selected ids into department items and
 * hands them to the shared department selection holder. It then opens the create-group screen and
 * goes back.
 */
package com.norraVik.serialization.selectMember;

import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.department.SelectDepartmentMgr;
import com.norraVik.serialization.selectDepartment.SelectDepartmentItemBase;
import com.norraVik.viewData.GroupItem;

import java.util.LinkedList;

public class CreateNormalGroupItem extends SelectDepartmentItemBase {

    public CreateNormalGroupItem(int depRootId, LinkedList<GroupItem> initialDeps) {
        super(depRootId);

        setMaxSelectMode(-1);
        // Finishing with no department selected is allowed, so an empty list can be handed on.
        setAllowSelectNone(true);

        // A null starting list is treated as empty. Each department's index becomes a selected id.
        int initialDepCount = initialDeps == null ? 0 : initialDeps.size();
        for (int i = 0; i < initialDepCount; i++) {
            mCurrentSelectedIds.add(initialDeps.get(i).getIndex());
        }
    }

    @Override
    public void clickDone(BaseActivity activity, SelectDepartmentMgr depMgr) {
        LinkedList<GroupItem> selectedDeps = new LinkedList<>();
        for (Integer id : mCurrentSelectedIds) {
            GroupItem group = depMgr.getDepartment(id);
            // Ids that no longer resolve to a department are dropped without notice.
            if (group == null) {
                continue;
            } else if (TextUtils.isEmpty(group.getTitle())) {
                // A department with an empty title stops the whole step. Nothing is stored and no
                // screen opens, so the user must retry.
                activity.showToastRes(R.string.data_is_initing);
                return;
            }

            selectedDeps.add(group);
        }

        activity.getMainApp().getDepartmentSelectionHolder().setSelectedItems(selectedDeps);
        ActivitySwitcher.openCreateNormalGroup(activity);
        activity.onBackPressed();
    }
}
